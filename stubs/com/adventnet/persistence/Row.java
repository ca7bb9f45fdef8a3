/*
 * Stand-in for the maker's persistence framework (com.adventnet.persistence): one row of a table,
 * its columns looked up without regard to case (H2 keeps unquoted names in upper case).
 */
package com.adventnet.persistence;

import java.util.Map;
import java.util.TreeMap;

public class Row {

    private final String tableName;
    private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    public String getTableName() {
        return tableName;
    }

    public Map<String, Object> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Row && tableName.equalsIgnoreCase(((Row) o).tableName) && values.equals(((Row) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
