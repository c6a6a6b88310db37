/*
 * Hosts the app's main screen: a left navigation drawer and a central content area, each showing
 * one configured component at a time. A drawer pick or a login result goes through
 * handleQPComponentMenuSelect, which shows a fragment, a login warning, or a separate activity for
 * the component. The current and previous component fields are shared by every path: they are
 * swapped on selection, restored on rotation, and used as fallbacks when launching fails or Back
 * is pressed. Between onStart and onStop the activity listens for an app XML update broadcast and
 * the event bus; a flagged update is applied at the next onStart by reparsing globals and
 * redrawing.
 */
package com.dralatix.conference.start;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityfeed.QPActivityFeedComponent;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.logon.view.LoginForComponentWarningFragment;
import com.dralatix.conference.settings.QPSettingsComponent;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.conference.start.event.MainDrawerComponentSelectedEvent;
import com.dralatix.conference.start.event.MainDrawerStatusEvent;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;

import java.util.HashSet;
import java.util.Set;

public class MainDrawerActivity extends QMActionBarFragmentActivity implements LoginForComponentWarningFragment.LoginPromptFragmentListener, MainEventComponentListingFragment.MainEventComponentListingListener {
    /**
     * Request code used by every login launch; onActivityResult uses it to tell a finished login
     * apart from other results.
     */
    public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;

    private DrawerLayout mDrawerLayout;

    private View mContentView;
    private View mLeftDrawer;

    private ActionBarDrawerToggle mDrawerToggle;

    private QPWebViewBundleBuilder mWebViewBundleBuilder;

    /**
     * Component whose content is in the main area, or null when the main background image is
     * shown. The previous one is the fallback when a component opens as its own activity or the
     * user returns from a login warning.
     */
    private QPComponent mComponentShowingCurrent = null;
    private QPComponent mComponentShowingPrevious = null;
    /**
     * Set when a drawer pick is waiting for the drawer to finish closing; onDrawerClosed clears it
     * and shows the new component then.
     */
    private boolean isRequestChangeToFragments = false;

    /**
     * True while the default main background image is set, so the next fragment shown first calls
     * setBackground() to replace it.
     */
    private boolean isBackgroundSetToMainDefault = false;

