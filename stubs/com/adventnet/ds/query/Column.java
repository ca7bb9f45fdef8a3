/*
 * Stand-in for the maker's query framework (com.adventnet.ds.query): not served anywhere, so this
 * small replacement names a table column for the persistence stand-in to turn into SQL.
 */
package com.adventnet.ds.query;

public class Column {

    private final String tableName;
    private final String columnName;

    private Column(String tableName, String columnName) {
        this.tableName = tableName;
        this.columnName = columnName;
    }

    /** columnName may be "*" for every column of the table. */
    public static Column getColumn(String tableName, String columnName) {
        return new Column(tableName, columnName);
    }

    public String getTableAlias() {
        return tableName;
    }

    public String getColumnName() {
        return columnName;
    }

    @Override
    public String toString() {
        return tableName + "." + columnName;
    }
}
