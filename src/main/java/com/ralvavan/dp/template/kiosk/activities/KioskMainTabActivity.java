/*
 * Hosts the kiosk's store, library and web sections in one activity whose action bar tabs each
 * relaunch the activity with the chosen section id rather than swapping fragments in place.
 * buildActionBar creates the tabs; initialization then reads the intent or restored state, selects
 * the matching tab, builds one component layout with its controller and applies the display mode.
 * The inherited _currentTabID is the shared state: startActivity ignores a request for the section
 * already shown, which stops the programmatic tab selections from relaunching in a loop. Lifecycle
 * callbacks are forwarded to the current component controller, and the display mode is persisted
 * through SettingsManager.
 */
package com.ralvavan.dp.template.kiosk.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.ralvavan.AFDebugTools.Log;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.template.kiosk.KioskApplication;
import com.ralvavan.dp.template.kiosk.KioskApplicationUtils;
import com.ralvavan.dp.template.kiosk.KioskConstants;
import com.ralvavan.dp.template.kiosk.component.IComponentController;
import com.ralvavan.dp.template.kiosk.component.issues.IssuesController;
import com.ralvavan.dp.template.kiosk.component.issues.IssuesLayout;
import com.ralvavan.dp.template.kiosk.component.webview.WebViewController;
import com.ralvavan.dp.template.kiosk.component.webview.WebViewLayout;
import com.ralvavan.dp.template.kiosk.dal.KioskController;
import com.ralvavan.dp.template.kiosk.dal.SettingsManager;
import com.ralvavan.dp.template.kiosk.ui.ListIssueViewSwitcher;
import com.ralvavan.dp.template.kiosk.widget.DisplayModeButton;
import com.ralvavan.dp.template.kiosk.widget.actionbar.ActionBarSettings;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.DialogUtils;
import com.ruizimag.ruizi2013.R;

/**
 * {@link KioskBaseActivity} that can contain all the application tabs View layouts used <br>
 * -Store Issues Layout <br>
 * -Library Issues Layout <br>
 * -Web View Layout
 * 
 */
