/*
 * Stand-in for the maker's query framework (com.adventnet.ds.query): a join of two tables on pairs
 * of columns.
 */
package com.adventnet.ds.query;

public class Join {

    public static final int INNER_JOIN = 2;
    public static final int LEFT_JOIN = 1;

    private final Table baseTable;
    private final Table joinTable;
    private final String[] baseColumns;
    private final String[] joinColumns;
    private final int type;

    public Join(Table baseTable, Table joinTable, String[] baseColumns, String[] joinColumns, int type) {
        this.baseTable = baseTable;
        this.joinTable = joinTable;
        this.baseColumns = baseColumns;
        this.joinColumns = joinColumns;
        this.type = type;
    }

    public String toSQL() {
        StringBuilder sql = new StringBuilder(type == LEFT_JOIN ? " LEFT JOIN " : " INNER JOIN ");
        sql.append(joinTable.getTableName()).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            if (i > 0) {
                sql.append(" AND ");
            }
            sql.append(baseTable.getTableName()).append('.').append(baseColumns[i]).append(" = ")
                    .append(joinTable.getTableName()).append('.').append(joinColumns[i]);
        }
        return sql.toString();
    }
}
