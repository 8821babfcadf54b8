/*
 * Keeps the bookmarks and bookmark notes of one issue, loaded by initialize, together with the
 * toggle buttons and popups that show and change them. Callers get the shared instance from
 * getInstance and call initialize with an issue id before any lookup. They then report the page
 * being read with isAtPage, and the no-argument and current-page methods act on that article and
 * page. Each create, update or remove writes through the DatabaseHelper DAOs and then calls
 * UpdateUI, which re-checks the two toggles on the UI thread so they show whether the current page
 * has a bookmark or a note. Lookups scan the issue's foreign collections one by one, matching on
 * both article id and page id.
 */
package com.ralvavan.dp.bookmarks;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.ralvavan.bookmarks.R;
import com.ralvavan.dp.bookmarks.database.DatabaseHelper;
import com.ralvavan.dp.bookmarks.model.Bookmark;
import com.ralvavan.dp.bookmarks.model.BookmarkIssue;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.bookmarks.model.BookmarkNote;
import com.ralvavan.utils.ButtonUtils;
import com.ralvavan.utils.StringUtils;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;

import java.util.ArrayList;
import java.util.List;

public class BookmarkManager
{
	/**
	 * Both toggles are inflated lazily by their getters, and UpdateUI skips whichever is still
	 * null.
	 */
	private ToggleButton _bookmarkToggle;
	private ToggleButton _bookmarkNoteToggle;
	private Button _showBookmarks;
	/**
	 * The application context serves the database and the inflaters; the original context is used
	 * for runOnUiThread and the popups. Clearing _context in destroy is what tells getInstance to
	 * build a new instance.
	 */
	private Context _context;
	private Context _uiContext;
	
	/**
	 * Set by isAtPage and 0 until then; every current-page method and both toggles use this pair.
	 */
	private int _currentArticle;
	private int _currentPage;
	/**
	 * Set only by initialize; getBookmark, getBookmarkNote and getCurrentBookmarkIssue throw while
	 * it is null.
	 */
	private BookmarkIssue _currentBookmarkIssue;
	private DatabaseHelper _dbHelper;
	private static BookmarkManager _instance;
	
	private BookmarkManagerListener	_listener;
	

	public interface BookmarkManagerListener
	{
		public void onBookmarkItemSelected(BookmarkItem bookmarkItem);
	}
	
	/**
	 * Each popup is built on its first show and refreshed on later shows.
	 */
	private BookmarkListPopup _popupBookmark = null;
	private BookmarkNoteComposerPopup _popupNote = null;
	
	public BookmarkManager(Context context)
	{
		_context = context.getApplicationContext();
		_uiContext = context;
		_dbHelper = DatabaseHelper.getInstance(_context);	
	}
	
	/**
	 * Only the two contexts are cleared; getInstance then treats this object as spent and replaces
	 * it.
	 */
	public void destroy()
	{
		_context = null;
		_uiContext = null;
	}
	
	/**
	 * Only the first caller's context is kept; later calls return the same instance whatever
	 * context they pass, until destroy is called, after which a new instance is created.
	 */
	public static BookmarkManager getInstance(Context context)
	{
		if (_instance == null || _instance._context == null) 
		{
			_instance = new BookmarkManager(context);
		}
		return _instance;		
	}

	/**
	 * A null or empty id leaves the current issue as it was. When no row exists, one is created
	 * and then read back by id, so the field holds the DAO's loaded instance just as it does when
	 * the row already existed.
	 */
	public void initialize(String issueId)
	{
		if (!StringUtils.isNullOrEmpty(issueId)) 
		{
			_currentBookmarkIssue = _dbHelper.getBookmarkIssueDao().getItemWithId(issueId);
			if (_currentBookmarkIssue == null) 
			{
				_currentBookmarkIssue = new BookmarkIssue(issueId);
				_dbHelper.getBookmarkIssueDao().create(_currentBookmarkIssue);
				_dbHelper.getBookmarkIssueDao().update(_currentBookmarkIssue);
				_currentBookmarkIssue = _dbHelper.getBookmarkIssueDao().getItemWithId(issueId);
			}
		}		
	}
	
	public boolean hasBookmark(int articleId, int pageId)
	{
		return 	(getBookmark(articleId, pageId)!=null);
	}
	
