package com.ralvavan.dp.kioskkit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Product;
import com.ralvavan.dp.kioskkit.model.Title;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * This class is the central data controller of our KioskKit. It stores
 * products, issues and titles.
 * 
 */

class KioskKitDataController extends OrmLiteSqliteOpenHelper {
	/**
	 * Raising this number triggers onUpgrade, which drops every table and erases all stored data.
	 */
	private final static int KioskKitDatabaseVersion = 22;
	private final static String KioskKitDataBaseName = "kioskkit.db";

	private SuperDao<Issue, String> issueDao;
	private SuperDao<Title, String> titleDao;
	private SuperDao<Product, String> productDao;

	/**
	 * Basic constructor.
	 * 
	 * @param context
	 *            Android context.
	 */
	public KioskKitDataController(Context context) {
		super(context, KioskKitDataBaseName, null, KioskKitDatabaseVersion);
	}

	/**
	 * Creates one table each for products, issues and titles. A failure is only printed, so the
	 * database can open with tables missing.
	 */
	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTable(connectionSource, Product.class);
			TableUtils.createTable(connectionSource, Issue.class);
			TableUtils.createTable(connectionSource, Title.class);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each upgrade drops all three tables and recreates them, so no data carries over between
	 * versions.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		try {
			// The true flag ignores errors when a table is absent, so a partly created schema can
			// still be dropped.
			TableUtils.dropTable(connectionSource, Product.class, true);
			TableUtils.dropTable(connectionSource, Issue.class, true);
			TableUtils.dropTable(connectionSource, Title.class, true);
			onCreate(database);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This method returns the issueDao.
	 * 
	 * @return issueDao
	 */
	public SuperDao<Issue, String> getIssueDao() {
		// Each DAO is built once on first use and reused afterwards; the check is not
		// synchronized.
		if (issueDao == null) {
			issueDao = new SuperDao<Issue, String>(getConnectionSource(), Issue.class);
		}

		return issueDao;
	}

	/**
	 * This method returns the titleDao.
	 * 
	 * @return titleDao
	 */
	public SuperDao<Title, String> getTitleDao() {
		if (titleDao == null) {
			titleDao = new SuperDao<Title, String>(getConnectionSource(), Title.class);
		}

		return titleDao;
	}
	
	/**
	 * This method returns the productDao. Use this to update, save, delete values in the database.
	 * 
	 * @return productDao
	 */
	public SuperDao<Product, String> getProductDao(){
		if (productDao == null) {
			productDao = new SuperDao<Product, String>(getConnectionSource(), Product.class);
		}
		
		return productDao;
	}
}
