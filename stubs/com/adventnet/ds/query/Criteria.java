/*
 * Stand-in for the maker's query framework (com.adventnet.ds.query): column comparisons joined with
 * AND, written out as a SQL condition with its bind values by the persistence stand-in.
 */
package com.adventnet.ds.query;

import java.util.List;

public class Criteria {

    private final Column column;
    private final Object value;
    private final int comparator;
    private Criteria next;

    public Criteria(Column column, Object value, int comparator) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
    }

    public Criteria and(Criteria criteria) {
        Criteria result = copy();
        Criteria last = result;
        while (last.next != null) {
            last = last.next;
        }
        last.next = criteria.copy();
        return result;
    }

    public Criteria and(Column column, Object value, int comparator) {
        return and(new Criteria(column, value, comparator));
    }

    private Criteria copy() {
        Criteria c = new Criteria(column, value, comparator);
        c.next = next == null ? null : next.copy();
        return c;
    }

    public Column getColumn() {
        return column;
    }

    /** The SQL condition; bind values are appended to params in order. */
    public String toSQL(List<Object> params) {
        String name = column.getTableAlias() + "." + column.getColumnName();
        String sql;
        if (value == null) {
            sql = name + (comparator == QueryConstants.NOT_EQUAL ? " IS NOT NULL" : " IS NULL");
        } else {
            sql = name + (comparator == QueryConstants.NOT_EQUAL ? " <> ?" : " = ?");
            params.add(value);
        }
        return next == null ? sql : sql + " AND " + next.toSQL(params);
    }
}
