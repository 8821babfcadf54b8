/*
 * Persistable bookmark that ORMLite stores in its own Bookmark table, holding only the columns it
 * inherits from BookmarkItem.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * Model of bookmark
 */
@DatabaseTable(tableName = "Bookmark")
public class Bookmark extends BookmarkItem {

    public Bookmark() {
    }

    public Bookmark(BookmarkIssue bookmarkIssue, int articleId, int pageId, String title) {
        super(bookmarkIssue, articleId, pageId, title);
    }
}