    /**
     * Non-null exactly while the update receiver is registered; it holds the sticky intent from
     * registration or an empty Intent, so onStart and onStop can pair register and unregister
     * calls.
     */
    protected Intent mAppXMLDownloadRegisteredReceiverIntent;
    protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
    private IntentFilter mAppXMLUpdateFilter;
    /**
     * Set by the broadcast receiver; the refresh itself waits until the next onStart.
     */
    private boolean mShouldRefreshAppXML = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_drawer);

        // getBoolean returns false when the extra is absent, so the update service is started
        // unless the launcher passed true.
        if (!getIntent().getExtras().getBoolean("activityArgument")) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }

        // Components are saved by name and looked up again by name; a name no longer in the map
        // yields null, and the default component is then used.
        if (savedInstanceState != null) {
            //  Here we are picking out the last component from the saved instance, that way on rotate
            //  we can skip the default component, and reset the last one that was selected.
            String currentComponentName = savedInstanceState.getString("mainEventCurrentComponentShowingName");
            if (!TextUtils.isEmpty(currentComponentName)) {
                mComponentShowingCurrent = qpQuickEvent.getQPComponentsByName().get(currentComponentName);
            }

            //  Here we do the same as mComponentShowingCurrent save instance conditional
            String previousComponentName = savedInstanceState.getString("mainEventPreviousComponentShowingName");
            if (!TextUtils.isEmpty(previousComponentName)) {
                mComponentShowingPrevious = qpQuickEvent.getQPComponentsByName().get(previousComponentName);
            }

            isBackgroundSetToMainDefault = savedInstanceState.getBoolean("mainEventIsBackgroundSetForMainDefault", false);
        }

        if (mComponentShowingCurrent == null) {
            // Runs on a first launch and when the saved current name no longer resolves.
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        }

        setupActivity();

        // Must run before onStart, which registers the receiver and filter built here.
        setupBackgroundUpdates();

        bindContents();
        styleViews();
    }

    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        // Requests the action bar determinate progress bar from the base activity.
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restoration lets the drawer indicator match the drawer's restored open or
        // closed state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A reparse is triggered by an XML update broadcast received while started, or by a locale
        // change recorded in shared preferences by other code.
        if (mShouldRefreshAppXML || mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent.getQPContext(), "applicationHasChangedLocale", false)) {
            //  App.xml has been updated or the locale has changed, so the app needs to reparse the globals
            QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(this, qpQuickEvent.getQPContext());
            globalsXMLParser.start(this);
            // Both triggers are cleared right after the reparse so the next onStart does not
            // repeat it.
            mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent.getQPContext(), "applicationHasChangedLocale", false);
            mShouldRefreshAppXML = false;
            //  Now redraw all of the components
            bindDrawerMenu();
            // The drawer and current component are rebuilt from the newly parsed data, falling
            // back to the background when nothing is selected.
            if (mComponentShowingCurrent != null) {
                handleQPComponentMenuSelect(mComponentShowingCurrent);
            } else {
                showMainBackground();
            }
            updateTitle();
        }

        if (mAppXMLDownloadRegisteredReceiverIntent == null) {
            Intent stickyIntent = registerReceiver(mAppXMLDownloadBroadcastReceiver, mAppXMLUpdateFilter);
            // Some Intent is stored even when there is no sticky broadcast, because a non-null
            // value is what marks the receiver as registered.
            mAppXMLDownloadRegisteredReceiverIntent = stickyIntent != null ? stickyIntent : new Intent();
        }

        // Restarts the update service whenever the update reminder reports it is not running.
        if (!BackgroundDatabaseUpdateReminder.getInstance(null, qpQuickEvent).isRunning()) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }


        // Paired with the unregister call in onStop.
        QPEventBus.getInstance().register(this);
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        mDrawerLayout = (DrawerLayout) findViewById(R.id.layout);
        mLeftDrawer = findViewById(R.id.leftDrawerContent);
        mContentView = findViewById(R.id.content);

        ActionBar ab = getSupportActionBar();

        if (ab != null && ab.isShowing()) {
            // Home-as-up is what makes the drawer indicator tappable; it reaches
            // onOptionsItemSelected as android.R.id.home.
            ab.setDisplayHomeAsUpEnabled(true);
        }

    }

    private void setupBackgroundUpdates() {
        // Setup a filter to receive the app xml update broadcast
        mAppXMLUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.xmlUpdated");

        // Only sets a flag, because redrawing from inside the broadcast would happen at an
        // arbitrary point; onStart applies it.
        mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.dralatix.quickstart.database.xmlUpdated")) {
                    mShouldRefreshAppXML = true;
                }
            }
        };
    }

    @Override
    protected void bindContents() {
        bindDrawerMenu();
        if (mComponentShowingCurrent != null) {
            // Shows the component and also posts the selection event so the drawer can mark it.
            selectComponentFromMainContentArea(mComponentShowingCurrent);
        } else {
            showMainBackground();
        }
    }

    @Override
    protected void styleViews() {

    }

    /**
     * Rebuilds both the drawer fragment and the toggle; onStart calls it again after a reparse,
     * which replaces the earlier toggle as drawer listener.
     */
    private void bindDrawerMenu() {

        //Create a new MainEventDrawerContainerFragment
        MainEventDrawerContainerFragment drawerContainerFrag =
                MainEventDrawerContainerFragment.newInstance(HOME_SCREEN_CONTAINER_POSITION_TYPE.left);
        getSupportFragmentManager().beginTransaction().replace(R.id.leftDrawerContent, drawerContainerFrag).commit();

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.BUTTON_OK, R.string.BUTTON_CANCEL) {
            @Override
            public void onDrawerClosed(View view) {
                // A pending drawer pick is shown only once the close animation ends, so the
                // content swap does not run during the slide.
                if (isRequestChangeToFragments) {
                    isRequestChangeToFragments = false;
                    handleQPComponentMenuSelect(mComponentShowingCurrent);
                } else {
                    updateTitle();
                }
                supportInvalidateOptionsMenu();
                // Posts true when the drawer closes and false when it opens, so subscribers can
                // track the drawer state.
                QPEventBus.getInstance().post(new MainDrawerStatusEvent(true));
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                if(drawerView!=null){
                    dismissKeyboard(drawerView);
                }

                // Invalidating makes onCreateOptionsMenu and onPrepareOptionsMenu run again, which
                // switch to the drawer's menu while it is open.
                supportInvalidateOptionsMenu();
                setTitle("", styleSheet);
                QPEventBus.getInstance().post(new MainDrawerStatusEvent(false));
                // Hides the activity feed's custom action bar view while the drawer covers the
                // content.
                handleActionBarCustomView(true);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    private void dismissKeyboard(View drawerView){
        if(drawerView!=null && drawerView.getContext()!=null) {
            //drawerView can be any layout as long as the windowToken is connected to the keyboard
            InputMethodManager imm =
                    (InputMethodManager)drawerView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            // Hiding uses the drawer's window token, so a keyboard opened from the content closes
            // as the drawer slides in.
            imm.hideSoftInputFromWindow(drawerView.getWindowToken(), 0);
        }
    }

    private void updateTitle() {
        if (mComponentShowingCurrent != null) {
            // The custom view handling is reset here because the drawer is closed whenever a
            // component title is shown.
            setTitle(mComponentShowingCurrent.getTitle(), styleSheet);
            handleActionBarCustomView(false);
        } else {
            setTitle(getQPQuickEvent().getAppShortName(), styleSheet);
        }
    }

    private void handleActionBarCustomView(boolean isDrawerOpen) {
        ActionBar ab = getSupportActionBar();
        View customView = ab.getCustomView();
        if (customView != null) {
            // The action bar custom view is shown only for the activity feed component, and then
            // without a title; for any other component it is disabled and hidden.
            if (QPActivityFeedComponent.getComponentName().equals(mComponentShowingCurrent.getName())) {
                ab.setDisplayShowCustomEnabled(true);
                customView.setVisibility(isDrawerOpen ? View.GONE : View.VISIBLE);
                setTitle("", styleSheet);
            } else {
                ab.setDisplayShowCustomEnabled(false);
                customView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onComponentListingItemClicked(Object obj, int position) {
        // The listing may report either a DrawerItem wrapping a component or a bare component; any
        // other object, or a DrawerItem with no component, is ignored.
        if (obj instanceof DrawerItem) {
            DrawerItem drawerItem = (DrawerItem) obj;
            QPComponent qpComp = drawerItem.getQPComponent();
            if (qpComp != null) {
                onComponentLoadFromDrawer(qpComp);
            }
        } else if (obj instanceof QPComponent) {
            QPComponent qpComp = (QPComponent) obj;
            onComponentLoadFromDrawer(qpComp);
        }
    }

    @Override
    public QPComponent getCurrentActiveComponent() {
        // Lets the listing fragment ask which component is showing, for example to highlight it.
        return mComponentShowingCurrent;
    }

    private void onComponentLoadFromDrawer(QPComponent qpComponent) {
        reportAnalyticsWithName(QPStartComponent.getComponentName(), "success:primary", qpComponent.getName());
        // The already-showing shortcut applies only once a previous component exists; with no
        // previous one, picking the current component reloads it fully.
        if (mComponentShowingPrevious != null && mComponentShowingCurrent.getComponentId().equals(qpComponent.getComponentId())) {
            //  The selected component is already showing, so just close the drawer
            mDrawerLayout.closeDrawers();
        } else {
            // Current moves to previous first, so a component that opens as its own activity can
            // put the old one back.
            mComponentShowingPrevious = mComponentShowingCurrent;
            mComponentShowingCurrent = qpComponent;
            isRequestChangeToFragments = true;
            QMFragment compFrag = qpComponent.getMainFragment(null);
            if (compFrag != null) {
                // The old content is removed before the drawer closes only when the new component
                // has a fragment; an activity-based component leaves the old content in place.
                fadeCurrentFragment();
            }
            // With the drawer open, the display waits for onDrawerClosed, which sees
            // isRequestChangeToFragments; otherwise it happens at once.
            if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawers();
            } else {
                handleQPComponentMenuSelect(qpComponent);
            }
        }
    }

    private void fadeCurrentFragment() {
        // The lookup is done twice; both calls return the same fragment because nothing changes
        // between them.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            getSupportFragmentManager().beginTransaction().remove(getSupportFragmentManager().findFragmentById(R.id.content)).commit();
        }
    }

    //  This is meant to bind the comp that is being shown to the look and update the menu listing.
    private void selectComponentFromMainContentArea(QPComponent comp) {
        handleQPComponentMenuSelect(comp);
        // Posts the component id so the drawer listing can update its selection to match.
        QPEventBus.getInstance().post(new MainDrawerComponentSelectedEvent(comp.getComponentId()));
    }

    /**
     * Central display routine used by drawer picks, rotation, login results and Back. It chooses
     * among a login warning fragment, an in-place fragment, or a separate activity.
     */
    private void handleQPComponentMenuSelect(QPComponent comp) {
        updateTitle();
        if (comp.isLoginRequired()) {
            // The first time a login-required component is picked, the warning is shown and the
            // login screen is also opened; after that flag is set, later picks show only the
            // warning.
            if (QPUserManagerCore.sharedUserManager().getUserHasSeenComponentLoginWarningOnMainMenu()) {
                showLoginWarningForComponent(comp);
            } else {
                qpQuickEvent.getQPUserManager().setUserHasSeenComponentLoginWarningOnMainMenu(true, "");
                showLoginWarningForComponent(comp);
                Bundle bundle = new Bundle();
                bundle.putString("component_id", comp.getComponentId());
                // The result comes back to onActivityResult under
                // INTENT_INITIAL_LOGIN_REQUEST_CODE with the component id added by performLogin.
                performLogin(comp, bundle);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("component_index", comp.getPosition());
            bundle.putString("component_name", comp.getName());
            bundle.putString("component_id", comp.getComponentId());
            attachAppIdToBundle(bundle);
            QMFragment fragment = comp.getMainFragment(bundle);
            // A null fragment means the component has no in-place view and must open as its own
            // activity.
            if (fragment == null) {
                if (launchComponent(comp)) {
                    // After launching a separate activity, current is set back to previous so the
                    // drawer and content still describe what is behind it; with no previous,
                    // current becomes null.
                    mComponentShowingCurrent = mComponentShowingPrevious;
                    if (mComponentShowingPrevious != null) {
                        selectComponentFromMainContentArea(mComponentShowingPrevious);
                    }
                } else {
                    // Reached when launchComponent returns false, which happens only for a
                    // negative component position.
                    ActivityUtility.showShortToastMessage(MainDrawerActivity.this, "Currently unsupported");
                }
            } else {
                // Replaces the main background image set by showMainBackground before the fragment
                // appears.
                if (isBackgroundSetToMainDefault) {
                    isBackgroundSetToMainDefault = false;
                    setBackground();
                }
                try{
                    resetActionBarCustomView();
                    // Any exception from preparing or committing the transaction is only printed;
                    // the content area then keeps what it had.
                    getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, fragment).commit();
                    showFragmentContent();
                } catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Picks the main-position home screen container's component. With no container or a none-type
     * container the result is null; with a component-type container it is that component or, if it
     * resolves to null, the first visible one; any other container type gives the first visible
     * component.
     */
    private QPComponent getDefaultComponentToDisplayInMainContent() {
        QMHomeScreenContainer container = qpQuickEvent.getHomeScreenContainerByPosition(HOME_SCREEN_CONTAINER_POSITION_TYPE.main);
        QPComponent componentToLoad = null;
        if (container == null) {
            componentToLoad = null;
        } else if (container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.component)) {
            componentToLoad = container.getQPComponent(qpQuickEvent);
            if (componentToLoad == null) {
                componentToLoad = qpQuickEvent.getComponentFirstVisible();
            }
        } else if (container.getContainerType().equals(HOME_SCREEN_CONTAINER_TYPE.none)) {
            componentToLoad = null;
        } else {
            componentToLoad = qpQuickEvent.getComponentFirstVisible();
        }
        return componentToLoad;
    }

    @Override
    public void requestReturnToPreviousState() {
        //  The current component should reset to the previous one.
        returnToPreviousComponent();
    }

    /**
     * Fallback order: the previous component, then the default component, then the background
     * image.
     */
    private void returnToPreviousComponent() {
        //  We want to reset to the previous component
        mComponentShowingCurrent = mComponentShowingPrevious;
        if (mComponentShowingCurrent != null) {
            handleQPComponentMenuSelect(mComponentShowingCurrent);
        } else {
            mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
            if (mComponentShowingCurrent != null) {
                handleQPComponentMenuSelect(mComponentShowingCurrent);
            } else {
                showMainBackground();
            }
        }
    }

    /**
     * Empties the main area and shows the background image, preferring the "image_main_bg"
     * drawable over the bundled default.
     */
    private void showMainBackground() {
        setTitle(getQPQuickEvent().getAppShortName(), styleSheet);
        Fragment mainContentFrag = getSupportFragmentManager().findFragmentById(R.id.content);
        if (mainContentFrag != null) {
            getSupportFragmentManager().beginTransaction().remove(mainContentFrag).commit();
        }


        Drawable mainImageBackgroundDrawable = DrawableUtility.getDrawable(this, "image_main_bg", R.drawable.bg_views_default, getQPQuickEvent());

        setBackground(mainImageBackgroundDrawable);
        // Lets the next fragment shown know it must restore the normal background first.
        isBackgroundSetToMainDefault = true;
    }

    private void showFragmentContent() {
        TextUtility.setViewVisibility(mContentView, View.VISIBLE);
    }

    /**
     * Returns true both when an activity is started and when login is started instead; false only
     * when the component has a negative position. For example a position of -1 returns false and
     * the caller shows the unsupported toast.
     */
    private boolean launchComponent(QPComponent comp) {
        boolean success = true;
        int componentIndex;
        Bundle bundle;
        boolean launchComponent = false;

        // Launching needs either no login requirement or a logged-in user.
        if (comp.isLoginRequired() && qpQuickEvent.getQPUserManager().getUserLoggedIn()) {
            launchComponent = true;
        } else if (!comp.isLoginRequired()) {
            launchComponent = true;
        }

        bundle = new Bundle();
        bundle.putString("component_id", comp.getComponentId());
        if (!launchComponent) {

            // success stays true here, so the caller still restores the previous component while
            // the login screen is open.
            performLogin(comp, bundle);
        } else {
            componentIndex = comp.getPosition();
            if (componentIndex < 0) {
                success = false;
            } else {
                Intent intent = comp.getMainViewIntent(this);
                bundle.putInt("component_index", componentIndex);
                attachAppIdToBundle(bundle);

                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
        return success;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean resultIsHandled = false;
        // Cancelled or failed results skip all handling here and go straight to the base class.
        if (resultCode == RESULT_OK) {
            Bundle bundle = null;
            if (data != null) {
                bundle = data.getExtras();
            }


            switch (requestCode) {
                case INTENT_INITIAL_LOGIN_REQUEST_CODE:
                    if (bundle != null) {
                        // Only results carrying the login component key are claimed here; other
                        // login results fall through to the base class.
                        if (bundle.containsKey("loginComponentIdToLoginFor")) {
                            resultIsHandled = true;
                            //Here we check if the position is provided, and if so we process that, and
                            //reset the position correctly.
                            String homeScreenPositionType = bundle.getString(QMBundleKeys.MAIN_SCREEN_DRAWER_POSITION_TYPE);
                            if (!TextUtils.isEmpty(homeScreenPositionType)) {

                                // A drawer position in the result means login began from a drawer
                                // container, so only that container is refreshed instead of
                                // loading a component.
                                if (homeScreenPositionType.equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.left.name())) {
                                    // Posting to the main looper defers the refresh until after
                                    // result delivery finishes and the activity is resumed.
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            //  Refresh the content displayed in the left drawer
                                            Fragment frag = getSupportFragmentManager().findFragmentById(R.id.leftDrawerContent);
                                            if (frag instanceof QMFragment) {
                                                ((QMFragment) frag).refresh();
                                            }
                                        }
                                    });

                                } else if (homeScreenPositionType.equals(HOME_SCREEN_CONTAINER_POSITION_TYPE.right.name())) {
                                    Handler handler = new Handler(Looper.getMainLooper());
                                    // For the right position the posted runnable has an empty
                                    // body, so nothing is refreshed.
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                        }
                                    });
                                }
                            } else {
                                String componentId =  bundle.getString("loginComponentIdToLoginFor");

                                // Without a position, the component the user logged in for is
                                // looked up by id and displayed through the normal selection path.
                                final QPComponent comp = qpQuickEvent.getQPComponentsById().get(componentId);

                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        handleQPComponentMenuSelect(comp);
                                    }
                                });

                            }
                        }
                    }
                    break;
                default:

                    if(bundle != null) {
                        // Any other OK result is passed to observers with code 3, with its extras
                        // when present.
                        mObservable.notifyObservers(3, bundle);
                    } else {
                        mObservable.notifyObservers(3);
                    }
                    break;

            }


        }
        // Results claimed above are not passed to the base class.
        if (!resultIsHandled) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /**
     * True when the main area shows the default component, compared by id; when there is no
     * default, true only when no component is showing.
     */
    private boolean isMainContentFragentTheDefaultFragment() {
        QPComponent defaultComponent = getDefaultComponentToDisplayInMainContent();
        if (defaultComponent != null) {
            return mComponentShowingCurrent != null && mComponentShowingCurrent.getComponentId().equals(defaultComponent.getComponentId());
        }
        return (mComponentShowingCurrent == null);
    }

    private void resetToDefaultFragment() {
        mComponentShowingCurrent = getDefaultComponentToDisplayInMainContent();
        // Clearing previous means a later Back from the default no longer has an older component
        // to return to.
        mComponentShowingPrevious = null;
        if (mComponentShowingCurrent == null) {
            showMainBackground();
        } else {
            selectComponentFromMainContentArea(mComponentShowingCurrent);
            supportInvalidateOptionsMenu();
        }
    }

    /**
     * Back order: close the open drawer, else go to the default component, else leave the screen.
     */
    private void onBackAction() {
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            mDrawerLayout.closeDrawer(mLeftDrawer);
        } else if (isMainContentFragentTheDefaultFragment()) {
            // In snap container mode the event is torn down and the activity finished; otherwise
            // the task is only sent to the background, keeping this activity alive.
            if(QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled()) {
                requestCancelToDataUpdateService();
                qpQuickEvent.reset();
                finish();
            } else {
                moveTaskToBack(true);
            }

        } else {
            resetToDefaultFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first press event acts; repeats from a held key return false and get
                // default handling.
                if (event.getRepeatCount() == 0) {
                    onBackAction();
                } else {
                    handled = false;
                }
                break;
            case KeyEvent.KEYCODE_SEARCH:
                ActivityUtility.showDebugMessage(this, "Search clicked");
                // Also shows a debug message before opening search.
                launchSearchView();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }

    private void performUpdate(){
        // Offline devices get a toast instead of an update attempt.
        if (!ActivityUtility.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {
            BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null, qpQuickEvent);
            // Forces a database update for the selected locale.
            reminder.forceUpdate("","",qpQuickEvent.getQPEventLocaleManager().getSelectedLocale(),false);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result;
        // While the drawer is open the drawer menu is inflated; otherwise the base activity builds
        // the menu.
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            getMenuInflater().inflate(R.menu.main_menu, menu);
            result = true;
        } else {
            result = super.onCreateOptionsMenu(menu);
        }
        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean handled = false;
        if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
            // Only the about, update, snap home and settings items stay visible while the drawer
            // is open; every other item is hidden, not removed.
            Set<Integer> setOfMenuItemsToKeep = new HashSet<Integer>();
            setOfMenuItemsToKeep.add(R.id.main_about);
            setOfMenuItemsToKeep.add(R.id.main_update);
            setOfMenuItemsToKeep.add(R.id.snap_home);
            setOfMenuItemsToKeep.add(R.id.settings);

            for(int i=0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                if(!setOfMenuItemsToKeep.contains(item.getItemId())) {
                    item.setVisible(false);
                }
            }
            if(!QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled()) {
                // Snap home is removed outright when the snap container is disabled.
                menu.removeItem(R.id.snap_home);
            }
            updateOptionsMenuTitle(menu);
            // True is returned only for the drawer case; the base class is not asked to prepare
            // the menu in either branch.
            handled = true;
        } else {
            updateOptionsMenuTitle(menu);
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar home button toggles the drawer.
                if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                    mDrawerLayout.closeDrawer(mLeftDrawer);
                } else {
                    mDrawerLayout.openDrawer(mLeftDrawer);
                }
                break;
            case R.id.search:
                // Returning false leaves search handling to default processing.
                handled = false;
                break;
            case R.id.snap_home:
                goToMasterApp();
                break;
            case R.id.main_update:
                performUpdate();
                break;
            case R.id.settings:
                showSettings();
                break;
            case R.id.main_about:
                showInfo();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    private void goToMasterApp(){
        // The update service is cancelled before the event is reset and ApplicationStart is
        // opened; this activity is not finished here.
        requestCancelToDataUpdateService();
        Bundle bundle = new Bundle();
        Intent intent = new Intent(this, ApplicationStart.class);
        intent.putExtras(bundle);
        startActivity(intent);
        qpQuickEvent.reset();
    }

    private void requestCancelToDataUpdateService() {
        Intent intent = new Intent(this, DatabaseUpdateService.class);
        intent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
        // Cancelling is a start command carrying the cancel extra, so the service receives it
        // through its normal start path.
        startService(intent);
    }

    private void showSettings(){
        // Opens the settings component, going through the login screen when the component needs
        // login and the user is logged out.
        QPSettingsComponent myProfileComponent = (QPSettingsComponent) qpQuickEvent.getQPComponentsByName().get(QPSettingsComponent.getComponentName());
        Intent myProfileIntent = myProfileComponent.getMainViewIntent(this);

        Bundle bundle = new Bundle();


        if (!qpQuickEvent.getQPUserManager().getUserLoggedIn() && myProfileComponent.isLoginRequired()) {
            // With neither global login nor settings enabled, the settings screen opens directly
            // even though login is required.
            if(!qpQuickEvent.isGlobalLogin() && !qpQuickEvent.isSettingsEnabled()) {
                startActivity(myProfileIntent);
            } else {
                bundle.putBoolean("com.dralatix.applicationstart.launchSetting", true);
                Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
                bundle.putBoolean("com.dralatix.applicationstart.launchSetting", true);
                // The component id comes from the extras already on the logon intent, not from the
                // settings component.
                bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
                logOnIntent.putExtras(bundle);
                startActivity(logOnIntent);

            }
        } else {
            startActivity(myProfileIntent);
        }

    }

    private void showLoginWarningForComponent(QPComponent comp) {
        LoginForComponentWarningFragment frag = LoginForComponentWarningFragment.newInstance(comp);
        // The warning fragment takes over the main area with the same fade used for component
        // fragments.
        getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out).replace(R.id.content, frag).commit();
        showFragmentContent();
    }

    @Override
    public void requestLoginForComponent(QPComponent comp, Bundle extras) {
        // Called through an implemented listener interface to start login for a component.
        performLogin(comp, extras);
    }

    /**
     * Caller extras are copied first, so the login component key added next overrides any value
     * with that key in the extras.
     */
    private void performLogin(QPComponent comp, Bundle extras) {
        Bundle bundle = new Bundle();
        if (extras != null) {
            bundle.putAll(extras);
        }
        Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
        bundle.putString("loginComponentIdToLoginFor", comp.getComponentId());
        logOnIntent.putExtras(bundle);
        // Started for a result so onActivityResult can show or refresh what the user logged in
        // for.
        startActivityForResult(logOnIntent, INTENT_INITIAL_LOGIN_REQUEST_CODE);
    }

    private void performLogin(QPComponent comp) {
        performLogin(comp, null);
    }

    private void showInfo() {
        // The about text comes from this screen component's "infoHtml" field, then from the
        // literal store; with neither set, nothing opens.
        String infoHtml = qpComponent.getFieldWithKey("infoHtml");

        if(TextUtils.isEmpty(infoHtml)) {
            infoHtml = getQPQuickEvent().getLiteralDAO().getLiteralStringByKey("infoHtml");
        }

        if (!TextUtils.isEmpty(infoHtml)) {
            String versionName = getTemplateVersion();

            // Appends a version paragraph; when getTemplateVersion fails it appends an empty
            // version.
            infoHtml = infoHtml.concat("<p>Version: ").concat(versionName).concat("</p>");

            if (!TextUtils.isEmpty(infoHtml)) {
                // Content is shown as local HTML in the in-app web view, with zooming and
                // JavaScript off.
                Bundle bundle = mWebViewBundleBuilder
                        .launchInDefaultBrowser(false)
                        .loadFromWeb(false)
                        .enableZooming(false)
                        .enableJavaScript(false)
                        .titleActivity(L.getString(L.LABEL_ABOUT, "About"))
                        .content(infoHtml)
                        .build();
                // The web view screen is given a white background.
                bundle.putInt("activity_backgroundColor", Color.WHITE);

                QPComponent qpWebViewComponent = qpQuickEvent.getQPComponentsByName().get(QPWebViewComponent.getComponentName());
                Intent intent = qpWebViewComponent.getMainViewIntent(this);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        }
    }

    /**
     * Builds "versionName_versionCode (TemplateVersion)" from package info and a string resource;
     * any failure is logged and gives an empty string.
     */
    private String getTemplateVersion() {
        String version = "";
        try {
            String version1 = getString(R.string.TemplateVersion);
            int number = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            String version2 = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            version = version2 + "_" + number + " (" + version1 + ")";
        } catch (Exception e) {
            QL.with(this).d(e.getMessage());
        }
        return version;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mComponentShowingCurrent != null) {
            // Names, not ids, are saved, matching the by-name lookup in onCreate; a null component
            // is simply left out.
            outState.putString("mainEventCurrentComponentShowingName", mComponentShowingCurrent.getName());
        }
        if (mComponentShowingPrevious != null) {
            outState.putString("mainEventPreviousComponentShowingName", mComponentShowingPrevious.getName());
        }
        // The background flag is saved so the first fragment shown after restoring still replaces
        // the main background.
        outState.putBoolean("mainEventIsBackgroundSetForMainDefault", isBackgroundSetToMainDefault);

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Unregisters only if onStart registered, then clears the marker so the next onStart
        // registers again.
        if (mAppXMLDownloadRegisteredReceiverIntent != null) {
            unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
            mAppXMLDownloadRegisteredReceiverIntent = null;
        }

        QPEventBus.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getAnalyticsViewKey() {
        // Analytics key reported for this screen.
        return "listing:primary";
    }
}
