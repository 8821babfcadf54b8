/*
 * Holds the columns and ordering shared by bookmarks and notes: a generated id, article and page
 * numbers, a title and a foreign link to the owning BookmarkIssue. The class has no table of its
 * own; ORMLite stores these inherited fields in the table of each subclass. Items are equal, and
 * sort, by article and page alone, so a bookmark and a note on the same page compare as equal.
 */
package com.ralvavan.dp.bookmarks.model;

import com.j256.ormlite.field.DatabaseField;

import java.util.Objects;

/**
 * The model of bookmark and note, shared by their sub classes.
 * <p/>
 * The bookmark is a page or an article put for rereading later. The note is an article or a page with comment and date of creation.
 */
public abstract class BookmarkItem implements Comparable<BookmarkItem> {

    /**
     * the id of the issue
     */
    public static final String ID_BOOKMARKISSUE = "IssueId";
    /**
     * the id of the bookmark
     */
    public static final String ID_BOOKMARK = "bookmarkId";
    /**
     * the id of the page
     */
    public static final String ID_PAGEID = "pageId";
    /**
     * the id of the article
     */
    public static final String ID_ARTICLEID = "articleId";
    /**
     * the id of title of bookmark
     */
    public static final String TITLE = "title";

    /**
     * The unique id of bookmark
     */
    @DatabaseField(columnName = ID_BOOKMARK, generatedId = true)
    protected Long _bookmarkId;

    /**
     * The id of article
     */
    @DatabaseField(columnName = ID_ARTICLEID, index = true)
    protected Integer _articleId = 0;
    /**
     * The id of page
     */
    @DatabaseField(columnName = ID_PAGEID, index = true)
    protected Integer _pageId = 0;
    /**
     * The title of bookmark.
     */
    @DatabaseField(columnName = TITLE)
    protected String _title = "";

    /**
     * The bookmarkIssue containing the bookmark or note
     */
    @DatabaseField(columnName = ID_BOOKMARKISSUE, foreign = true, foreignAutoRefresh = true)
    protected BookmarkIssue _bookmarkIssue;

    /**
     * The position of item
     */
    protected String idx_position;

    /**
     * DB helper do not use it manually
     */
    public BookmarkItem() {

    }

    /**
     * Construct new object
     *
     * @param bookmarkIssue the bookmarkIssue where is the note
     * @param articleId     the id of the article
     * @param pageId        the id of the page
     * @param title         the title of the new one
     */
    public BookmarkItem(BookmarkIssue bookmarkIssue, int articleId, int pageId, String title) {
        // The int arguments are boxed into the Integer fields; the bookmark id stays null until
        // ORMLite inserts the row and assigns the generated key.
        this._articleId = articleId;
        this._pageId = pageId;
        this._title = title;
        this._bookmarkIssue = bookmarkIssue;
    }

    /**
     * Set the title of the item
     *
     * @param title the title of the bookmark
     */
    public void setTitle(String title) {
        this._title = title;
    }

    /**
     * Get the id of the bookmark
     *
     * @return the id of the bookmark
     */
    public Long getBookmarkId() {
        // Null until the item is inserted, since the column is a generated id.
        return _bookmarkId;
    }

    /**
     * Get the page Id of the bookmark
     *
     * @return the page Id
     */
    public int getPageId() {
        return _pageId;
    }

    /**
     * Get the article Id of the bookmark
     *
     * @return the article Id
     */
    public int getArticleId() {
        return _articleId;
    }

    /**
     * Get the title of the bookmark
     *
     * @return the title
     */
    public String getTitle() {
        return _title;
    }

    /**
     * Get the bookmark issue
     *
     * @return the bookmark issue
     */
    public BookmarkIssue getBookmarkIssue() {
        // With foreignAutoRefresh, an item read from the database gets this issue loaded as well,
        // not just its id.
        return _bookmarkIssue;
    }

    /**
     * Return true if the two objects have the same article and page.
     */
    @Override
    public boolean equals(Object object) {
        boolean result = false;
        // Make sure the object is a reference to a bookmark item and not a null
        if (object != null && object instanceof BookmarkItem) {
            BookmarkItem concreteBookmark = (BookmarkItem) object;
            // Title, issue and id are ignored, so two items on article 3, page 5 are equal even if
            // one is a Bookmark and the other a BookmarkNote.
            if (Objects.equals(_articleId, concreteBookmark._articleId) && Objects.equals(_pageId, concreteBookmark._pageId))
                result = true;
        }
        return result;
    }

    @Override
    public int compareTo(BookmarkItem another) {
        // Orders by article first, then by page within the same article; for example (article 3,
        // page 5) sorts before (3, 9), and (2, 9) sorts before (3, 1) because only the articles
        // are compared.
        if (Objects.equals(_articleId, another._articleId)) {
            return _pageId.compareTo(another._pageId);
        } else {
            return _articleId.compareTo(another._articleId);
        }
    }
}
