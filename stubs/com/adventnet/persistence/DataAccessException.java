/*
 * Stand-in for the maker's persistence framework (com.adventnet.persistence): a failed database call.
 */
package com.adventnet.persistence;

public class DataAccessException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataAccessException(String message, Throwable cause) {
        super(message, cause);
    }
}
