package com.dralatix.conference.start;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.literals.model.QPLiteral;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.conference.messaging.event.QPMessagingNumberUnreadMessagesDidChangeEvent;
import com.dralatix.conference.settings.QPSettingsComponent;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.event.OnFullDataUpdateCompleteEvent;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BackgroundDatabaseUpdateReminder;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;
import com.squareup.otto.Subscribe;

public class MainEventActivity extends ParentActivity {

    private ImageView mImageLogoImageView;
    private ProgressBar progressBar;
    private TextView eventDateTextView;
    private TextView eventLocationTextView;

    private ImageView mMasterAppButton;
    private ImageView mSettingsButton;
    private ImageView mAboutButton;
    private ImageView mRefreshButton;

    private int nbSplash = 1;
    private Dialog progressDialog = null;
    private static final int DIALOG_DB_UPDATE_CHECK_TIMEOUT = 344;
    private static final int DIALOG_DB_UPDATE = 346;
    private QPWebViewBundleBuilder mWebViewBundleBuilder;

    private static final int GLOBAL_LOGIN = 987;
    public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;
    private QPStyleSheet styleSheet;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        styleSheet = getStyleSheet();
        setupActivity();
        bindContents();

        if (!(getIntent().getExtras().getBoolean("activityArgument"))) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (mSharedPrefUtil.getBooleanSharedPreferences(qpQuickEvent
                .getQPContext(), "applicationHasChangedLocale", false)) {
            mSharedPrefUtil.putBooleanSharedPreferences(qpQuickEvent
                    .getQPContext(), "applicationHasChangedLocale", false);
            mainIconViews = null;
            bindContents();
        }
        updateBadges(null);

