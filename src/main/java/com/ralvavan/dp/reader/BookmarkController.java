/*
 * Connects the reader activity to the bookmark module. It supplies the menu bar with bookmark,
 * note and show-bookmarks buttons, and creates a BookmarkManager only when the first such button
 * is requested. That setup also registers this controller for page changes and configuration
 * changes through the reader's global listener. The manager is told the current article and page,
 * and it closes its popups when the configuration changes. A bookmark picked in the manager is
 * sent back to the activity's goToPageInArticle, and one shared instance is kept until release()
 * destroys the manager.
 */
package com.ralvavan.dp.reader;

import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;

import com.ralvavan.dp.bookmarks.BookmarkManager;
import com.ralvavan.dp.bookmarks.model.BookmarkItem;
import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.MenuBarItemDescription;
import com.ralvavan.dp.reader.modules.ModsManager;
import com.ralvavan.dp.reader.modules.ModuleNotFoundException;
import com.ralvavan.utils.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BookmarkController implements  ReaderGlobalListener.OnGoToPageInArticleListener, MenuBar.MenuBarListener,
                                            ReaderGlobalListener.OnConfigurationChangedListener, MenuBar.CreateMenuItemListener {
    
    // SINGLETON
    private static BookmarkController _instance = null;
    
    // MEMBER
    private BookmarkManager _bookmarkManager = null;
    
    private ReaderActivity _readerActivity = null;
    private String _issueId = null;
    private ReaderGlobalListener _globalListener = null;
    
    /**
     * Collects every view returned by createBookmarkView so hasFocus can scan them.
     */
    private List<View> _allButtons;
    
    private BookmarkController(ReaderActivity reader, String issueId){
        super();
        
        _allButtons = new ArrayList<View>();
        
        _readerActivity = reader;
        _issueId = issueId;
        _globalListener = reader.getGlobalListener();
        // Only menu-item creation is registered here; the page and configuration listeners are
        // added later by initializeBookmarkManager.
        if (_globalListener != null)
            _globalListener.addCreateMenuItemListener(this);
    }
    
    public static BookmarkController getInstance(ReaderActivity reader, String issueId){
        if (_instance == null)
            _instance = new BookmarkController(reader, issueId);
        
        return _instance;
    }
    
    public static void release(){
        // The manager is destroyed only if one was created; clearing the instance lets the next
        // getInstance build a new controller with new arguments.
        if (_instance != null && _instance._bookmarkManager != null)
            _instance._bookmarkManager.destroy();
        _instance = null;
    }
    
    /**
     * Is called when the current page has changed.
     * @param sender          Current layout container
     * @param article         Current article index
     * @param page            Current page index for current article
     */
    @Override
    public void onGoToPageInArticle(LayoutContainer sender, int article, int page) {
                if (_bookmarkManager != null){
                        // The return value is ignored; the call only tells the manager the current
                        // position.
                        _bookmarkManager.isAtPage(article, page);
                }
    }
    
    /**
     * Is called when an action has been caught. Nothing is done here.
     * @param sender            MenuBar responsible for the call.
     * @param actionType        identifier of the action.
     * @param aveAction         AveActionDescription of the action.
     */
    @Override
    public void onMenuAction(View sender, int actionType, AveActionDescription aveAction){}

    /**
     * This controller provides neither a page label nor a document path, so both return null.
     */
    @Override
    public String getPageLabelDisplay() {
        return null;
    }
    
    @Override
    public String getDocumentPath(){
        return null;
    }
    
    /**
     * Is called when a new item on menu is required.
     * @param actionType        identifier of the action (11, 12 or 13 for bookmark items).
     * @return The view created.
     */
    @Override
    public View createView(int actionType){
        View v = null;
        // When the module cannot be loaded, a warning is logged, an alert dialog is shown and null
        // is returned; null is also returned for any action type other than the three bookmark
        // types.
        if (ModsManager.canLoadModule("bookmarkProject")){
            if (actionType == MenuBarItemDescription.TYPE_BOOKMARK ||
                actionType == MenuBarItemDescription.TYPE_NOTE ||
                actionType == MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES){
                    v = createBookmarkView(actionType);
            }
        }
        else {
            ModuleNotFoundException mnfe = new ModuleNotFoundException("Can't find bookmark module. Import AFDPBookmarkModule android library.");
            Log.w("ReaderBookmarkController", mnfe.toString());
            mnfe.printStackTrace();
            DialogUtils.showSimpleDialog(_readerActivity, android.R.drawable.ic_dialog_alert, _readerActivity.getResources().getString(android.R.string.dialog_alert_title)
                                         , _readerActivity.getResources().getString(R.string.afdpreader_module_not_found_bookMark), null);
        }
        
        return v;
    }
    
    private View createBookmarkView(int actionType){
        View v = null;
        
        // The manager must exist before its button getters are called below.
        initializeBookmarkManager();
        
        // 11: bookmark button, 12: bookmark note button, 13: show bookmarks button
        if (MenuBarItemDescription.TYPE_BOOKMARK == actionType){
             v = _bookmarkManager.getBookmarkButton();
        }
        else if (MenuBarItemDescription.TYPE_NOTE == actionType){
             v = _bookmarkManager.getBookmarkNoteButton();
        }
        else if (MenuBarItemDescription.TYPE_SHOW_BOOKMARKS_NOTES == actionType){
            v = _bookmarkManager.getShowBookmarksButton();
        }
        
        _allButtons.add(v);
        return v;
    }
    
    private void initializeBookmarkManager(){
        
        // The null check makes this setup run once per controller, so the listeners are not
        // registered twice.
        if (_bookmarkManager == null){
            if (_globalListener != null){
                 _globalListener.addOnGoToPageInArticleListener(this);
                 _globalListener.addOnConfigurationChangedListener(this);
            }
            
            _bookmarkManager = BookmarkManager.getInstance(_readerActivity);
            _bookmarkManager.initialize(_issueId);
            _bookmarkManager.setBookmarkManagerListener(new BookmarkManager.BookmarkManagerListener() {
    
                @Override
                public void onBookmarkItemSelected(BookmarkItem bookmark) {
                    int realArticle = bookmark.getArticleId();
                    int realPage = bookmark.getPageId();
                    // For documents without two dimensions, the stored ids are swapped before
                    // navigating. For example, a bookmark with article 0 and page 5 sets
                    // realArticle to 5 and realPage to 0.
                    if (!_readerActivity.getDocumentController().getCurrentDocument().hasTwoDimension()){
                        realArticle = realPage;
                        realPage = bookmark.getArticleId();                        
                    }
                    
                    _readerActivity.goToPageInArticle(realArticle, realPage, true);
                }
            });
        }
    }
    
    /**
     * Called when Configuration has changed
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Any open bookmark popups are closed whenever the configuration changes.
        if (_bookmarkManager != null)
            _bookmarkManager.dismissPopups();
    }
    
    public void dismissPopups(){
        if (_bookmarkManager != null)
            _bookmarkManager.dismissPopups();
    }
    
    public boolean hasFocus(){
        boolean hasFocus = false;
        // Stops at the first focused button; returns false if no buttons have been created yet.
        for (View v : _allButtons) {
            if (v.hasFocus()){
                hasFocus = true;
                break;
            }
        }
        return hasFocus;
    }
    
    public boolean isPopupShowing(){
        // Reports false while no manager exists.
        return (_bookmarkManager != null) ? _bookmarkManager.isPopupShowing() : false;
    }
    
    public void setOnDismissListener(PopupWindow.OnDismissListener listener){
        // A listener set before any bookmark button has been created is not kept, because there is
        // no manager yet to pass it to.
        if (_bookmarkManager != null)      
            _bookmarkManager.setOnDismissListener(listener);
    }
}
