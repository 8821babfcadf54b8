/*
 * Controls which reader bars are on screen: a menu bar, an optional browse bar, a guided
 * navigation bar and a detector bar. It does this with a small state machine in which each state
 * fixes a set of visibility flags. Public show, hide and toggle calls are passed to the current
 * BarState, which picks the next state. setState then stores that state, and updateView adds or
 * removes the bar views in the shared FrameLayout to match its flags. Most of these calls are
 * dropped while any bar is animating in or out. A Handler timer hides the menu and browse bars
 * three seconds after the last display or menu-bar touch, if the Hideable condition allows it.
 */
package com.ralvavan.dp.reader;

import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;

import com.ralvavan.dp.reader.gui.browsebar.BrowseBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMDetectorBar;
import com.ralvavan.dp.reader.gui.guidednavbar.RMNavigationBar;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.dp.reader.navigation.ReadingMotionNavigator;
import com.ralvavan.dp.reader.persistance.ReaderPDFPersistance;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.Pixels;

public class ReaderBarManager {

    /**
     * Message code for the auto-hide timer; HIDE_BAR_DELAY below is that timer's length in
     * milliseconds.
     */
    private static final int HIDE_BAR = 0;
    private static final int HIDE_BAR_DELAY = 3000; // 3 SECONDS
    /**
     * Height in dip of the navigation and detector bars; buildUI converts it to pixels.
     */
    public static final int NAVIGATION_BAR_HEIGHT = 55;

    private ReaderActivity _controller;

    private FrameLayout _barLayout;

    private MenuBar _menuBar;
    private BrowseBar _browseBar;
    private RMDetectorBar _rmDetectorBar;
    private RMNavigationBar _rmNavigationBar;

    /**
     * True only when the best layout has a browse bar description that is not a
     * StackBarDescription; when false, _browseBar stays null and every browse-bar check treats the
     * bar as absent.
     */
    private boolean _isBrowseBarDisplayed;

    private AVEDocument _aveDoc;

    /**
     * Current state; it is replaced only through setState, which also refreshes the views.
     */
    private BarState _state;

