package com.calvodex.ads.fw.common.db;

import com.adventnet.persistence.Persistence;

/**
 * Holds the one persistence object of the product.
 */
public class DBHandler {

    /**
     * Made when the class loads and shared by every caller.
     */
    private static final Persistence PERSISTENCE = new Persistence();

    public static Persistence getPersistenceObject() {
        return PERSISTENCE;
    }
}
