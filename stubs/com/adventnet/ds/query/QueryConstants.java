/*
 * Stand-in for the maker's query framework (com.adventnet.ds.query): the comparators the callers use.
 */
package com.adventnet.ds.query;

public interface QueryConstants {

    int EQUAL = 0;
    int NOT_EQUAL = 1;
}
