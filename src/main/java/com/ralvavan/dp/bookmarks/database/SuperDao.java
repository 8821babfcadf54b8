/*
 * Wraps an OrmLite Dao so that callers get simple create, update, delete and query methods without
 * checked exceptions. Each method catches the SQL error, prints the stack trace and returns a
 * neutral value: an empty list, null or 0. The filtered queries build their WHERE clause from a
 * map of column names to values, with every entry matched by equality and joined with AND, and
 * then add optional ordering and a row limit. A caller cannot tell a failure apart from an empty
 * result.
 */
package com.ralvavan.dp.bookmarks.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SuperDao<T, V> {

    private Dao<T, V> dao;

    /**
     * If DAO creation fails, the dao field stays null and each later call fails inside its own try
     * block.
     */
    public SuperDao(ConnectionSource connectionSource, Class<T> clazz){
        try {
            dao = DaoManager.createDao(connectionSource, clazz);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when OrmLite rejects the field name.
     */
    public ForeignCollection<?> getEmptyForeignCollection(String field) {
        ForeignCollection<?> rv = null;
        try {
            rv = dao.getEmptyForeignCollection(field);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rv;
    }

    /**
     * Write errors are only printed, so callers get no sign that the row was not stored.
     */
    public void create(T obj){
        try {
            dao.create(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * OrmLite decides between insert and update by the object's id.
     */
    public void createOrUpdate(T obj){
        try {
            dao.createOrUpdate(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(T obj){
        try {
            dao.update(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void refresh(T obj){
        try {
            dao.refresh(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(T obj){
        try {
            dao.delete(obj);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns an empty list when no rows match and also when the query fails.
     */
    public List<T> queryEqual(String fieldName, Object fieldValue) {
        List<T> rv = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder;
            queryBuilder = dao.queryBuilder();
            queryBuilder.where().eq(fieldName, fieldValue);
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            rv = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rv;
    }

    public long countQuery(HashMap<String, String> equalConditions) {
        long nb = 0;
        try {
            QueryBuilder<T, V> queryBuilder;
            queryBuilder = dao.queryBuilder();
            Where<T, V> where = null;
            // An empty map adds no WHERE clause, so the result is the count of every row in the
            // table.
            Iterator<String> iterator = equalConditions.keySet().iterator();
            while (iterator.hasNext()) {
                String columnName = iterator.next();
                String columnValue = equalConditions.get(columnName);
                // all conditions are combined with AND on a single where clause
                if (where == null) {
                    where = queryBuilder.where();
                } else {
                    where.and();
                }
                where.eq(columnName, columnValue);
            }

            // The early return and the final return give the same value. After a failure nb is
            // still 0.
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            nb = dao.countOf(preparedQuery);
            return nb;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nb;
    }

    /**
     * Returns null when the query fails, not an empty result set.
     */
    public GenericRawResults<String[]> queryRaw(String query, String... arguments) {
        GenericRawResults<String[]> res = null;
        try {
            res = dao.queryRaw(query, arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * The columnTypes array tells OrmLite how to convert each result column into the Object array.
     */
    public GenericRawResults<Object[]> queryRaw(String query, DataType[] columnTypes, String... arguments)
    {
        GenericRawResults<Object[]> res = null;
        try {
            res = dao.queryRaw(query, columnTypes, arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Each result row is turned into a T by the given mapper.
     */
    public GenericRawResults<T> queryRaw(String query, RawRowMapper<T> mapper, String... arguments)
    {
        GenericRawResults<T> res = null;
        try {
            res = dao.queryRaw(query, mapper, arguments);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * A null order column skips sorting, and a null or non-positive limit means no limit.
     */
    public List<T> query(HashMap<String, Object> equalConditions, String columnNameOrderBy, boolean isAscending, Long limit){
        List<T> rv = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder;
            queryBuilder = dao.queryBuilder();
            // The map must not be null. With an empty map the query returns every row.
            if (!equalConditions.isEmpty()) {
                Where<T, V> where = queryBuilder.where();
                Iterator<String> iterator = equalConditions.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    Object value = equalConditions.get(key);
                    where.eq(key, value);
                    // An and() is added only between conditions. For the map {a=1, b=2} this gives
                    // a = 1 AND b = 2.
                    if (iterator.hasNext()) {
                        where.and();
                    }
                }
            }
            if (columnNameOrderBy != null) {
                queryBuilder.orderBy(columnNameOrderBy, isAscending);
            }

            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();

            rv = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rv;
    }

    public List<T> query(HashMap<String, Object> equalConditions){
        // The limit of -1 fails the limit > 0 check, so the query returns every matching row
        // without sorting.
        return this.query(equalConditions, null, false, (long) -1);
    }

    public List<T> queryBetween(String fieldBetween, Object valueLow, Object valueHigh, String columnNameOrderBy, boolean isAscending, Long limit) {
        List<T> rv = new ArrayList<T>();
        try {
            QueryBuilder<T, V> queryBuilder;
            queryBuilder = dao.queryBuilder();
            // OrmLite's between includes both end values.
            queryBuilder.where().between(fieldBetween, valueLow, valueHigh);

            if (columnNameOrderBy != null) {
                queryBuilder.orderBy(columnNameOrderBy, isAscending);
            }

            if (limit != null && limit > 0) {
                queryBuilder.limit(limit);
            }

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();

            rv = dao.query(preparedQuery);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rv;
    }

    /**
     * Returns null both when no row has this id and when the query fails.
     */
    public T getItemWithId(V identifier) {
        T rv = null;
        try {
            rv = dao.queryForId(identifier);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return rv;
    }

    /**
     * Gives an empty list instead of null if the query fails.
     */
    public List<T> fetchAll() {
        List<T> rv = new ArrayList<T>();
        try {
            rv = dao.queryForAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rv;
    }
}