        if (!BackgroundDatabaseUpdateReminder.getInstance(null,
                getQPQuickEvent()).isRunning()) {
            startService(new Intent(this, DatabaseUpdateService.class));
        }

    }

    // @formatter:off
    /*************************************************************************************************************************************************
     * Setup and Bind-Unbind Views area
     ************************************************************************************************************************************************/
    // @formatter:on

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        eventDateTextView = (TextView) findViewById(R.id.event_date_text_view);
        TextUtility.setText(eventDateTextView, getQPQuickEvent().getEventDate());
        eventDateTextView.setTextColor(styleSheet.getPrimaryColor());

        eventLocationTextView = (TextView) findViewById(R.id.event_location_text_view);
        TextUtility.setText(eventLocationTextView, getQPQuickEvent().getEventLocation());
        eventLocationTextView.setTextColor(styleSheet.getSecondaryColor());


        mImageLogoImageView = (ImageView) findViewById(R.id.mainHeaderView);

        mMasterAppButton = (ImageView) findViewById(R.id.mainMasterAppButton);
        mAboutButton = (ImageView) findViewById(R.id.mainAboutButton);
        mRefreshButton = (ImageView) findViewById(R.id.mainRefreshButton);
        mSettingsButton = (ImageView) findViewById(R.id.mainSettingsButton);
    }

    // @formatter:off
    /*************************************************************************************************************************************************
     * Menu Option area Menu options Login Functionality
     ************************************************************************************************************************************************/
    // @formatter:on

    private static final int MENU_SNAP = 16;
    private static final int MENU_SETTINGS = 32;
    private static final int MENU_LOGOUT = 48;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mainAbout = menu.findItem(R.id.main_about);
        MenuItem mainUpdate = menu.findItem(R.id.main_update);
        MenuItem snapHome = menu.findItem(R.id.snap_home);
        MenuItem settings = menu.findItem(R.id.settings);

        if (mainAbout != null) {
            mainAbout.setTitle(L.getString(L.LABEL_ABOUT,
                    getString(R.string.LABEL_ABOUT)));
        }

        if (mainUpdate != null) {
            mainUpdate
                    .setTitle(L.getString(L.LABEL_REFRESH,
                            getString(R.string.LABEL_REFRESH)));
        }

        if (snapHome == null) {
            if (QPMultiEventManagerImpl.getInstance()
                    .isSnapAppContainerEnabled()) {
                menu.removeItem(MENU_SNAP);
                snapHome = menu
                        .add(0, MENU_SNAP, 0, L.getString(L.LABEL_HOME,
                                getString(R.string.LABEL_HOME)));
                snapHome.setIcon(R.drawable.icon_menu_master_app);
            }
        }

        if (snapHome != null
                && QPMultiEventManagerImpl.getInstance()
                .isSnapAppContainerEnabled()) {
            snapHome.setTitle(L.getString(L.LABEL_HOME,
                    getString(R.string.LABEL_HOME)));
        } else {
            menu.removeItem(R.id.snap_home);
        }


        if (settings != null) {
            settings.setTitle(L.getString(L.LABEL_SETTINGS,
                    getString(R.string.LABEL_SETTINGS)));
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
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
            case MENU_LOGOUT:
                showDialog(DIALOG_LOGOUT);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;

    }

    private void goToMasterApp() {
        requestCancelToDataUpdateService();
        Bundle b = new Bundle();
        //prepare to launch the master app
        qpQuickEvent.reset();
        Intent intent = new Intent(this, ApplicationStart.class);
        intent.putExtras(b);
        startActivity(intent);
    }

    private void requestCancelToDataUpdateService() {
        Intent bgIdent = new Intent(this, DatabaseUpdateService.class);
        bgIdent.putExtra(QMBundleKeys.DB_UPDATE_REQUEST_CANCEL, true);
        startService(bgIdent);
    }

    private void performUpdate() {

        if (!ActivityUtility.isOnline(this)) {
            ActivityUtility.showMissingInternetToast(this);
        } else {
            String selectedLocale = this.qpQuickEvent
                    .getQPEventLocaleManager().getSelectedLocale();
            BackgroundDatabaseUpdateReminder.getInstance(null,
                    getQPQuickEvent()).forceUpdate("", "", selectedLocale,
                    false);
        }
    }

    @Subscribe
    public void updateBadges(
            QPMessagingNumberUnreadMessagesDidChangeEvent event) {
        QPMessagingComponent component = (QPMessagingComponent) getQPQuickEvent()
                .getQPComponentsByName().get(
                        QPMessagingComponent.getComponentName());

        if (mMessageBadgeView != null && component != null) {
            int updateNumber = component.getNumberOfUnreadMessages();

            if (updateNumber == 0) {
                mMessageBadgeView.hide();
            } else {
                mMessageBadgeView.show();
                mMessageBadgeView.setText(updateNumber + "");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_INITIAL_LOGIN_REQUEST_CODE
                && resultCode == Activity.RESULT_OK) {
            Bundle b = data.getExtras();
            if (b != null && b.containsKey("loginComponentIdToLoginFor")) {
                String componentId = b.getString("loginComponentIdToLoginFor");
                QPComponent comp = (QPComponent) getQPQuickEvent()
                        .getQPComponentsById().get(componentId);
                launchComponent(comp);
            }
        }
    }

    private void launchComponent(QPComponent comp) {
        reportAnalyticsWithName(getQPComponent().getAnalyticsName(),
                "success:primary",
                comp.getName());
        Intent intent = comp.getMainViewIntent(MainEventActivity.this);
        if (intent != null) {
            startActivity(intent);
        } else {
            ActivityUtility.showShortToastMessage(this, "class for " + comp.getName() + " not found");
        }
    }


    private String getTemplateVersion() {
        String templateVersion;
        try {
            ApplicationInfo ai = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);
            templateVersion = ai.metaData.getString("TemplateVersion");
            int versionCode = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionCode;
            String versionName = this.getPackageManager().getPackageInfo(
                    this.getPackageName(), 0).versionName;

            templateVersion = versionName + "_" + versionCode + " ("+  templateVersion + ")";

        } catch (Exception e) {
            templateVersion = "";
            QL.with(this).d(e.getMessage());
        }

        return templateVersion;
    }

    private void showInfo() {
        String value = qpComponent.getFieldWithKey("infoHtml");
        if (TextUtils.isEmpty(value)) {
            value = getQPQuickEvent().getLiteralDAO()
                    .getLiteralStringByKey("infoHtml");
        }
        if(!TextUtils.isEmpty(value)){
            String templateVersion = getTemplateVersion();
            value = value.concat("<p>Version: ").concat(templateVersion).concat("</p>");
        }
        if (!TextUtils.isEmpty(value)) {
            Bundle args = mWebViewBundleBuilder
                    .launchInDefaultBrowser(false)
                    .loadFromWeb(false)
                    .enableZooming(false)
                    .enableZooming(false)
                    .titleActivity(
                            L.getString(L.LABEL_ABOUT,
                                    "About"))
                    .content(value).build();
            args.putInt("activity_backgroundColor", Color.WHITE);
            QPComponent qpWebViewComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPWebViewComponent.getComponentName());
            Intent i = qpWebViewComponent.getMainViewIntent(this);
            i.putExtras(args);
            startActivity(i);
        }
    }

    // @formatter:off
    /*************************************************************************************************************************************************
     * Dialog configuration area
     ************************************************************************************************************************************************/
    // @formatter:on

    private static final int DIALOG_LOGOUT = 347;
    private static final int DIALOG_UPDATING = 348;

    private void showSettings() {
        // A logged-out user on a login-protected settings component goes to the
        // log-on view first when global or settings login is on; otherwise settings open directly.
        QPSettingsComponent myProfileComponent = (QPSettingsComponent) qpQuickEvent
                .getQPComponentsByName().get(
                        QPSettingsComponent.getComponentName());
        Intent myProfileIntent = myProfileComponent
                .getMainViewIntent(MainEventActivity.this);
        Bundle bundle = new Bundle();
        if (!qpQuickEvent.getQPUserManager().getUserLoggedIn()
                && myProfileComponent.isLoginRequired()) {

            if (qpQuickEvent.isGlobalLogin() || qpQuickEvent.isSettingsEnabled()) {
                Intent logOnIntent = qpQuickEvent.getQPUserManager()
                        .getLogOnView();
                bundle.putBoolean(
                        "com.dralatix.applicationstart.launchSetting", true);
                bundle.putString("component_id",
                        logOnIntent.getStringExtra("component_id"));
                logOnIntent.putExtras(bundle);
                startActivity(logOnIntent);
            } else {
                startActivity(myProfileIntent);
            }
        } else {
            // Launch setting screen
            startActivity(myProfileIntent);
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        bindContents();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && (event.getRepeatCount() == 0)) {
            if (QPMultiEventManagerImpl.getInstance()
                    .isSnapAppContainerEnabled()) {
                goToMasterApp();
            } else {
                moveTaskToBack(true);
            }
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {
            ActivityUtility.showDebugMessage(this, "Search clicked");
            launchSearchView();
        } else {
            result = false;
        }
        return result;
    }

    private void performLogin(QPComponent comp) {
        // Main Button click triggered
        Bundle bundle = new Bundle();
        Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
        bundle.putString("loginComponentIdToLoginFor", comp.getComponentId());
        logOnIntent.putExtras(bundle);
        startActivityForResult(logOnIntent, INTENT_INITIAL_LOGIN_REQUEST_CODE);

    }

    private void playIntroVideo() {
        String echoLocationString = qpComponent
                .getFieldWithKey("introVideo");
        if (TextUtils.isEmpty(echoLocationString)) {
            QPLiteral literal = getQPQuickEvent().getLiteralDAO()
                    .getLiteralByKey("VideoUrl");
            if (literal != null) {
                echoLocationString = literal.getAndroidStr();
                literal.invalidate();

                Intent myIntent = new Intent(MainEventActivity.this,
                        VideoPlayActivity.class);
                Bundle bundle = VideoPlayActivity
                        .prepareBundle(echoLocationString);
                myIntent.putExtras(bundle);
                startActivity(myIntent);
            }
        }
    }

    @Override
    protected OnClickListener getMainIconOnClickListener(final String componentId) {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    QPComponent comp = (QPComponent) qpQuickEvent
                            .getQPComponentsById().get(componentId);
                    if (comp.isLoginRequired()
                            && !qpQuickEvent.getQPUserManager()
                            .getUserLoggedIn()) {
                        performLogin(comp);
                    } else {
                        launchComponent(comp);
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    QL.with(this).d(e.getMessage() == null ? "NullPointerException" : e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    QL.with(this).d(e.getMessage() == null ? "NullPointerException" : e.getMessage());
                }

            }

        };
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        if (mMasterAppButton != null) {

            BitmapDrawableUtility.styleImageView(mMasterAppButton, styleSheet.getPrimaryColor());

            mMasterAppButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    goToMasterApp();
                }
            });

            if (QPMultiEventManagerImpl.getInstance()
                    .isSnapAppContainerEnabled()) {
                TextUtility.setViewVisibility(mMasterAppButton, View.VISIBLE);
            } else {
                TextUtility.setViewVisibility(mMasterAppButton, View.GONE);
            }
        }

        if (mSettingsButton != null) {

            BitmapDrawableUtility.styleImageView(mSettingsButton, styleSheet.getPrimaryColor());

            mSettingsButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showSettings();
                }
            });
        }
        if (mAboutButton != null) {

            BitmapDrawableUtility.styleImageView(mAboutButton, styleSheet.getPrimaryColor());

            mAboutButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    showInfo();
                }
            });
        }

        if (mRefreshButton != null) {
            BitmapDrawableUtility.styleImageView(mRefreshButton, styleSheet.getPrimaryColor());
            mRefreshButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BackgroundDatabaseUpdateReminder reminder = BackgroundDatabaseUpdateReminder.getInstance(null, getQPQuickEvent());
                    reminder.forceUpdate();
                }
            });
        }
    }

    @Override
    protected void styleViews() {

    }


    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog result;
        switch (id) {
            case DIALOG_DB_UPDATE_CHECK_TIMEOUT:
                result = new AlertDialog.Builder(this)
                        .setTitle(
                                L.getString(
                                        L.ALERT_NO_CONNECTION_TITLE,
                                        getString(R.string.ALERT_NO_CONNECTION_TITLE)))
                        .setMessage(
                                L.getString(
                                        L.ALERT_WIFI,
                                        getString(R.string.ALERT_NO_CONNECTION_MESSAGE)))
                        .setPositiveButton(
                                L.getString(L.BUTTON_OK,
                                        getString(R.string.BUTTON_OK)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            DialogInterface dialoginterface, int i) {

                                    }
                                }).create();
                break;
            case DIALOG_DB_UPDATE:
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = layoutInflater.inflate(
                        R.layout.dialog_db_update,
                        (ViewGroup) findViewById(R.id.dialogRoot));
                progressDialog = new AlertDialog.Builder(this).setView(layout).create();
                progressDialog.setCanceledOnTouchOutside(false);
                result = progressDialog;
                break;
            case DIALOG_LOGOUT:
                result = new AlertDialog.Builder(this)
                        .setTitle(
                                L.getString(L.BUTTON_LOGOUT,
                                        getString(R.string.BUTTON_LOGOUT)))
                        .setMessage(R.string.settingsLogoutMessage)
                        .setPositiveButton(
                                L.getString(L.BUTTON_LOGOUT,
                                        getString(R.string.BUTTON_LOGOUT)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        qpQuickEvent.getQPUserManager()
                                                .logOut();
                                        goToMasterApp();
                                    }

                                })
                        .setNegativeButton(
                                L.getString(L.BUTTON_CANCEL,
                                        getString(R.string.BUTTON_CANCEL)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }

                                }).create();
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (progressBar != null && progressBar.isShown()) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public String getOnBannerAdClickAnalyticsEvent() {
        return "HomeView";
    }

    @Override
    public void refresh() {
    }

    @Subscribe
    public void onFullDBUpdateCompleteEvent(OnFullDataUpdateCompleteEvent event) {
        restartBannerAds();
    }

    @Override
    protected void registerBusStops() {
        super.registerBusStops();
        QPEventBus.getInstance().register(this);
    }

    @Override
    protected void unregisterBusStops() {
        super.unregisterBusStops();
        QPEventBus.getInstance().unregister(this);
    }

}
