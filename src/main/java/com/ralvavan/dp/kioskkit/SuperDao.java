/*
 * Wraps an ORMLite Dao for one entity class with helpers to create, query, count and delete rows.
 * The constructor builds the Dao from a ConnectionSource, and the other methods all work through
 * it. Checked SQL errors are never thrown to the caller. Each method catches them, prints the
 * stack trace and returns a fallback of null, an empty list, 0 or -1, so a failed query looks like
 * an empty result.
 */
package com.ralvavan.dp.kioskkit;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

class SuperDao<T, V> {
    /**
     * Stays null if createDao fails in the constructor.
     */
    private Dao<T,V> dao;
    
    public SuperDao(ConnectionSource connectionSource, Class<T> dtoClass){
        try {
            this.dao = DaoManager.createDao(connectionSource, dtoClass);
        } catch (SQLException e) {
                e.printStackTrace();
        }   		
   	}
    
    public ForeignCollection<?> getEmptyForeignCollection(String fieldName) {
    	ForeignCollection<?> foreignCollection = null;
    	try {
			foreignCollection = this.dao.getEmptyForeignCollection(fieldName);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	
    	return foreignCollection;
    }
    
    public void create(T objToCreate) {
    	try {
    		this.dao.create(objToCreate);
		} catch (SQLException e) {
				e.printStackTrace();
		}
    }
    
    public void createOrUpdate(T objToCreate) {
    	try {
    		this.dao.createOrUpdate(objToCreate);
		} catch (SQLException e) {
				e.printStackTrace();
		}
    }
    
    /**
     * Returns the rows whose column equals value. On failure the empty list created first is
     * returned.
     */
    public List<T> queryEqual(String columnName, Object value) {
    	List<T> resultList = new ArrayList<T>();
        try {
        	QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();
        	queryBuilder.where().eq(columnName, value);
        	PreparedQuery<T> preparedQuery = queryBuilder.prepare();
        	resultList = this.dao.query(preparedQuery);
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        
        return resultList;
    }
    
    /**
     * Counts matching rows through setCountOf. Each map entry becomes an equality test joined with
     * AND, so {status=1, kind=2} gives status = 1 AND kind = 2 in map iteration order, and an
     * empty map adds no WHERE. limit is applied only when it is non-null and positive. Returns 0
     * on failure.
     */
    public long countQuery(HashMap<String,Object> equalCond,String orderByColumnName,boolean ASC,Long limit) {
        long result = 0;
        try {
        	QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder().setCountOf(true);
        	// whereClause stays null for an empty map, which is harmless because the loop then
        	// never runs.
        	Where<T, V> whereClause = equalCond.isEmpty() ? null : queryBuilder.where();
        	Iterator<String> it = equalCond.keySet().iterator();
        	while(it.hasNext()) {
        		String key = it.next();
        		whereClause.eq(key, equalCond.get(key));
        		if (it.hasNext()) {
        			whereClause.and();
        		}
        	}
        	
        	queryBuilder.orderBy(orderByColumnName, ASC);
        	
        	if (limit != null && limit > 0) {
        		queryBuilder.limit(limit);
        	}
        	
        	PreparedQuery<T> preparedQuery = queryBuilder.prepare();
        	result = this.dao.countOf(preparedQuery);
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        
        return result;
    }
    
    /**
     * Filters the same way as countQuery but returns the rows. Ordering is added only when
     * orderByColumnName is non-null, and a null or non-positive limit returns every match.
     */
    public List<T> query(HashMap<String,Object> equalCond,String orderByColumnName,boolean ASC,Long limit) {
        List<T> resultList = new ArrayList<T>();
        try {
        	QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();
        	
        	if (!equalCond.isEmpty()) {
	        	Where<T, V> whereClause = queryBuilder.where();
	        	
	        	Iterator<String> it = equalCond.keySet().iterator();
	        	while(it.hasNext()) {
	        		String key = it.next();
	        		Object value = equalCond.get(key);
	        		whereClause.eq(key, value);
	        		// and() goes only between terms, so the last eq is not left dangling.
	        		if (it.hasNext()) {
	        			whereClause.and();
	        		}
	        	}
        	}
        	
        	if (orderByColumnName != null) {
        		queryBuilder.orderBy(orderByColumnName, ASC);
        	}

        	if (limit != null && limit > 0) {
        		queryBuilder.limit(limit);
        	}
        	
        	PreparedQuery<T> preparedQuery = queryBuilder.prepare();
        	resultList = this.dao.query(preparedQuery);
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        
        return resultList;
    }
    
    /**
     * Filters with SQL BETWEEN, which includes both low and high. Ordering and limit follow the
     * same rules as query.
     */
    public List<T> queryBetween(String columnNameBetween, Object low, Object high, String orderByColumnName, boolean ASC,Long limit) {
        List<T> resultList = new ArrayList<T>();
        try {
        	QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();
        	queryBuilder.where().between(columnNameBetween, low , high);
        	
        	if (orderByColumnName != null) {
        		queryBuilder.orderBy(orderByColumnName, ASC);
    		}
        	
        	if (limit != null && limit > 0) {
        		queryBuilder.limit(limit);
        	}
        	
        	PreparedQuery<T> preparedQuery = queryBuilder.prepare();
        	resultList = this.dao.query(preparedQuery);
        } catch (Exception e) {
        	e.printStackTrace();
        } 
        
        return resultList;
    }
    
    
    public List<T> fetchAll(){
    	List<T> items = new ArrayList<T>();
    	try {
    		QueryBuilder<T, V> queryBuilder = this.dao.queryBuilder();
            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            items = this.dao.query(preparedQuery);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return items;
    }
	
    /**
     * Matches with LIKE, not equality, so % or _ inside equals act as wildcards. Returns the
     * number of rows deleted, or -1 if building or running the delete failed.
     */
    public int delete(String fieldName, String equals){
    	int result = -1;
    	try {
    	    DeleteBuilder<T, V> delBuilder = this.dao.deleteBuilder();    		
    	    delBuilder.where().like(fieldName, equals);
    	    result = this.dao.delete(delBuilder.prepare());
    	    
		} catch (Exception e) {
			e.printStackTrace();
		}
    	return result;
    }
    
    public int deleteBeginWith(String fieldName, String beginWith){
    	// Appends %, so a prefix such as "ord" becomes the pattern ord% and deletes every row
    	// whose field starts with it.
    	return delete(fieldName, beginWith+"%");
    }
}
