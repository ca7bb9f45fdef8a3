/*
 * Stand-in for the maker's persistence framework (com.adventnet.persistence): the rows a query
 * returned, and the rows added or changed since, which Persistence writes back.
 */
package com.adventnet.persistence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObject {

    private final List<Row> rows = new ArrayList<>();
    final List<Row> addedRows = new ArrayList<>();
    final List<Row> updatedRows = new ArrayList<>();

    void load(Row row) {
        if (!rows.contains(row)) {
            rows.add(row);
        }
    }

    public Row getFirstRow(String tableName) {
        return getRow(tableName);
    }

    public Row getRow(String tableName) {
        Iterator<Row> it = getRows(tableName);
        return it.hasNext() ? it.next() : null;
    }

    public Iterator<Row> getRows(String tableName) {
        List<Row> result = new ArrayList<>();
        for (Row row : rows) {
            if (row.getTableName().equalsIgnoreCase(tableName)) {
                result.add(row);
            }
        }
        return result.iterator();
    }

    public void addRow(Row row) {
        rows.add(row);
        addedRows.add(row);
    }

    public void updateRow(Row row) {
        if (!updatedRows.contains(row)) {
            updatedRows.add(row);
        }
    }

    public boolean isEmpty() {
        return rows.isEmpty();
    }
}