	public boolean hasBookmarkNote(int articleId, int pageId)
	{
		return (getBookmarkNote(articleId, pageId)!=null);
	}
	
	/**
	 * A new bookmark is added through the issue's ORMLite foreign collection, which inserts it,
	 * and the issue is then updated. An existing bookmark for the same pair only has its title
	 * replaced, so this method never creates a second bookmark for one article and page.
	 */
	public Bookmark createOrUpdateBookmark(int articleId, int pageId, String title)
	{
		Bookmark bookmark = getBookmark(articleId, pageId);
		if (bookmark == null) 
		{
			bookmark = new Bookmark(getCurrentBookmarkIssue(),articleId, pageId,title);
			ForeignCollection<Bookmark> bookmarks = getCurrentBookmarkIssue().getBookmarks();			
			bookmarks.add(bookmark);
			_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
		}
		else 
		{			
			bookmark.setTitle(title);
			_dbHelper.getBookmarkDao().update(bookmark);
		}
		UpdateUI();			
		
		return bookmark;
	}
	
	/**
	 * Targets the article and page last passed to isAtPage.
	 */
	public Bookmark createOrUpdateBookmark(String title)
	{
		return createOrUpdateBookmark(this._currentArticle, this._currentPage, title);
	}
	
	public void update(Bookmark bookmark)
	{
		_dbHelper.getBookmarkDao().update(bookmark);		
	}
	
	/**
	 * The in-memory collection is trimmed only when it is non-empty, and the row is then deleted
	 * through the bookmark DAO. A null bookmark skips both steps but still re-syncs the toggles.
	 */
	public void remove(Bookmark bookmark)
	{
		if (bookmark != null) 
		{
			ForeignCollection<Bookmark> bookmarks = getCurrentBookmarkIssue().getBookmarks();
			if(bookmarks != null && bookmarks.size()>0)
			{
				bookmarks.remove(bookmark);
				_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
			}				
			_dbHelper.getBookmarkDao().delete(bookmark);
		}
		UpdateUI();
	}
	
	public void removeBookmark(int articleId, int pageId)
	{
		remove(getBookmark(articleId, pageId));
	}
	
	/**
	 * Returns the first bookmark matching both ids, or null. It throws if initialize never loaded
	 * an issue, which includes being called only with an empty id.
	 */
	public Bookmark getBookmark(int articleId, int pageId)
	{
		Bookmark res = null;
		if (_currentBookmarkIssue == null) 
		{
			throw new RuntimeException("You should call initialize function first before using BookmarkManager.");
		}
		
		for (Bookmark bk : _currentBookmarkIssue.getBookmarks()) 
		{
			if (bk.getArticleId() == articleId && 
					bk.getPageId() == pageId) 
			{
				res = bk;
				break;
			}
		}
		
		return res;
	}
	
	/**
	 * A note made from here always gets an empty title.
	 */
	public BookmarkNote createOrUpdateBookmarkNote(String text){
		return this.createOrUpdateBookmarkNote(this._currentArticle, this._currentPage, "", text);
	}
	
	/**
	 * The collection is fetched before the lookup, so a missing issue throws before anything is
	 * written. For example, if a note already exists at article 1, page 4, a second call there
	 * overwrites its title and text instead of adding another note.
	 */
	public BookmarkNote createOrUpdateBookmarkNote(int articleId, int pageId, String title, String text) 
	{
		ForeignCollection<BookmarkNote> bookmarkNotes = getCurrentBookmarkIssue().getBookmarkNotes();		
		BookmarkNote bookmark = getBookmarkNote(articleId, pageId);
		if (bookmark == null) 
		{
			bookmark = new BookmarkNote(getCurrentBookmarkIssue(),articleId, pageId,title, text);
			bookmarkNotes.add(bookmark);
			_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
		}
		else 
		{			
			bookmark.setTitle(title);
			bookmark.setText(text);
			_dbHelper.getBookmarkNoteDao().update(bookmark);
		}
		
		UpdateUI();		
		
		return bookmark;
	}
	
	public void update(BookmarkNote bookmarkNote)
	{
		_dbHelper.getBookmarkNoteDao().update(bookmarkNote);
	}
	
