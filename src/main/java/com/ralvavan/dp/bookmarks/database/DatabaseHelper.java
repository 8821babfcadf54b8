/*
 * Creates and drops the SQLite tables for the three bookmark model classes through OrmLite, and
 * hands out one cached SuperDao for each of them. getInstance keeps a single helper for the
 * process. The DAO fields are static, so every helper instance shares them once they are created.
 * Schema errors are printed and not rethrown.
 */
package com.ralvavan.dp.bookmarks.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DATABASE_NAME = "AFbookmarks.db";

    /**
     * Any change to this number makes onUpgrade drop all three tables, which deletes every stored
     * row.
     */
    private static final int DATABASE_VERSION = 19;

    private static DatabaseHelper _instance;

    /**
     * These are created lazily on first request over this helper's connection source and then
     * reused.
     */
    private static SuperDao<Bookmark, String> _bookmarkDao = null;
    private static SuperDao<BookmarkNote, String> _bookmarkNoteDao = null;
    private static SuperDao<BookmarkIssue, String> _bookmarkIssueDao = null;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The first caller's Context is kept, and later Context arguments are ignored.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (_instance == null)
            _instance = new DatabaseHelper(context);
        return _instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource conn) {
        try {
            // These calls use the helper's own connectionSource field rather than the conn
            // parameter.
            TableUtils.createTable(connectionSource, Bookmark.class);
            TableUtils.createTable(connectionSource, BookmarkNote.class);
            TableUtils.createTable(connectionSource, BookmarkIssue.class);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource conn, int oldVersion, int newVersion) {
        try {
            // The true flag makes OrmLite ignore errors for tables that do not exist, so the drop
            // also works on a partial schema.
            TableUtils.dropTable(connectionSource, Bookmark.class, true);
            TableUtils.dropTable(connectionSource, BookmarkNote.class, true);
            TableUtils.dropTable(connectionSource, BookmarkIssue.class, true);
            // This recreates the tables empty through OrmLite's single-argument onCreate, which
            // calls the two-argument override above.
            onCreate(db);
        }
        catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each getter builds its DAO at most once and returns the same object afterward.
     */
    public SuperDao<Bookmark, String> getBookmarkDao() {
        if (_bookmarkDao == null) {
            _bookmarkDao = new SuperDao<Bookmark, String>(connectionSource, Bookmark.class);
        }
        return _bookmarkDao;
    }

    public SuperDao<BookmarkNote, String> getBookmarkNoteDao() {
        if (_bookmarkNoteDao == null) {
            _bookmarkNoteDao = new SuperDao<BookmarkNote, String>(connectionSource, BookmarkNote.class);
        }
        return _bookmarkNoteDao;
    }

    public SuperDao<BookmarkIssue, String> getBookmarkIssueDao() {
        if (_bookmarkIssueDao == null) {
            _bookmarkIssueDao = new SuperDao<BookmarkIssue, String>(connectionSource, BookmarkIssue.class);
        }
        return _bookmarkIssueDao;
    }
}
