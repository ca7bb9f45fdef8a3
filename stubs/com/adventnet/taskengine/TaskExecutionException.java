/*
 * Stand-in for the maker's task engine (com.adventnet.taskengine): a task that failed.
 */
package com.adventnet.taskengine;

public class TaskExecutionException extends Exception {

    private static final long serialVersionUID = 1L;
}
