/*
 * Note stored in the BookmarkNote table: the shared BookmarkItem columns plus a free text and a
 * creation date.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

/**
 * Model of note
 */
@DatabaseTable(tableName = "BookmarkNote")
public class BookmarkNote extends BookmarkItem {

    /**
     * the text field
     */
    public final static String TEXT = "text";
    /**
     * the date field
     */
    public final static String DATE = "date";

    /**
     * The text of the bookmark note
     */
    @DatabaseField(columnName = TEXT)
    protected String _text;

    /**
     * The date of the bookmark
     */
    @DatabaseField(columnName = DATE)
    protected Date _date = new Date();

    /**
     * Used by ORMLite when reading rows; the date field first takes the current time and is then
     * replaced by the stored value.
     */
    public BookmarkNote() {
    }

    /**
     * The date is not a parameter; it is set to the moment the note object is created.
     */
    public BookmarkNote(BookmarkIssue bookmarkIssue, int articleId, int pageId, String title, String text) {
        super(bookmarkIssue, articleId, pageId, title);
        this._text = text;
    }

    /**
     * Return the date of the bookmark
     *
     * @return the date field
     */
    public Date getDate() {
        return _date;
    }

    /**
     * Set the content of the bookmark
     *
     * @param text the content of the bookmark
     */
    public void setText(String text) {
        // Changing the text leaves the date as it was.
        this._text = text;
    }

    /**
     * Get the content of the note
     *
     * @return the text/content of the bookmark
     */
    public String getText() {
        return _text;
    }
}
