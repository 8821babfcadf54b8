/*
 * Acts as a hub where components register callbacks for menu actions, web links, page jumps within
 * an article, configuration changes, release events and menu item view creation. The protected
 * perform methods pass each event to every listener registered for its type. Typed listeners share
 * one EventListenerList keyed by interface class. Media listeners sit in a separate plain list
 * that is handed out directly and has no perform method here. Every add method skips null, and
 * only the web and page-jump listeners can be removed.
 */
package com.ralvavan.dp.reader;

import android.content.res.Configuration;
import android.view.View;

import com.ralvavan.dp.reader.engine.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.CreateMenuItemListener;
import com.ralvavan.dp.reader.gui.menubar.MenuBar.MenuBarListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementMedia.MediaEventListener;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.utils.EventListenerList;

import java.util.ArrayList;
import java.util.EventListener;

public class ReaderGlobalListener {

    /** MEDIA LISTENERS **/
    private ArrayList<MediaEventListener> _mediaListeners = new ArrayList<MediaEventListener>();

    /** EVENT LISTENERS **/
    private EventListenerList _events = new EventListenerList();

    public ReaderGlobalListener() {
        super();
    }

    /**
     * Returns the live list rather than a copy, so callers add to, remove from or iterate the
     * media listeners directly.
     */
    public ArrayList<MediaEventListener> getMediaListeners() {
        return _mediaListeners;
    }

    /***** ON RELEASE *****/
    public void addOnReleasedListener(OnReleasedListener listener) {
        // A null listener is skipped instead of being registered.
        if (listener != null) {
            _events.add(OnReleasedListener.class, listener);
        }
    }

    /***** MEDIA LISTENERS *****/

    public void addMediaListener(MediaEventListener listener) {
        if (listener != null) {
            // ArrayList keeps duplicates, so a listener added twice sits in the list twice.
            _mediaListeners.add(listener);
        }
    }

    /***** ONGoToWeb *****/

    public void addOnGoToWebListener(OnGoToWebListener listener) {
        if (listener != null) {
            _events.add(OnGoToWebListener.class, listener);
        }
    }

    public void removeOnGoToWebListener(OnGoToWebListener listener) {
        _events.remove(OnGoToWebListener.class, listener);
    }

    /**
     * Receives the layout element that triggered the link and the URL; called from performGoToWeb.
     */
    public interface OnGoToWebListener extends EventListener {
        public void onGoToWeb(LayoutElement<?> element, String url);
    }

    /***** ON CONFIGURATION CHANGED*****/

    public void addOnConfigurationChangedListener(OnConfigurationChangedListener listener) {
        if (listener != null) {
            _events.add(OnConfigurationChangedListener.class, listener);
        }
    }

    /***** ON GO TO PAGE IN ARTICLE*****/

    public void addOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        if (listener != null) {
            _events.add(OnGoToPageInArticleListener.class, listener);
        }
    }

    public void removeOnGoToPageInArticleListener(OnGoToPageInArticleListener listener) {
        _events.remove(OnGoToPageInArticleListener.class, listener);
    }

    public interface OnGoToPageInArticleListener extends EventListener {
        public void onGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex);
    }

    public interface OnConfigurationChangedListener extends EventListener {

        public void onConfigurationChanged(Configuration newConfig);
    }

    /***** MENU BAR LISTENER *****/

    /** MENU BAR **/
    public void addMenuBarListener(MenuBarListener listener) {
        if (listener != null) {
            _events.add(MenuBarListener.class, listener);
        }
    }

    public void addCreateMenuItemListener(CreateMenuItemListener listener) {
        if (listener != null) {
            _events.add(CreateMenuItemListener.class, listener);
        }
    }

    /***********************/
    /** PERFORM FUNCTIONS **/
    /***********************/

    protected void performOnMenuAction(View sender, int actionType, AveActionDescription aveAction) {
        // Listeners are called one after another in the order getListeners returns them; an
        // exception from one stops the rest from being called.
        for (MenuBarListener l : _events.getListeners(MenuBarListener.class)) {
            l.onMenuAction(sender, actionType, aveAction);
        }
    }

    protected void performGoToWeb(LayoutElement<?> sender, String url) {
        for (OnGoToWebListener l : _events.getListeners(OnGoToWebListener.class)) {
            l.onGoToWeb(sender, url);
        }
    }

    protected void performGoToPageInArticle(LayoutContainer sender, int articleIndex, int pageIndex) {
        for (OnGoToPageInArticleListener l : _events.getListeners(OnGoToPageInArticleListener.class)) {
            l.onGoToPageInArticle(sender, articleIndex, pageIndex);
        }
    }

    protected void performOnReleased(Object sender) {
        for (OnReleasedListener l : _events.getListeners(OnReleasedListener.class)) {
            l.onReleased(sender);
        }
    }

    /**
     * Asks each creator in turn and stops at the first non-null view, so registration order
     * decides which listener supplies the view for an action type; the result is null when no
     * creator returns a view, including when none is registered.
     */
    protected View performCreateView(int actionType) {

        View v = null;
        for (CreateMenuItemListener l : _events.getListeners(CreateMenuItemListener.class)) {
            v = l.createView(actionType);
            if (v != null) {
                break;
            }
        }

        return v;
    }

    /**
     * Hands the same Configuration object to every registered listener in turn.
     */
    protected void performConfigurationChanged(Configuration newConfig) {
        for (OnConfigurationChangedListener l : _events.getListeners(OnConfigurationChangedListener.class)) {
            l.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Receives the object passed to performOnReleased as its context argument.
     */
    public interface OnReleasedListener extends EventListener {
        public void onReleased(Object context);
    }

}