    private Hideable _hideListener;
    /**
     * Created without an explicit Looper, so it delivers on the Looper of the thread that
     * constructs the manager; as a field initialiser it exists before the constructor body calls
     * buildUI.
     */
    private Handler _hideMenuBarHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == HIDE_BAR) {
                // When the Hideable says no, the timer is armed again for another full delay
                // instead of hiding, so the check repeats every 3 seconds until it passes.
                if (_hideListener.isHideable()) {
                    hideMenuBrowseBar();
                }
                else {
                    sendMenuBrowseBarDisplayTimeout();
                }
            }
        }
    };

    private enum BarType {
        GuidedNavBar, DetectorGuidedNavBar, None
    }

    /**
     * Field initialisers, including the four state objects, run before this body, so NoneBarState
     * already exists here; because the manager's own setState is used, NoneBarState gets no
     * previous state, and updateView already starts the hide timer.
     */
    public ReaderBarManager(ReaderActivity controller, FrameLayout barLayout, AVEDocument aveDoc) {
        _controller = controller;

        _barLayout = barLayout;
        _aveDoc = aveDoc;

        buildUI();

        setState(NoneBarState);
    }

    protected void buildUI() {

        // A StackBarDescription browse bar is excluded, so such layouts run as if no browse bar
        // existed.
        _isBrowseBarDisplayed = _aveDoc.getBestLayout(_controller).getBrowseBar() != null && !(_aveDoc.getBestLayout(_controller).getBrowseBar() instanceof StackBarDescription);

        // This single LayoutParams object is shared by the navigation and detector bars, so a
        // change made to it for one bar applies to the other too.
        LayoutParams paramsNavBar = new LayoutParams(LayoutParams.MATCH_PARENT, Pixels.convertDipsToPixels(_controller, NAVIGATION_BAR_HEIGHT));
        paramsNavBar.gravity = Gravity.BOTTOM;

        if (_isBrowseBarDisplayed) {
            _browseBar = BrowseBar.createBrowseBarFromDescription(_controller, _aveDoc.getBestLayout(_controller).getBrowseBar());
            _browseBar.setLayoutParams(_browseBar.createLayoutParams());
            _browseBar.setListener(_controller);
        }

        _menuBar = new MenuBar(_controller, _aveDoc.getMenuBar(), _controller, _controller);
        // An empty click listener still makes the bar clickable, so taps on it are consumed
        // instead of reaching the page underneath.
        _menuBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Any touch on the menu bar restarts the hide timer. For example, a bar shown at 0 ms has
        // a hide scheduled at 3000 ms; a touch at 2000 ms cancels that and schedules one at 5000
        // ms.
        _menuBar.setOnActivityListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                _hideMenuBarHandler.removeMessages(HIDE_BAR);
                _hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
                return false;
            }
        });
        _menuBar.setLayoutParams(_menuBar.createLayoutParams());

        LayoutParams paramsBottomBar = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        paramsBottomBar.gravity = Gravity.BOTTOM;

        _rmNavigationBar = new RMNavigationBar(_controller);
        _rmNavigationBar.setLayoutParams(paramsNavBar);
        // Made clickable for the same reason as the menu bar.
        _rmNavigationBar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        _rmDetectorBar = new RMDetectorBar(_controller);
        _rmDetectorBar.setLayoutParams(paramsNavBar);

        // Button listeners are set here only when guided navigation is enabled in the persisted
        // settings; otherwise the bars are built with no listener set by this method.
        if(ReaderPDFPersistance.getInstance(_controller).isGuidedNavigationActivated()) {
            _rmDetectorBar.setOnRMDetectorBarListener(_controller.getReaderGuidedNavigation());
            _rmNavigationBar.setOnRMNavigationBarListener(_controller.getReaderGuidedNavigation());
        }
    }

    /**
     * Must be set before the first auto-hide timeout fires, because the handler reads
     * _hideListener without a null check, and the constructor has already started a timer.
     */
    public void setHideableCondition(Hideable listener) {
        _hideListener = listener;
    }

    /**
     * Base state in which every transition method does nothing, so each concrete state overrides
     * only the moves it allows and any other call leaves the bars unchanged. The four flags name
     * the bars a state shows and are fixed by each state's initialiser block.
     */
    public abstract class BarState {
        protected BarState _previousState;

        protected boolean _isMenuBarVisible = false;
        protected boolean _isBrowseBarVisible = false;
        protected boolean _isNavBarVisible = false;
        protected boolean _isDetectorBarVisible = false;

        protected ReaderBarManager _barManager;

        BarState(ReaderBarManager barManager) {
            _barManager = barManager;
        }

        public void toggleMenuBrowseBar() {
        }

        public void showMenuBrowseBar() {

        }

        public void showDetectorBar() {

        }

        public void showNavBar() {

        }

        public void hideMenuBrowseBar() {

        }

        public void hideDetectorBar() {

        }

        public void hideNavBar() {

        }

        public void hideAllBars() {
        }

        public boolean isMenuBarVisible() {
            return _isMenuBarVisible;
        }

        public boolean isBrowseBarVisible() {
            return _isBrowseBarVisible;
        }

        public boolean isNavBarVisible() {
            return _isNavBarVisible;
        }

        public boolean isDetectorBarVisible() {
            return _isDetectorBarVisible;
        }

        public BarState getPreviousState() {
            return _previousState;
        }

        /**
         * Records this state as the target's previous state before switching, which lets
         * MenuBrowseBarState go back to where it came from. The state objects are reused, so this
         * link is overwritten each time a state is entered.
         */
        protected void setState(BarState state) {
            state._previousState = this;

            _barManager.setState(state);
        }

    }

    /**
     * No bars shown; every other state can reach it through hideAllBars or its own hide call.
     */
    private final BarState NoneBarState = new BarState(this) {

        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(DetectorBarState);
        }
    };

    /**
     * Shows the menu and browse bars only; toggling in this state hides them.
     */
    private final BarState MenuBrowseBarState = new BarState(this) {

        {
            _isMenuBarVisible = true;
            _isBrowseBarVisible = true;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
        }

        @Override
        public void toggleMenuBrowseBar() {
            hideMenuBrowseBar();
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(DetectorBarState);
        }

        @Override
        public void hideMenuBrowseBar() {
            // Goes back to the guided bar that was showing before the menu opened, otherwise to no
            // bars. Example: from NavigationBarState, showMenuBrowseBar records Navigation as
            // previous, so hiding the menu restores the navigation bar.
            if (_previousState == DetectorBarState || _previousState == NavigationBarState) {
                setState(_previousState);
            }
            else {
                setState(NoneBarState);
            }

        }

        @Override
        public void hideAllBars() {
            setState(NoneBarState);
        }
    };

    /**
     * Shows only the guided navigation bar; opening the menu from here replaces it until the menu
     * is hidden again.
     */
    private final BarState NavigationBarState = new BarState(this) {

        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = false;
            _isNavBarVisible = true;
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void showDetectorBar() {
            setState(DetectorBarState);
        }

        @Override
        public void hideNavBar() {
            setState(NoneBarState);
        }

        @Override
        public void hideAllBars() {
            setState(NoneBarState);
        }

    };

    /**
     * Shows only the detector bar; opening the menu from here replaces it until the menu is hidden
     * again.
     */
    private final BarState DetectorBarState = new BarState(this) {
        {
            _isMenuBarVisible = false;
            _isBrowseBarVisible = false;
            _isNavBarVisible = false;
            _isDetectorBarVisible = true;
        }

        @Override
        public void showNavBar() {
            setState(NavigationBarState);
        }

        @Override
        public void toggleMenuBrowseBar() {
            showMenuBrowseBar();
        }

        @Override
        public void showMenuBrowseBar() {
            setState(MenuBrowseBarState);
        }

        @Override
        public void hideDetectorBar() {
            setState(NoneBarState);
        }

        @Override
        public void hideAllBars() {
            setState(NoneBarState);
        }
    };

    /**
     * Clears the current state's previous link. This matters when the current state is
     * MenuBrowseBarState: its hideMenuBrowseBar then goes to NoneBarState instead of back to a
     * guided bar. The next transition sets a new link.
     */
    public void setLastBarTypeToNone() {
        _state._previousState = null;
    }

    /**
     * The article index goes to the browse bar only when one was built, but always to the menu
     * bar.
     */
    public void setIndexArticle(int indexArticle) {
        if (_isBrowseBarDisplayed) {
            this._browseBar.isAtArticle(indexArticle);
        }
        this._menuBar.isAtArticle(indexArticle);
    }

    /**
     * The buttons keep the availability read here until this method is called again.
     */
    public void detectAvailableNavigation() {
        // On affiche encore plus de choses
        this._rmNavigationBar.enableGoToPreviousRMButton(ReadingMotionNavigator.getInstance().isAvailablePrevious());
        this._rmNavigationBar.enableGoToNextRMButton(ReadingMotionNavigator.getInstance().isAvailableNext());
    }

    /**
     * Same as above for the zoom buttons.
     */
    public void detectAvailableZoomNavigation() {
        // On affiche encore plus de choses
        this._rmNavigationBar.enableDecreaseZoomRMButton(ReadingMotionNavigator.getInstance().isAvailableDecreaseZoom());
        this._rmNavigationBar.enableIncreaseZoomRMButton(ReadingMotionNavigator.getInstance().isAvailableIncreaseZoom());
    }

    public RMDetectorBar getRMDetectorBar() {
        return _rmDetectorBar;
    }

    public RMNavigationBar getRMNavigationBar() {
        return _rmNavigationBar;
    }

    /**
     * Converts the document's dip height for the menu bar to pixels on each call.
     */
    public int getHeightMenuBar() {
        return Pixels.convertDipsToPixels(_controller, _aveDoc.getMenuBar().getHeight());
    }

    /* FONCTIONS DE GESTION DES MENU BAR + NAV BAR */
    public void showMenuAndBrowseBar(boolean visibility) {

        // While any bar is adding or removing, the request is dropped rather than queued.
        if (!isRunningAnimation()) {

            if (visibility) {
                _state.showMenuBrowseBar();
            }
            else {
                _state.hideMenuBrowseBar();
            }
        }
    }

    public void toggleMenuBrowseBar() {
        if (!isRunningAnimation()) {
            _state.toggleMenuBrowseBar();
        }
    }

    public void hideMenuBrowseBar() {
        if (!isRunningAnimation()) {
            _state.hideMenuBrowseBar();
        }
    }

    /**
     * True while any bar is between states (ADDING or REMOVING); the browse bar counts only when
     * one is in use.
     */
    protected boolean isRunningAnimation() {
        return this._rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVING || this._rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDING
                || this._rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVING || this._rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDING
                || this._menuBar.getDisplayStateType() == DisplayStateType.REMOVING || this._menuBar.getDisplayStateType() == DisplayStateType.ADDING
                || (this._isBrowseBarDisplayed && (this._browseBar == null || this._browseBar.getDisplayStateType() == DisplayStateType.REMOVING))
                || (this._isBrowseBarDisplayed && (this._browseBar == null || this._browseBar.getDisplayStateType() == DisplayStateType.ADDING));
    }

    /**
     * When no browse bar is in use, both this method and isBrowseBarAdded return true, so callers
     * treat the absent bar as already settled.
     */
    public boolean isBrowseBarRemoved() {
        return !_isBrowseBarDisplayed || this._browseBar.getDisplayStateType() == DisplayStateType.REMOVED;
    }

    public boolean isBrowseBarAdded() {
        return !_isBrowseBarDisplayed || this._browseBar.getDisplayStateType() == DisplayStateType.ADDED;
    }

    public DisplayStateType getMenuBarDisplayStateType() {
        return this._menuBar.getDisplayStateType();
    }

    /**
     * Guarded by the animation check; forceShowGuidedNavBar skips that check.
     */
    public void showGuidedNavBar(boolean visibility) {
        if (!isRunningAnimation()) {
            forceShowGuidedNavBar(visibility);
        }
    }

    public void showDetectorGuidedNavBar(boolean visibility) {
        if (!isRunningAnimation()) {
            forceShowDetectorGuidedNavBar(visibility);
        }
    }

    protected void forceShowGuidedNavBar(boolean visibility) {

        if (visibility) {
            _state.showNavBar();
        }
        else {
            _state.hideNavBar();
        }
    }

    protected void forceShowDetectorGuidedNavBar(boolean visibility) {
        if (visibility) {
            _state.showDetectorBar();
        }
        else {
            _state.hideDetectorBar();
        }
    }

    /**
     * Counts only bars that are fully ADDED; a bar still animating in or out does not make this
     * true.
     */
    public boolean isShowing() {
        // On return true si au moins une des barres est actuellement affiché
        return this._rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED || this._rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED || (_isBrowseBarDisplayed && this._browseBar.getDisplayStateType() == DisplayStateType.ADDED)
                || this._menuBar.getDisplayStateType() == DisplayStateType.ADDED;
    }

    /**
     * Unlike the other public transitions, this call still runs while an animation is in progress.
     */
    public void hideAllBars() {
        _state.hideAllBars();
    }

    /**
     * Every state change passes through here, and updateView then brings the views in line with
     * the new state's flags.
     */
    protected void setState(BarState browseBarState) {
        _state = browseBarState;
        updateView();
    }

    private void updateView() {

        boolean sendDisplayTimeOut = false;

        // The browse bar is shown when the state asks for it or its description marks it always
        // visible; showing it also arms the auto-hide timer.
        if (_browseBar != null) {

            // Browse Bar
            if (_state.isBrowseBarVisible() || _browseBar.getBrowseBarDescription().isAlwaysVisible()) {

                // removeView runs first because addView fails on a child that already has a
                // parent; re-adding also places the bar last, so it draws on top of the other
                // children.
                if (isBrowseBarRemoved() && _isBrowseBarDisplayed) {
                    _barLayout.removeView(_browseBar);
                    _barLayout.addView(_browseBar);
                }

                sendDisplayTimeOut = true;
            }
            else if (_browseBar.getBrowseBarDescription().isAlwaysVisible() || !isBrowseBarAdded() || !_isBrowseBarDisplayed) {

            }
            else {
                // Only a fully added browse bar that is not always visible is removed; one that is
                // always visible, not yet fully added, or not in use is left alone.
                _browseBar.removeFromParentView();
            }
        }

        if (_menuBar != null) {
            if (_state.isMenuBarVisible()) {

                // The bar is re-added only from REMOVED and removed only from ADDED, so a bar that
                // is mid-animation is not touched.
                if (_menuBar.getDisplayStateType() == DisplayStateType.REMOVED) {

                    _barLayout.removeView(_menuBar);
                    _barLayout.addView(_menuBar);
                }
            }
            else {
                if (_menuBar.getDisplayStateType() == DisplayStateType.ADDED)
                    _menuBar.removeFromParentView();
            }

            // Set whenever the menu bar exists, so every state change restarts the hide timer,
            // even a move into a state without the menu bar; when the timer fires, only
            // MenuBrowseBarState acts on hideMenuBrowseBar.
            sendDisplayTimeOut = true;
        }

        if (sendDisplayTimeOut == true)
            sendMenuBrowseBarDisplayTimeout();

        // The detector and navigation bars follow the same add and remove rule as the menu bar but
        // never arm the timer.
        if (_rmDetectorBar != null) {
            if (_state.isDetectorBarVisible()) {

                if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_rmDetectorBar);
                    _barLayout.addView(_rmDetectorBar);
                }
            }
            else if (_rmDetectorBar.getDisplayStateType() == DisplayStateType.ADDED)
                _rmDetectorBar.removeFromParentView();
        }

        if (_rmNavigationBar != null) {
            if (_state.isNavBarVisible()) {

                if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.REMOVED) {
                    _barLayout.removeView(_rmNavigationBar);
                    _barLayout.addView(_rmNavigationBar);
                }
            }
            else if (_rmNavigationBar.getDisplayStateType() == DisplayStateType.ADDED)
                _rmNavigationBar.removeFromParentView();
        }
    }

    /**
     * Cancels any pending hide before posting a new one, so at most one HIDE_BAR message is queued
     * and the delay counts from the latest call.
     */
    public void sendMenuBrowseBarDisplayTimeout() {
        _hideMenuBarHandler.removeMessages(HIDE_BAR);
        _hideMenuBarHandler.sendEmptyMessageDelayed(HIDE_BAR, HIDE_BAR_DELAY);
    }

    /**
     * Cancels the pending auto-hide without posting another; the next updateView or menu-bar touch
     * starts the timer again.
     */
    public void removeDisplayTimeout() {
        _hideMenuBarHandler.removeMessages(HIDE_BAR);
    }

    /**
     * Asked when the hide timer fires; returning false keeps the menu and browse bars up for
     * another delay.
     */
    public interface Hideable {
        boolean isHideable();
    }

}
