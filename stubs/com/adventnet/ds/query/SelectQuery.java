/*
 * Stand-in for the maker's query framework (com.adventnet.ds.query): a select over joined tables.
 */
package com.adventnet.ds.query;

import java.util.List;

public interface SelectQuery {

    void addJoin(Join join);

    void addSelectColumn(Column column);

    void setCriteria(Criteria criteria);

    /** The SELECT statement; bind values are appended to params in order. */
    String toSQL(List<Object> params);
}
