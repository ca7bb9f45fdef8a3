/*
 * Stand-in for the maker's task engine (com.adventnet.taskengine): what a run of a task is given.
 */
package com.adventnet.taskengine;

public class TaskContext {
}