public class KioskMainTabActivity extends KioskBaseActivity implements IssuesController.IssueActionListener, KioskController.KioskDialogListener, DisplayModeButton.DisplayModeListener,
        ActionBar.TabListener {
    /**
     * Extra for the KioskTabActivity intent, to specify the TAB to display.<br>
     * default TAB is the store TAB
     */
    public static final String EXTRA_TAB_ID = "extra_tab";
    /**
     * Display mode to apply on launch; readIntent treats a missing or non-positive value as a
     * request to use the saved default mode.
     */
    public static final String EXTRA_DEFAULT_DISPLAYMODE = "extra_displayMode";
    public static final String EXTRA_ISSUE_ID = "extra_issueId";
    /**
     * Sentinel: when a tab title resource equals this string, buildActionBar falls back to the
     * built-in store or library label.
     */
    private static final String DEFAULT_TAB_TITLE = "default_title";
    /**
     * Display mode that configDisplayMode applies; set by readIntent or onRestoreInstanceState
     * before each content build.
     */
    private int _extraDisplayMode;

    /**
     * A tab stays null when ActionBarSettings disables it, so every select() call on these fields
     * checks for null first.
     */
    private ActionBar.Tab _actionBarTabStore;
    private ActionBar.Tab _actionBarTabLibrary;
    private ActionBar.Tab _actionBarTabWeb;

    private DisplayModeButton _displayModeButtonFromActionBar;
    private DisplayModeButton _displayModeButtonFromIssuesLayout;
    /**
     * Layout currently set as the content view; replaced on every buildContentTab call.
     */
    private ViewGroup _componentLayout;
    /**
     * Controller of the current layout; lifecycle callbacks reach it only once buildContentTab has
     * assigned it.
     */
    private IComponentController _componentController;

    public static final int REQUEST_CODE_PLAYER = 77;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The activity fields are set before buildActionBar, because adding the first tab can fire
        // onTabSelected, and startActivity compares the tab tag against _currentTabID; with
        // SECTION_ID_STORE already set, the store tab's own selection is ignored instead of
        // relaunching this activity.
        super.onCreate(savedInstanceState);
        // default TAB is the store TAB
        _currentTabID = SECTION_ID_STORE;
        // Grid is only the starting value; readIntent replaces it with the intent extra or the
        // saved default.
        _extraDisplayMode = ListIssueViewSwitcher.DISPLAY_MODE_GRID;
        // Only buildContentTab assigns this button, taking it from a store or library issues
        // layout.
        _displayModeButtonFromIssuesLayout = null;

        buildActionBar();

        // On recreation onRestoreInstanceState runs initialization with the saved tab and mode
        // instead, so running it here as well would build the content twice.
        if (savedInstanceState == null)
            initialization(getIntent());
    }

    /**
     * Will create an actionBar with options specified in <code>ActionBarSettings</code> file
     */
    public void buildActionBar()
    {
        // custom actionBar
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayUseLogoEnabled(true);
        getSupportActionBar().setLogo(R.drawable.afdptek_actionbar_logo);

        // Creating Tabs
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        _actionBarTabStore = null;
        _actionBarTabLibrary = null;
        _actionBarTabWeb = null;

        // Create a store tab, always enabled
        _actionBarTabStore = getSupportActionBar().newTab();
        // A title resource left at the sentinel value means no custom title was configured, so the
        // library's own store string is used.
        if (getResources().getString(R.string.afdptek_public_store_tab_title).equals(DEFAULT_TAB_TITLE))
            _actionBarTabStore.setText(com.ralvavan.stats.R.string.store);
        else
            _actionBarTabStore.setText(R.string.afdptek_public_store_tab_title);
        // Tab icons appear only when enabled in ActionBarSettings and the device is not classed as
        // a phone.
        if (ActionBarSettings.getInstance().isTabIconEnabled() && DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.PHONE)
            _actionBarTabStore.setIcon(createTabDrawableIcon(R.drawable.afdptek_actionbar_ic_store_selector));
        // The tag carries the section id that onTabSelected passes to startActivity; the
        // SECTION_ID_* tags must stay in step with the cases there and in buildContentTab.
        _actionBarTabStore.setTag(SECTION_ID_STORE);
        _actionBarTabStore.setTabListener(this);
        getSupportActionBar().addTab(_actionBarTabStore);

        // Create a library tab if enabled
        if (ActionBarSettings.getInstance().isLibTabEnabled())
        {
            _actionBarTabLibrary = getSupportActionBar().newTab();
            if (getResources().getString(R.string.afdptek_public_lib_tab_title).equals(DEFAULT_TAB_TITLE))
                _actionBarTabLibrary.setText(com.ralvavan.stats.R.string.library);
            else
                _actionBarTabLibrary.setText(R.string.afdptek_public_lib_tab_title);
            if (ActionBarSettings.getInstance().isTabIconEnabled() && DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.PHONE)
                _actionBarTabLibrary.setIcon(createTabDrawableIcon(R.drawable.afdptek_actionbar_ic_library_selector));
            _actionBarTabLibrary.setTag(SECTION_ID_LIBRARY);
            _actionBarTabLibrary.setTabListener(this);
            getSupportActionBar().addTab(_actionBarTabLibrary);
        }

        // Create a web tab if enabled
        if (ActionBarSettings.getInstance().isWebTabEnabled())
        {
            _actionBarTabWeb = getSupportActionBar().newTab();
            _actionBarTabWeb.setText(R.string.afdptek_public_web_tab_title);
            if (ActionBarSettings.getInstance().isTabIconEnabled() && DeviceUtils.getDeviceType(this) != DeviceUtils.DeviceType.PHONE)
                _actionBarTabWeb.setIcon(createTabDrawableIcon(R.drawable.afdptek_actionbar_ic_website_selector));
            _actionBarTabWeb.setTag(SECTION_ID_WEB);
            _actionBarTabWeb.setTabListener(this);
            getSupportActionBar().addTab(_actionBarTabWeb);
        }

        // Requests a rebuild of the options menu so onCreateOptionsMenu adds the subscription and
        // account items according to the current settings.
        invalidateOptionsMenu();
    }

    /**
     * Adds the subscription and account menu items when enabled
     * 
     * @param menu
     *            |The menu to fill
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if (ActionBarSettings.getInstance().isSubscriptionMenuEnabled())
        {
            // The item ids double as section ids in onOptionsItemSelected and
            // startActivity(int).
            menu.add(0, SECTION_ID_SUBSCRIPTION, 0, R.string.afdptek_menu_item_subscription)
                    .setIcon(createDrawableIcon(R.drawable.afdptek_actionbar_ic_subscribe_selector))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (ActionBarSettings.getInstance().isAccountMenuEnabled())
        {

            menu.add(0, SECTION_ID_ACCOUNT, 1, R.string.afdptek_menu_item_account)
                    .setIcon(createDrawableIcon(R.drawable.afdptek_actionbar_ic_account_selector))
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    private Drawable createTabDrawableIcon(int iconRes)
    {
        // getDimension returns pixels as a float; the cast truncates it, so 7.5 becomes 7.
        int padding = (int) getResources().getDimension(R.dimen.afdptek_actionbar_tab_item_padding);
        // Insets are left 0, top padding, right twice the padding, bottom padding; with a padding
        // of 4 px the icon gets 0, 4, 8 and 4, leaving extra space on its right side.
        InsetDrawable drawable = new InsetDrawable(getResources().getDrawable(iconRes), 0,
                padding, padding * 2, padding);
        // MULTIPLY tints the icon: white pixels take the filter colour and black pixels stay
        // black.
        if (ActionBarSettings.getInstance().isIconColorFilterEnabled())
            drawable.setColorFilter(ActionBarSettings.getInstance().getIconColorFilter(), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    private Drawable createDrawableIcon(int iconRes)
    {
        int padding = (int) getResources().getDimension(R.dimen.afdptek_actionbar_tab_item_padding);
        // Unlike the tab icons, menu icons get the same inset on all four sides.
        Drawable drawable = new InsetDrawable(getResources().getDrawable(iconRes), padding, padding, padding,
                padding);
        if (ActionBarSettings.getInstance().isIconColorFilterEnabled())
            drawable.setColorFilter(ActionBarSettings.getInstance().getIconColorFilter(), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /**
     * Will launch the appropriate activity or dialog for the given section. To use when launching an in-app activity.
     * 
     * @param sectionID
     *            : an int id representing each section
     */
    public void startActivity(int sectionID)
    {
        if (sectionID == _currentTabID)
            // If the activity displayed is already this activity, just return.
            return;

        Intent i = null;

        // The three tab sections relaunch this activity with CLEAR_TOP and pass the section id in
        // EXTRA_TAB_ID, so the new section is built by initialization; the account and
        // subscription ids open dialogs instead.
        switch (sectionID)
        {
            case SECTION_ID_STORE: // STORE TAB
                i = new Intent(this, KioskMainTabActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(EXTRA_TAB_ID, sectionID);
                break;
            case SECTION_ID_LIBRARY: // LIBRARY TAB
                i = new Intent(this, KioskMainTabActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(EXTRA_TAB_ID, sectionID);
                // The library always opens in grid display mode, whatever mode the store last used.
                i.putExtra(EXTRA_DEFAULT_DISPLAYMODE, ListIssueViewSwitcher.DISPLAY_MODE_GRID);
                break;
            case SECTION_ID_WEB: // WEB TAB
                i = new Intent(this, KioskMainTabActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra(EXTRA_TAB_ID, sectionID);
                break;
            // Returning here means the account dialog opens without an intent being started and
            // without the warning below.
            case SECTION_ID_ACCOUNT: // AccountPage
                openAccountDialog();
                return;
            case SECTION_ID_SUBSCRIPTION: // SubscribePage
                openSubscribeDialog();
                break;
            default:
                break;
        }

        // Only the three tab sections produce an intent; any other id reaches the warning branch.
        if (i != null)
        {
            startActivity(i);
            // The fade replaces the default window animation, so a tab switch looks like a content
            // change rather than a new screen.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        else
        {
            Log.w("KioskActivity", " switching to unknown TAB : id = " + sectionID);
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // The controller is null until buildContentTab has run, so this check covers a start
        // before any content exists.
        if (_componentController != null)
            _componentController.onStart();
    }

    /**
     * Reads the intent and builds the content of the selected tab.
     * 
     * @param intent
     */
    public void initialization(Intent intent)
    {
        readIntent(intent);
        // select() fires onTabSelected, which calls startActivity with this same id; because
        // _currentTabID already matches, it returns without relaunching. A section whose tab is
        // disabled gets no selection but still has its content built below.
        if (_currentTabID == SECTION_ID_STORE && _actionBarTabStore != null)
            _actionBarTabStore.select();
        else if (_currentTabID == SECTION_ID_LIBRARY && _actionBarTabLibrary != null)
            _actionBarTabLibrary.select();
        else if (_currentTabID == SECTION_ID_WEB && _actionBarTabWeb != null)
            _actionBarTabWeb.select();
        // Content is built after readIntent so the section and mode are known, and
        // configDisplayMode runs after it because it needs the display mode button from the new
        // issues layout.
        buildContentTab();
        configDisplayMode();
        // Hands this activity to the shared KioskController as its current context after each
        // rebuild.
        KioskController.getInstance(this).updateContext(this);
    }

    private void buildContentTab()
    {
        // An id matching no case, such as the 0 that getInt returns for a missing extra, falls
        // through to default and builds the store.
        switch (_currentTabID)
        {
            case SECTION_ID_LIBRARY: // LIBRARY TAB
                IssuesLayout issuesLayout = new IssuesLayout(this, KioskController.getInstance(this));
                issuesLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                // The library's empty message tells the user to buy issues in the store tab.
                issuesLayout.setEmptyMessage(getString(com.ralvavan.stats.R.string.use_the_store_tab_to_purchase_issues__they_will_then_appear_in_your_library_));
                IssuesController issueController = new IssuesController(issuesLayout);
                issueController.initialize(IssuesController.SectionType.LIBRARY, this, this);

                _displayModeButtonFromIssuesLayout = issuesLayout.getDisplayModeButton();
                _componentLayout = issuesLayout;
                _componentController = issueController;
                break;
            // This case leaves _displayModeButtonFromIssuesLayout unchanged; configDisplayMode
            // hides whatever button it holds because the web tab is not the store.
            case SECTION_ID_WEB: // WEB TAB
                WebViewLayout webViewLayout = new WebViewLayout(this);
                webViewLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                WebViewController webViewController = new WebViewController(webViewLayout);
                webViewController.initialize();

                _componentLayout = webViewLayout;
                _componentController = webViewController;
                break;
            case SECTION_ID_STORE: // STORE TAB
            default:
                IssuesLayout issuesStoreLayout = new IssuesLayout(this, KioskController.getInstance(this));
                issuesStoreLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                issuesStoreLayout.setEmptyMessage(getString(R.string.afdptek_issues_empty));
                IssuesController issueStoreController = new IssuesController(issuesStoreLayout);
                issueStoreController.initialize(IssuesController.SectionType.STORE, this, this);

                _displayModeButtonFromIssuesLayout = issuesStoreLayout.getDisplayModeButton();
                _componentLayout = issuesStoreLayout;
                _componentController = issueStoreController;
                break;
        }

        // Replaces the whole content view, so the previous section's layout is dropped on every
        // switch.
        setContentView(_componentLayout);
    }

    private void configDisplayMode()
    {
        if (_displayModeButtonFromActionBar != null)
        {
            _displayModeButtonFromActionBar.setDisplayModeListener(this);
            // The buttons are shown only on the store tab; the library still receives a mode
            // through onDisplayModeActivated, which is grid when it was opened through
            // startActivity.
            if (_currentTabID != SECTION_ID_STORE)
                _displayModeButtonFromActionBar.setVisibility(View.GONE);
            else
                _displayModeButtonFromActionBar.setVisibility(View.VISIBLE);
        }
        if (_displayModeButtonFromIssuesLayout != null)
        {
            _displayModeButtonFromIssuesLayout.setDisplayModeListener(this);
            if (_currentTabID != SECTION_ID_STORE)
                _displayModeButtonFromIssuesLayout.setVisibility(View.GONE);
            else
                _displayModeButtonFromIssuesLayout.setVisibility(View.VISIBLE);
        }

        // Applying the mode also persists it, syncs both buttons and switches an issues controller
        // to it.
        onDisplayModeActivated(_extraDisplayMode);
    }

    /**
     * Rebuilds the content from the new intent
     * 
     * @param intent
     *            |Intent
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        // An intent delivered to this existing instance rebuilds the tab, content and display mode
        // from its extras.
        super.onNewIntent(intent);
        initialization(intent);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (_componentController != null)
            _componentController.onResume();
    }

    @Override
    protected void onPause()
    {
        // The controller is paused before super.onPause, the reverse of the order used in
        // onResume.
        if (_componentController != null)
            _componentController.onPause();

        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Save user settings in the local storage
        SettingsManager.getInstance(this).save(this);

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // screen orientation changed
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Saved under the same keys as the intent extras so onRestoreInstanceState can feed them
        // back through readIntent.
        outState.putInt(EXTRA_TAB_ID, _currentTabID);
        // Takes the mode from SettingsManager, which onDisplayModeActivated keeps current, rather
        // than from _extraDisplayMode.
        outState.putInt(EXTRA_DEFAULT_DISPLAYMODE, SettingsManager.getInstance(this).getDefaultDisplayMode());
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        // getInt returns 0 for a missing key; the default case below and buildContentTab both
        // treat an unmatched id as the store.
        _currentTabID = savedInstanceState.getInt(EXTRA_TAB_ID);
        _extraDisplayMode = savedInstanceState.getInt(EXTRA_DEFAULT_DISPLAYMODE);

        // _currentTabID is already set, so each select() here reaches startActivity with the same
        // id and returns without relaunching.
        switch (_currentTabID)
        {
            case SECTION_ID_STORE:
                if (_actionBarTabStore != null)
                    _actionBarTabStore.select();
                break;
            case SECTION_ID_LIBRARY:
                if (_actionBarTabLibrary != null)
                    _actionBarTabLibrary.select();
                break;
            case SECTION_ID_WEB:
                if (_actionBarTabWeb != null)
                    _actionBarTabWeb.select();
                break;
            default:
                if (_actionBarTabStore != null)
                    _actionBarTabStore.select();
                break;
        }

        // Init all views from saved data
        Intent i = new Intent();
        // This synthetic intent always has extras, so readIntent takes its first branch and checks
        // library availability again.
        i.putExtra(EXTRA_TAB_ID, _currentTabID);
        i.putExtra(EXTRA_DEFAULT_DISPLAYMODE, _extraDisplayMode);
        initialization(i);
    }

    /**
     * Read the intent passed to the activity when it is loaded, to retrieve the intent data and act consequently
     * 
     * @param intent
     */
    private void readIntent(Intent intent)
    {
        // Retrieve the section to display
        if (intent != null && intent.getExtras() != null)
        {
            _currentTabID = intent.getExtras().getInt(EXTRA_TAB_ID);

            // Library availability comes from a string resource that must be exactly "true",
            // independent of ActionBarSettings.isLibTabEnabled; an intent for the library while
            // the resource is "false" shows the store.
            boolean libTabEnable = getResources().getString(R.string.afdptek_public_lib_tab_enable).equals("true");
            if (_currentTabID == SECTION_ID_LIBRARY && !libTabEnable)
                _currentTabID = SECTION_ID_STORE;

            // Store and web relaunch intents carry no display mode, so getInt returns 0 and the
            // saved default is kept; library intents carry grid.
            int displayMode = intent.getExtras().getInt(EXTRA_DEFAULT_DISPLAYMODE);
            if (displayMode <= 0)
            {
                // Use the display mode from saved settings
                displayMode = SettingsManager.getInstance(this).getDefaultDisplayMode();
            }

            _extraDisplayMode = displayMode;
            // Persisted at once so a later save of instance state or a launch without the extra
            // reuses this mode.
            SettingsManager.getInstance(this).setDefaultDisplayMode(_extraDisplayMode);
        }
        else
        {
            // Without extras the tab id keeps its current value, which is the store when coming
            // straight from onCreate.
            _extraDisplayMode = SettingsManager.getInstance(this).getDefaultDisplayMode();
        }

    }

    /**
     * Start the reader for the given issue
     * 
     * @param issue
     */
    @Override
    public void onStartReader(Issue issue)
    {
        // The issue id keys both the local file path and the stored hash passed to the reader.
        String issueId = issue.getId();

        // File path
        String zaveIssuePath = KioskConstants.buildIssueFilePath((KioskApplication) getApplicationContext(), issueId);
        String hash = SettingsManager.getIssueHash(this, issueId);

        // The reader intent is built from the issue's file path, its stored hash and its id, and
        // started directly rather than through startActivity(int).
        Intent i = KioskApplicationUtils.getReaderIntent(this, zaveIssuePath, hash, issueId);
        startActivity(i);
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content,
            DialogUtils.SimpleQuestionListener dialogListener)
    {
        // Shows a yes/no question dialog with the labels taken from resources; the caller's
        // listener receives the answer.
        DialogUtils.showSimpleQuestionDial(this, resourceIconID, title, content,
                getString(R.string.afdptek_dialog_yes), getString(R.string.afdptek_dialog_no),
                dialogListener);
    }

    @Override
    public void onDisplayModeActivated(int modeID)
    {
        // Persisting first means onSaveInstanceState and later launches without a display mode
        // extra reuse this choice.
        SettingsManager.getInstance(this).setDefaultDisplayMode(modeID);

        if (_displayModeButtonFromActionBar != null)
            _displayModeButtonFromActionBar.setSelectedDisplayMode(modeID);

        if (_displayModeButtonFromIssuesLayout != null)
            _displayModeButtonFromIssuesLayout.setSelectedDisplayMode(modeID);

        // The web controller has no display mode, so only an issues controller is switched.
        if (_componentController instanceof IssuesController)
            ((IssuesController) _componentController).changeToDisplayMode(modeID);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // true marks the account and subscription items as handled; any other item, such as home,
        // goes to the superclass.
        boolean result = true;
        switch (item.getItemId())
        {
            case SECTION_ID_ACCOUNT: // account menu item
                startActivity(SECTION_ID_ACCOUNT);
                break;
            case SECTION_ID_SUBSCRIPTION: // subscription menu item
                startActivity(SECTION_ID_SUBSCRIPTION);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;

        }

        return result;
    }

    /**
     * Nothing is needed on unselection because selecting another tab relaunches the activity.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
    {
        // The tag is the section id stored in buildActionBar; the casts unbox it for
        // startActivity, which relaunches this activity unless the tab is already current.
        startActivity((int) (Integer) tab.getTag());
    }

    /**
     * Reselecting the current tab does nothing, since its content is already shown.
     */
    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
    {
    }
}
