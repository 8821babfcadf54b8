/*
 * Parent record that groups bookmarks and notes under one string issue id, which is the primary
 * key of the BookmarkIssue table. Bookmark and BookmarkNote rows point back to it through their
 * IssueId foreign column. Whenever an issue is read from the database, ORMLite fills the two eager
 * foreign collections with those rows, so the has- checks and getters reflect what was stored at
 * load time.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model of issue for book marks and notes database
 */
@DatabaseTable(tableName = "BookmarkIssue")
public class BookmarkIssue {

    /**
     * The id field name
     */
    public static final String ID_FIELD_NAME = "IssueId";

    /**
     * The bookmarks field name
     */
    public static final String BOOKMARKS_FIELD_NAME = "bookmarks";

    /**
     * The bookmark note field name
     */
    public static final String BOOKMARKNOTES_FIELD_NAME = "bookmarkNotes";

    /**
     * The unique id of issue
     */
    @DatabaseField(id = true, columnName = ID_FIELD_NAME)
    private String _issueId;

    /**
     * The bookmarks of the issue.
     */
    @ForeignCollectionField(eager = true, columnName = BOOKMARKS_FIELD_NAME)
    private ForeignCollection<Bookmark> _bookmarks;

    /**
     * The notes of the issue.
     */
    @ForeignCollectionField(eager = true, columnName = BOOKMARKNOTES_FIELD_NAME)
    private ForeignCollection<BookmarkNote> _bookmarkNotes;

    /**
     * DB helper do not use it manually
     */
    public BookmarkIssue() {

    }

    /**
     * Construct new bookmark issue
     *
     * @param issueId the issue id
     */
    public BookmarkIssue(String issueId) {
        // An issue built here has no foreign collections yet; they stay null until ORMLite loads
        // the issue, so hasBookmarks and hasBookmarkNotes return false.
        this._issueId = issueId;
    }

    /**
     * Return the list of bookmarks.
     *
     * @return the bookmarks collection
     */
    public ForeignCollection<Bookmark> getBookmarks() {
        return _bookmarks;
    }

    /**
     * Return the list of bookmarks notes.
     *
     * @return the notes collection
     */
    public ForeignCollection<BookmarkNote> getBookmarkNotes() {
        return _bookmarkNotes;
    }

    /**
     * Check if this issue has one or more bookmark in the database.
     *
     * @return true if the bookmarks collection is not null and not empty.
     */
    public boolean hasBookmarks() {
        // The null check covers issues made with the constructor rather than read from the
        // database.
        return _bookmarks != null && _bookmarks.size() > 0;
    }


    public void add(Bookmark concreteBookmark) {
    }

    /**
     * Check if this issue has one or more notes in the database.
     *
     * @return true if the notes collection is not null and not empty.
     */
    public boolean hasBookmarkNotes() {
        return _bookmarkNotes != null && _bookmarkNotes.size() > 0;
    }

    /**
     * Getter of the issue id
     * @return issue id
     */
    public String getId() {
        // Returns the primary key, which is null for an instance made with the no-arg constructor
        // until ORMLite fills it.
        return _issueId;
    }
}