	/**
	 * Does nothing unless the UI context is an Activity. The work is posted with runOnUiThread so
	 * it can be called from any thread. The lookups inside it throw if no issue is loaded.
	 */
	private void UpdateUI()
	{
		if (this._uiContext!= null && this._uiContext instanceof Activity) 
		{
			((Activity)_uiContext).runOnUiThread(new Runnable()						
					{
						@Override
						public void run()
						{									
							if (_bookmarkToggle != null) 
							{
								_bookmarkToggle.setChecked(getCurrentBookmark()!=null);
							}							
							
							if(_bookmarkNoteToggle != null)
							{
								_bookmarkNoteToggle.setChecked(getCurrentBookmarkNote()!=null);
							}
						}						
					}
					);
		}			
	}
	
	/**
	 * The toggle is inflated and wired once, and later calls return the same view. A click creates
	 * an empty-titled bookmark for the current page or removes the existing one. Each call
	 * re-syncs the checked state.
	 */
	public ToggleButton getBookmarkButton() 
	{
		LayoutInflater inflate = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_bookmarkToggle == null) 
		{
			 _bookmarkToggle = (ToggleButton)inflate.inflate(R.layout.bookmark_toggle, null);	
			 _bookmarkToggle.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			 _bookmarkToggle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						Bookmark bk = getCurrentBookmark();
						if (bk == null) 
						{
		                    createOrUpdateBookmark("");
		                } 
		                else
		                {
		                    remove(bk);
		                }						
					}
				}
			);
		}
		
		UpdateUI();
		return _bookmarkToggle;
	}
	
	/**
	 * A click opens the note composer popup instead of toggling data. UpdateUI afterwards puts
	 * back the checked state that the ToggleButton flipped on its own click, so the toggle matches
	 * whether a note exists.
	 */
	public ToggleButton getBookmarkNoteButton() 
	{
		LayoutInflater inflate = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_bookmarkNoteToggle == null) 
		{
			 _bookmarkNoteToggle = (ToggleButton)inflate.inflate(R.layout.bookmarknote_toggle, null);	
			 _bookmarkNoteToggle.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			 _bookmarkNoteToggle.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (_popupNote == null)
						{
							_popupNote = new BookmarkNoteComposerPopup(_uiContext);
						}
						else
						{
							_popupNote.refresh();
						}
						_popupNote.show(v);
						UpdateUI();
					}
				}
			);
		}
		
		UpdateUI();
		return _bookmarkNoteToggle;
	}
	
	/**
	 * Has no checked state, so unlike the toggles it needs no UpdateUI.
	 */
	public Button getShowBookmarksButton() 
	{
		LayoutInflater inflate = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (_showBookmarks == null) 
		{
			_showBookmarks = (Button)inflate.inflate(R.layout.show_bookmarks, null);		
			_showBookmarks.setOnTouchListener(ButtonUtils.getFilterTouchListener());
			_showBookmarks.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						showBookmarksList(v);							
					}
				}
			);
		}
		return _showBookmarks;
	}	

	public void remove(BookmarkNote bookmark)
	{
		if (bookmark != null) 
		{
			ForeignCollection<BookmarkNote> bookmarks = getCurrentBookmarkIssue().getBookmarkNotes();
			if(bookmarks != null && bookmarks.size()>0)
			{
				bookmarks.remove(bookmark);
				_dbHelper.getBookmarkIssueDao().update(getCurrentBookmarkIssue());
			}			
					
			_dbHelper.getBookmarkNoteDao().delete(bookmark);
		}
		UpdateUI();
	}
	
	/**
	 * Copies the collection first because remove takes items out of that same collection while the
	 * loop runs. Notes are not touched.
	 */
	public void removeAllBookmark(){
		List<Bookmark> bookmarks = new ArrayList<Bookmark>(getCurrentBookmarkIssue().getBookmarks());
		for (Bookmark bk : bookmarks) 
		{
			this.remove(bk);
		}
		UpdateUI();
	}
	
	public void removeBookmarkNote(int articleId, int pageId)
	{
		remove(getBookmarkNote(articleId, pageId));
	}
	
	public BookmarkNote getBookmarkNote(int articleId, int pageId)
	{
		BookmarkNote res = null;
		if (_currentBookmarkIssue == null) 
		{
			throw new RuntimeException("You should call initialize function first before using BookmarkManager.");
		}
		
		for (BookmarkNote bkNote : _currentBookmarkIssue.getBookmarkNotes()) 
		{
			if (bkNote.getArticleId() == articleId && 
					bkNote.getPageId() == pageId) 
			{
				res = bkNote;
				break;
			}
		}
		
		return res;		
	}	
	
	/**
	 * A raw join that yields one row per bookmark, so an issue with three bookmarks is listed
	 * three times. Column 0 of each row holds the issue id.
	 */
	public List<String> getIssuesIdWithBookmarks()
	{
		List<String> res = new ArrayList<String>();
		String sql = "select BookmarkIssue.IssueId from BookmarkIssue, Bookmark where BookmarkIssue.IssueId == Bookmark.IssueId;";
		GenericRawResults<String[]> rawRes = _dbHelper.getBookmarkIssueDao().queryRaw(sql);
		for (String [] raw : rawRes) 
		{
			res.add(raw[0]);
		}
		
		return res;
	}
	
	/**
	 * Same join against notes, with one row per note.
	 */
	public List<String> getIssuesIdWithBookmarkNotes()
	{
		List<String> res = new ArrayList<String>();
		String sql = "select BookmarkIssue.IssueId from BookmarkIssue, BookmarkNote where BookmarkIssue.IssueId == BookmarkNote.IssueId;";
		GenericRawResults<String[]> rawRes = _dbHelper.getBookmarkIssueDao().queryRaw(sql);
		for (String [] raw : rawRes) 
		{
			res.add(raw[0]);
		}
		
		return res;
	}	
	
	/**
	 * Reads any issue by id without changing the current one.
	 */
	public BookmarkIssue getBookmarkIssue(String issueId)
	{
		return _dbHelper.getBookmarkIssueDao().getItemWithId(issueId);		
	}
	
	public Bookmark getCurrentBookmark()
	{
		return getBookmark(_currentArticle, _currentPage);
	}
	
	public BookmarkNote getCurrentBookmarkNote()
	{		
		return getBookmarkNote(_currentArticle, _currentPage);
	}
	
	public void removeCurrentBookmark()
	{
		remove(getCurrentBookmark());
	}
	
	public void removeCurrentBookmarkNote()
	{
		remove(getCurrentBookmarkNote());
	}
	
	public BookmarkIssue getCurrentBookmarkIssue()
	{
		if (_currentBookmarkIssue == null) 
		{
			throw new RuntimeException("You should call initialize function first before using BookmarkManager.");
		}
		return _currentBookmarkIssue;
	}	
	
	/**
	 * Only records the ids and re-syncs the toggles; nothing is read or written in the database.
	 */
	public void isAtPage(int articleId, int pageId)
	{
		_currentArticle = articleId;
		_currentPage = pageId;
		UpdateUI();
	}
	
	

	public void setBookmarkManagerListener(BookmarkManagerListener listener)
	{
		_listener = listener;
	}
	
	/**
	 * When no listener is set, the selection is dropped.
	 */
	public void onBookmarkItemSelected(BookmarkItem bk)
	{				
		if (_listener != null) 
		{
			_listener.onBookmarkItemSelected(bk);
		}
	}
	
	public void showBookmarksList(View v)
	{				
		if (_popupBookmark == null)
    	{
    		_popupBookmark = new BookmarkListPopup(_uiContext);    	
    	}
    	else
    	{
    		_popupBookmark.refresh();
    	}	        
    	
    	_popupBookmark.show(v);
	}
	
	public void dismissPopups() 
	{
		if(_popupBookmark !=null)
			_popupBookmark.dismiss();
		if(_popupNote !=null)
			_popupNote.dismiss();
			
	}
	
	/**
	 * True if either popup that has been built is showing.
	 */
	public boolean isPopupShowing()
	{
		boolean isShowing = false;
		if(_popupBookmark !=null)
			isShowing=_popupBookmark.isShowing();
		if(!isShowing && _popupNote !=null)
			isShowing=_popupNote.isShowing();
		return isShowing;
	}
	
	/**
	 * Only popups that already exist get the listener; one built later by a click does not.
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener)
	{
		if(_popupBookmark !=null)
			_popupBookmark.setOnDismissListener(listener);
		if(_popupNote !=null)
			_popupNote.setOnDismissListener(listener);
	}
}
