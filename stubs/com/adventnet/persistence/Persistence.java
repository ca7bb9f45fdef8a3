/*
 * Stand-in for the maker's persistence framework (com.adventnet.persistence): hands every call on
 * to H2 over JDBC. The URL comes from the system property ads.db.url (default: an in-memory
 * database); the shipped schema and seed rows (ads-schema.sql) are run at the first connection.
 */
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Persistence {

    private static boolean initialized = false;

    private static synchronized Connection getConnection() throws SQLException {
        Connection con = DriverManager.getConnection(System.getProperty("ads.db.url", "jdbc:h2:mem:ads;DB_CLOSE_DELAY=-1"), "sa", "");
        try (Statement st = con.createStatement()) {
            st.execute("SET NON_KEYWORDS VALUE, KEY"); // the schema's column names
        }
        if (!initialized) {
            try (ResultSet rs = con.getMetaData().getTables(null, null, "ADSPRODUCTS", null)) {
                if (!rs.next()) {
                    try (Statement st = con.createStatement()) {
                        st.execute("RUNSCRIPT FROM 'classpath:/ads-schema.sql'");
                    }
                }
            }
            initialized = true;
        }
        return con;
    }

    public DataObject constructDataObject() {
        return new DataObject();
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = "SELECT * FROM " + tableName + (criteria == null ? "" : " WHERE " + criteria.toSQL(params));
        return select(sql, params);
    }

    public DataObject get(SelectQuery query) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        return select(query.toSQL(params), params);
    }

    /** Splits each result row into one Row per table; a table whose columns are all null (an unmatched join) gives none. */
    private DataObject select(String sql, List<Object> params) throws DataAccessException {
        DataObject dataObject = new DataObject();
        try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params); ResultSet rs = ps.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                Map<String, Row> rows = new HashMap<>();
                Map<String, Boolean> hasValue = new HashMap<>();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String table = md.getTableName(i);
                    Row row = rows.computeIfAbsent(table, Row::new);
                    Object value = rs.getObject(i);
                    row.set(md.getColumnName(i), value);
                    hasValue.merge(table, value != null, Boolean::logicalOr);
                }
                for (Map.Entry<String, Row> entry : rows.entrySet()) {
                    if (hasValue.get(entry.getKey())) {
                        dataObject.load(entry.getValue());
                    }
                }
            }
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return dataObject;
    }

    /** Inserts the added rows; generated keys are set back on them. */
    public DataObject add(DataObject dataObject) throws DataAccessException {
        try (Connection con = getConnection()) {
            for (Row row : dataObject.addedRows) {
                insert(con, row);
            }
            dataObject.addedRows.clear();
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return dataObject;
    }

    /** Inserts the added rows and writes the changed ones back by their primary key. */
    public DataObject update(DataObject dataObject) throws DataAccessException {
        add(dataObject);
        try (Connection con = getConnection()) {
            for (Row row : dataObject.updatedRows) {
                List<String> keys = new ArrayList<>();
                try (ResultSet rs = con.getMetaData().getPrimaryKeys(null, null, row.getTableName().toUpperCase())) {
                    while (rs.next()) {
                        keys.add(rs.getString("COLUMN_NAME"));
                    }
                }
                List<Object> params = new ArrayList<>();
                StringBuilder sql = new StringBuilder("UPDATE " + row.getTableName() + " SET ");
                for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
                    sql.append(params.isEmpty() ? "" : ", ").append(e.getKey()).append(" = ?");
                    params.add(e.getValue());
                }
                for (int i = 0; i < keys.size(); i++) {
                    sql.append(i == 0 ? " WHERE " : " AND ").append(keys.get(i)).append(" = ?");
                    params.add(row.get(keys.get(i)));
                }
                try (PreparedStatement ps = prepare(con, sql.toString(), params)) {
                    ps.executeUpdate();
                }
            }
            dataObject.updatedRows.clear();
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
        return dataObject;
    }

    public void delete(Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        String sql = "DELETE FROM " + criteria.getColumn().getTableAlias() + " WHERE " + criteria.toSQL(params);
        try (Connection con = getConnection(); PreparedStatement ps = prepare(con, sql, params)) {
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException(e.getMessage(), e);
        }
    }

    private static void insert(Connection con, Row row) throws SQLException {
        List<Object> params = new ArrayList<>();
        StringBuilder columns = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        for (Map.Entry<String, Object> e : row.getValues().entrySet()) {
            columns.append(params.isEmpty() ? "" : ", ").append(e.getKey());
            marks.append(params.isEmpty() ? "?" : ", ?");
            params.add(e.getValue());
        }
        String sql = "INSERT INTO " + row.getTableName() + " (" + columns + ") VALUES (" + marks + ")";
        try (PreparedStatement ps = con.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            bind(ps, params);
            ps.executeUpdate();
            try (ResultSet keys = ps.getGeneratedKeys()) {
                if (keys.next()) {
                    ResultSetMetaData md = keys.getMetaData();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        row.set(md.getColumnName(i), keys.getObject(i));
                    }
                }
            }
        }
    }

    private static PreparedStatement prepare(Connection con, String sql, List<Object> params) throws SQLException {
        PreparedStatement ps = con.prepareStatement(sql);
        bind(ps, params);
        return ps;
    }

    private static void bind(PreparedStatement ps, List<Object> params) throws SQLException {
        for (int i = 0; i < params.size(); i++) {
            ps.setObject(i + 1, params.get(i));
        }
    }
}
