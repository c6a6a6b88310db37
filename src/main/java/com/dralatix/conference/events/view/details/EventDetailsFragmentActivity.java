/*
 * Shows the details screen for one conference event and lets the user add it to or remove it from
 * their personal schedule, add it to the device calendar, or open notes or Q&A for it. onCreate
 * loads the event from the "ID" extra in setupActivity and builds one fragment per section;
 * bindContents then adds only the sections that have content and hides the rest. The options menu
 * is driven by eventIsInMySchedule and getMenuItemIsVisible. A schedule action passes through a
 * login check, a confirmation dialog from onCreateDialog and then addRemoveToMySchedule, which
 * calls the schedule component asynchronously and hides the progress bar again in the returned
 * callbacks. mDetailObject is set once in setupActivity and is read by most of the other methods,
 * so setupActivity must run before them.
 */
package com.dralatix.conference.events.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.sessionqa.QPSessionQAComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.qmactivity.QMWebSectionFragment;
import com.dralatix.qmactivity.details.QMDetailsFragmentActivity;
import com.dralatix.quickstart.activerecord.ActiveRecord;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.QPWebViewBundleBuilder;
import com.dralatix.utility.QPWebViewBundleBuilderImpl;
import com.dralatix.utility.TextUtility;
import com.dralatix.webservice.WebServiceCallbackAdapter;

import java.util.ArrayList;

public class EventDetailsFragmentActivity extends QMDetailsFragmentActivity {

    /**
     * Ids for the legacy showDialog/onCreateDialog pair. Each must differ from the others and from
     * any id the superclass handles, because unmatched ids fall through to super.onCreateDialog.
     */
    protected static final int DIALOG_ADD_TO_MY_SCHEDULE = 233;
    protected static final int DIALOG_REMOVE_FROM_MY_SCHEDULE = 234;
    protected static final int DIALOG_LOGIN_ALERT_SCHEDULE = 235;
    protected static final int DIALOG_LOGIN_ALERT_MY_NOTE = 239;
    protected static final int DIALOG_LOGIN_ALERT_Q_AND_A = 240;

    /**
     * Resolved by name in setupActivity and used for every schedule lookup, save and delete in
     * this class.
     */
    private QPMyScheduleComponent qpMyScheduleComponent;
    /**
     * Container views for each section. bindContents sets a container to GONE when its fragment
     * has nothing to show.
     */
    private View mSpeakerSection, mSurveysSection, mDocumentsSection, mInfoSection, mDescriptionSection;
    private QPEventsComponent qpEventsComponent;
    private EventDetailsInfoFragment mInfoFragment;
    private QMWebFragment mDescriptionFragment;
    private EventDetailsSpeakersFragment mSpeakersFragment;
    private EventDetailsSurveysFragment mSurveysFragment;
    private EventDetailsDocumentsFragment mDocumentsFragment;
    /**
     * Event loaded in setupActivity from the "ID" extra. The menu, dialog, calendar and schedule
     * code read it afterwards, so it must be set before bindContents or any menu callback runs.
     */
    private QPEvent mDetailObject;

    private QPWebViewBundleBuilder mWebViewBundleBuilder;

    /**
     * On success, toggles schedule membership based on the current stored state. An event already
     * in the schedule goes to removeFromMySchedule, otherwise to addToMySchedule; both are posted
     * to the UI thread because both refresh the options menu.
     */
    protected WebServiceCallbackAdapter myScheduleWebserviceCallback = new WebServiceCallbackAdapter() {

        @Override
        public void webServiceCallback(ArrayList<? extends ActiveRecord> records, Bundle extras) {

            if (eventIsInMySchedule()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeFromMySchedule();
                    }
                });
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addToMySchedule();
                    }
                });
            }
        }

        // On failure nothing is changed; the menu is only rebuilt on the UI thread so the schedule
        // item matches the unchanged state.
        @Override
        public void webServiceFail(String reason, Bundle extras) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    supportInvalidateOptionsMenu();
                }
            });
        }

    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The content view must be set before setupActivity, whose findViewById calls look up the
        // section containers in this layout.
        setContentView(R.layout.event_details_fragment);
        // Order matters: setupActivity loads mDetailObject and creates the fragments that
        // bindContents then adds.
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        // Keeps the superclass's result and adjusts only the my_schedule item. The loop runs again
        // each time supportInvalidateOptionsMenu is called after an add or remove.
        boolean showActionBar = super.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.my_schedule) {
                // Queries the schedule store on every menu preparation, so the icon and title
                // follow the stored state rather than a cached flag.
                if (eventIsInMySchedule()) {
                    item.setIcon(R.drawable.button_remove);
                    item.setTitle("Remove from My Schedule");
                } else {
                    item.setIcon(R.drawable.button_add);
                    item.setTitle("Add to My Schedule");
                }
            }
        }
        return showActionBar;
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();

        // Precondition: the activity's component is an events component, otherwise this cast
        // throws ClassCastException.
        qpEventsComponent = (QPEventsComponent) qpComponent;
        qpMyScheduleComponent = (QPMyScheduleComponent) qpQuickEvent.getQPComponentsByName()
                .get(QPMyScheduleComponent.getComponentName());
        mWebViewBundleBuilder = new QPWebViewBundleBuilderImpl();

        mInfoSection = findViewById(R.id.eventInfoFragment);
        mDescriptionSection = findViewById(R.id.eventDescriptionFragment);
        mSpeakerSection = findViewById(R.id.eventSpeakerFragment);
        mSurveysSection = findViewById(R.id.eventSurveyFragment);
        mDocumentsSection = findViewById(R.id.eventDocumentFragment);

        Bundle extras = getIntent().getExtras();

        // Bundle.getLong returns 0 when "ID" is absent. The launching intent is expected to carry
        // extras with this key.
        long id = extras.getLong("ID");
        mDetailObject = qpEventsComponent.getEventDAO().init(id);
        // Overwrites "ID" with the id of the record actually loaded. This same bundle is then
        // handed to the info, speakers, surveys and documents fragments.
        extras.putLong("ID", mDetailObject.getId());

        mInfoFragment = EventDetailsInfoFragment.newInstance(extras);

        String title = L.getString(L.LABEL_DESCRIPTION, getString(R.string.LABEL_DESCRIPTION));

        // The description is rendered from the event's own text inside the app rather than loaded
        // from the web, with JavaScript on and zoom off.
        Bundle webViewdata = mWebViewBundleBuilder
                .launchInDefaultBrowser(false)
                .loadFromWeb(false)
                .enableZooming(false)
                .enableJavaScript(true)
                .titleActivity(title)
                .content(mDetailObject.getDescription()).build();

        // Created even when the description is empty; bindContents decides whether it is added.
        mDescriptionFragment = QMWebSectionFragment.newInstance(webViewdata);
        mSpeakersFragment = EventDetailsSpeakersFragment.newInstance(extras);
        mSurveysFragment = EventDetailsSurveysFragment.newInstance(extras);
        mDocumentsFragment = EventDetailsDocumentsFragment.newInstance(extras);
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // A fresh bundle used only to ask each fragment whether it has content. The fragments
        // themselves were already created with the setupActivity extras.
        Bundle extras = new Bundle();
        extras.putLong("ID", mDetailObject.getId());

        FragmentManager fM = getSupportFragmentManager();
        FragmentTransaction fragTransaction = fM.beginTransaction();

        // The info section is always added; the other sections are conditional.
        fragTransaction.add(R.id.eventInfoFragment, mInfoFragment, ActivityUtility.getObjectTag(mInfoFragment));

        //Description
        if (!TextUtility.isEmpty(mDetailObject.getDescription())) {
            // An empty description hides its container instead of showing an empty web view.
            fragTransaction.add(R.id.eventDescriptionFragment, mDescriptionFragment, ActivityUtility.getObjectTag(mDescriptionFragment));
        } else {
            TextUtility.setViewVisibility(mDescriptionSection, View.GONE);
        }

        //Speaker
        if (mSpeakersFragment.hasContentToShow(extras)) {
            fragTransaction.add(R.id.eventSpeakerFragment, mSpeakersFragment, ActivityUtility.getObjectTag(mSpeakersFragment));
        } else {
            TextUtility.setViewVisibility(mSpeakerSection, View.GONE);
        }

        //Survey
        if (mSurveysFragment.hasContentToShow(extras)) {
            fragTransaction.add(R.id.eventSurveyFragment, mSurveysFragment, ActivityUtility.getObjectTag(mSurveysFragment));
        } else {
            TextUtility.setViewVisibility(mSurveysSection, View.GONE);
        }

        //Document
        if (mDocumentsFragment.hasContentToShow(extras)) {
            fragTransaction.add(R.id.eventDocumentFragment, mDocumentsFragment, ActivityUtility.getObjectTag(mDocumentsFragment));
        } else {
            TextUtility.setViewVisibility(mDocumentsSection, View.GONE);
        }

        // All adds go into one transaction that is committed once, so the sections are attached
        // together.
        fragTransaction.commit();
    }

    /**
     * Looks up the schedule record for this event and the current attendee. A non-empty schedule
     * object id means the event is in the schedule. Any exception makes the result false, so the
     * menu then offers Add.
     */
    protected boolean eventIsInMySchedule() {

        boolean isInSchedule = false;
        try {

            QPMySchedule mMySchedule = qpMyScheduleComponent.getMyScheduleDAO()
                    .init(mDetailObject.getEventId(),
                            qpComponent.getQPQuickEvent().getQPUserManager()
                                    .getUserAttendeeId());
            String eventId = mMySchedule.getMyScheduleObjectId();
            // The record is invalidated as soon as its id has been read, since it is needed only
            // for this check.
            mMySchedule.invalidate();
            // Example: a null or empty id gives false; any non-empty id gives true.
            if (!TextUtils.isEmpty(eventId)) {
                isInSchedule = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isInSchedule;
    }

    /**
     * Menu handler for my_schedule. When login is needed, isLoginRequiredForMySchedule has already
     * shown the login dialog, so nothing more happens here. Otherwise the confirmation dialog
     * matching the current state is shown.
     */
    private void addRemoveMyScheduleOnClickAction() {
        if (!isLoginRequiredForMySchedule()) {
            if (eventIsInMySchedule()) {
                showDialog(DIALOG_REMOVE_FROM_MY_SCHEDULE);
            } else {
                showDialog(DIALOG_ADD_TO_MY_SCHEDULE);
            }
        }
    }

    /**
     * Returns true only when the schedule component requires login and no user is logged in. In
     * that case it also shows the login dialog itself, so callers must not show it again.
     */
    protected boolean isLoginRequiredForMySchedule() {
        boolean loginRequired = false;

        if (qpMyScheduleComponent.isLoginRequired()) {
            if (!qpQuickEvent.getQPUserManager().getUserLoggedIn()) {
                loginRequired = true;
                showDialog(DIALOG_LOGIN_ALERT_SCHEDULE);
            }
        }
        return loginRequired;
    }

    /**
     * Click-listener form of addToCalendarOnly, for use as a view's click handler.
     */
    protected View.OnClickListener getAddToCalendarOnlyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToCalendarOnly();
            }
        };
    }

    /**
     * Creates a device calendar entry with the event title, an empty description and the location,
     * and leaves the personal schedule untouched. Start and end times are combined with the event
     * date and parsed with the "H:mm:ss" pattern, so times such as 9:05:00 or 14:30:00 are
     * expected.
     */
    private void addToCalendarOnly() {
        ActivityUtility.createCalendarEventOnDevice(this, mDetailObject.getTitle(), "",
                DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getStartTime(),
                        mDetailObject.getEventDate(), "H:mm:ss"),
                DateTimeExtensions.convertToUnixTimestamp(mDetailObject.getEndTime(),
                        mDetailObject.getEventDate(), "H:mm:ss"),
                mDetailObject.getLocation());
    }

    /**
     * Positive-button action for both confirmation dialogs. Membership is re-read here, so the
     * branch follows the stored state at click time, not which dialog was shown.
     */
    private void addRemoveToMySchedule() {
        if (eventIsInMySchedule()) {
            // The record is looked up by the event's object id together with the attendee id.
            final QPMySchedule qMySchedule = qpMyScheduleComponent
                    .getMyScheduleDAO()
                    .init(mDetailObject.getObjectId(),
                            qpQuickEvent.getQPUserManager().getUserAttendeeId());

            // For a record the component does not allow deleting, only a read-only toast is shown
            // and nothing changes.
            if (qpMyScheduleComponent.isAllowedToDeleteMySchedule(qMySchedule)) {
                // The progress bar goes on before the asynchronous call, and the callback turns it
                // off. While it is visible, getMenuItemIsVisible reports the my_schedule item as
                // hidden.
                setLoadingProgressBarVisible(true);
                qpMyScheduleComponent.deleteFromMySchedule(qMySchedule, getRemoveFromMyScheduleCallback(qMySchedule));

            } else {
                ActivityUtility.showSmartToastMessage(EventDetailsFragmentActivity.this,
                        L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
                                getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
            }
        } else {
            // The add path passes the event itself instead of a looked-up record.
            setLoadingProgressBarVisible(true);
            qpMyScheduleComponent.addToMySchedule(mDetailObject, getAddToMyScheduleCallback());
        }
    }

    /**
     * Callback for deleteFromMySchedule. The record is invalidated and the progress bar hidden
     * whatever the outcome. On an exception an error is logged and a connection-error toast is
     * posted through runOnUiThread, so it can be shown even if done runs off the UI thread.
     */
    protected QMCallback<Boolean> getRemoveFromMyScheduleCallback(final QPMySchedule qMySchedule) {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, Exception e) {
                qMySchedule.invalidate();
                setLoadingProgressBarVisible(false);
                if (e != null) {
                    QL.with(this).e("Failed to remove from MySchedule");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showShortToastMessage(EventDetailsFragmentActivity.this,
                                    L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        }
                    });
                }
            }
        };
    }

    /**
     * Same pattern for the add request, with no record to invalidate. Failure is detected by a
     * non-null exception.
     */
    protected QMCallback<Boolean> getAddToMyScheduleCallback() {
        return new QMCallback<Boolean>() {
            @Override
            public void done(Boolean isSuccess, Exception e) {
                setLoadingProgressBarVisible(false);
                if (e != null) {
                    QL.with(this).e("Failed to add to MySchedule");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ActivityUtility.showShortToastMessage(EventDetailsFragmentActivity.this,
                                    L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
                        }
                    });
                }
            }
        };
    }

    /**
     * Local add: builds a schedule record from the event and the attendee id and saves it. If a
     * gamification component is registered, it submits a mySchedule game activity; it then
     * refreshes the menu and reports the MyScheduleAdd analytics event. An exception at any step
     * ends the method and skips the steps after it.
     */
    protected void addToMySchedule() {
        try {
            QPMySchedule ms = qpMyScheduleComponent.getMyScheduleDAO().init(mDetailObject, qpComponent
                    .getQPQuickEvent().getQPUserManager().getUserAttendeeId());
            ms.save();
            // The containsKey guard keeps the cast and the submit call from running when
            // gamification is not configured.
            if (qpQuickEvent.getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName())) {
                QPGamificationComponent comp = (QPGamificationComponent) qpQuickEvent.getQPComponentsByName().get(QPGamificationComponent.getComponentName());
                comp.submitGameActivity(null, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.mySchedule.name(), "");
            }

            supportInvalidateOptionsMenu();

            reportAnalytics("MyScheduleAdd", mDetailObject.getObjectId());
        } catch (Exception e) {
        }
    }

    /**
     * Local remove: calls inActivate on the record for this event and attendee, refreshes the menu
     * and reports MyScheduleDelete. Any failure shows a debug message and is logged.
     */
    protected void removeFromMySchedule() {
        try {
            QPMySchedule ms = qpMyScheduleComponent.getMyScheduleDAO().init(mDetailObject.getEventId(), qpComponent
                    .getQPQuickEvent().getQPUserManager().getUserAttendeeId());
            ms.inActivate();
            supportInvalidateOptionsMenu();

            reportAnalytics("MyScheduleDelete", mDetailObject.getObjectId());
        } catch (Exception e) {
            ActivityUtility.showDebugMessage(EventDetailsFragmentActivity.this, e
                    .getMessage(), Toast.LENGTH_SHORT);
            QL.with(EventDetailsFragmentActivity.this).e(e.getMessage());
        }
    }

    /**
     * Builds dialogs for the legacy showDialog API, which creates the dialog for each id once and
     * then reuses it. The component title placed in the text is therefore fixed when the dialog is
     * first shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ADD_TO_MY_SCHEDULE:
                String compTitle;
                // Falls back to the literal "My Schedule" when the activity has no component. The
                // title then fills the placeholder in both the message and the dialog title.
                if (getQPComponent() == null) {
                    compTitle = "My Schedule";
                } else {
                    compTitle = getQPComponent().getTitle();
                }
                // Not cancelable, so the user must press Yes or No. Yes runs
                // addRemoveToMySchedule, which rechecks the stored state itself.
                dialog = new AlertDialog.Builder(this)
                        .setMessage(L.format(L.getString(L.ALERT_MY_SCHEDULE_ADD_MESSAGE,
                                getString(R.string.MySchedule_addToMyScheduleMessage)), compTitle))
                        .setCancelable(false)
                        .setTitle(L.format(L.getString(L.BUTTON_ADD_TO_MYSCHEDULE,
                                "Add to My Schedule"), compTitle))
                        .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface _dialog, final int id) {
                                        addRemoveToMySchedule();
                                    }
                                }).create();
                break;
            // Mirrors the add dialog with the remove texts; both Yes buttons call the same method.
            case DIALOG_REMOVE_FROM_MY_SCHEDULE:
                String title;
                if (getQPComponent() == null) {
                    title = "My Schedule";
                } else {
                    title = getQPComponent().getTitle();
                }
                dialog = new AlertDialog.Builder(this)
                        .setMessage(L.format(L.getString(L.ALERT_MY_SCHEDULE_REMOVE_MESSAGE,
                                getString(R.string.MySchedule_RemoveFromMyScheduleMessage)), title))
                        .setCancelable(false)
                        .setTitle(L.format(L.getString(L.BUTTON_REMOVE_SCHEDULE,
                                "Remove from Schedule"), title))
                        .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface _dialog, final int id) {
                                        addRemoveToMySchedule();
                                    }
                                }).create();
                break;
            // The login prompts for schedule, notes and Q&A differ only in their message and
            // negative label. Yes opens the log-on screen, and the negative button only closes the
            // dialog.
            case DIALOG_LOGIN_ALERT_SCHEDULE:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("You must be logged in to use My Schedule. Would you like to login now?")
                        .setCancelable(false)
                        .setTitle("Login Required")
                        .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface _dialog, final int id) {
                                        launchLogOn();
                                    }
                                })
                        .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {

                                    }
                                }).create();
                break;

            case DIALOG_LOGIN_ALERT_MY_NOTE:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("You must be logged in to use My Note. Would you like to login now?")
                        .setCancelable(false)
                        .setTitle("Login Required")
                        .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface _dialog, final int id) {
                                        launchLogOn();
                                    }
                                })
                        .setNegativeButton("Later",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {

                                    }
                                }).create();
                break;

            case DIALOG_LOGIN_ALERT_Q_AND_A:
                dialog = new AlertDialog.Builder(this)
                        .setMessage("You must be logged in to use Q&A. Would you like to login now?")
                        .setCancelable(false)
                        .setTitle("Login Required")
                        .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface _dialog, final int id) {
                                        launchLogOn();
                                    }
                                })
                        .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int id) {

                                    }
                                }).create();
                break;

            default:
                // Ids not listed here are left to the superclass.
                dialog = super.onCreateDialog(id);
        }
        return dialog;

    }

    /**
     * Opens the notes screen for this event, passing its id, its title and the EVENT_TYPE source.
     * When notes require login and nobody is logged in, the My Note login dialog is shown instead.
     * From the menu this runs only when getMenuItemIsVisible found the notes component registered
     * and visible.
     */
    protected void launchMyNotesForEvent() {
        QPComponent qpMyNotesComponent = qpQuickEvent.getQPComponentsByName()
                .get(QPMyNotesComponent.getComponentName());
        if (qpMyNotesComponent.isLoginRequired()) {
            if (!qpQuickEvent.getQPUserManager().getUserLoggedIn()) {
                showDialog(DIALOG_LOGIN_ALERT_MY_NOTE);
            } else {
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mDetailObject.getId());
                bundle.putString("activity_title", mDetailObject.getTitle());
                bundle.putString("myNotesObjectType", QPMyNotesComponent.FROM_TYPE.EVENT_TYPE.name());
                Intent intent = qpMyNotesComponent.getMainViewIntent(this);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putLong("ID", mDetailObject.getId());
            bundle.putString("activity_title", mDetailObject.getTitle());
            bundle.putString("myNotesObjectType", QPMyNotesComponent.FROM_TYPE.EVENT_TYPE.name());
            Intent intent = qpMyNotesComponent.getMainViewIntent(this);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Opens the Q&A detail screen with the event id in the extras, behind the same login gate as
     * notes but using the Q&A login dialog. The menu item is shown only when the event allows
     * session Q&A.
     */
    protected void launchSessionQAForEvent() {
        QPSessionQAComponent sessionQAComponent = (QPSessionQAComponent) qpQuickEvent
                .getQPComponentsByName().get(QPSessionQAComponent.getComponentName());
        if (sessionQAComponent.isLoginRequired()) {
            if (!qpQuickEvent.getQPUserManager().getUserLoggedIn()) {
                showDialog(DIALOG_LOGIN_ALERT_Q_AND_A);
            } else {
                Intent detailIntent = sessionQAComponent.getDetailIntent(this,
                        null);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", mDetailObject.getId());
                detailIntent.putExtras(bundle);
                startActivity(detailIntent);

            }
        } else {
            Intent detailIntent = sessionQAComponent.getDetailIntent(this,
                    null);
            Bundle bundle = new Bundle();
            bundle.putLong("ID", mDetailObject.getId());
            detailIntent.putExtras(bundle);
            startActivity(detailIntent);
        }
    }

    /**
     * Routes menu ids to their actions. Each listed id counts as handled; any other id goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.my_notes:
                launchMyNotesForEvent();
                break;
            case R.id.my_schedule:
                addRemoveMyScheduleOnClickAction();
                break;
            case R.id.calendar:
                // Calendar goes straight to the device calendar with no confirmation and no login
                // check.
                addToCalendarOnly();
                break;
            case R.id.session_qa:
                launchSessionQAForEvent();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected boolean getMenuItemIsVisible(int id) {
        boolean visible = true;
        switch (id) {
            case R.id.my_notes:
                QPMyNotesComponent myNotesComponent = (QPMyNotesComponent) qpQuickEvent
                        .getQPComponentsByName().get(
                                QPMyNotesComponent.getComponentName());
                // Notes are hidden when the component is missing or marked not visible.
                if (myNotesComponent == null || !myNotesComponent.isVisible()) {
                    visible = false;
                }
                break;
            case R.id.my_schedule:
                // The schedule item is hidden while a schedule request is running (progress bar
                // on) or when myScheduleButtonIsEnabled is false.
                if (isLoadingProgressBarVisible() || !myScheduleButtonIsEnabled()) {
                    visible = false;
                }
                break;
            case R.id.session_qa:
                // Q&A visibility follows the event's own flag.
                visible = mDetailObject.getAllowSessionQA();
                break;
            default:
                visible = super.getMenuItemIsVisible(id);
        }
        return visible;
    }

    /**
     * Enabled only when the events component reports this event as editable for the schedule and
     * at least one of the schedule or quick meetings components is registered. The first and third
     * lookups use the same key.
     */
    private boolean myScheduleButtonIsEnabled() {
        boolean enabled = true;

        QPComponent myScheduleComp = getQPQuickEvent().getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
        QPComponent quickMeetingComp = getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        QPMyScheduleComponent qpMyScheduleComponent = (QPMyScheduleComponent) qpQuickEvent.getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
        // True only when all three lookups are null; the next line inverts it. Example: with only
        // quick meetings registered this is false, inverted to true, so editability alone decides.
        boolean myScheduleComponentAvailable = (quickMeetingComp == null && myScheduleComp == null && qpMyScheduleComponent == null);
        myScheduleComponentAvailable = !myScheduleComponentAvailable;
        boolean isEditable = qpEventsComponent.isEventEditableForMySchedule(mDetailObject.getObjectId());
        if (!isEditable || !myScheduleComponentAvailable) {
            enabled = false;
        }
        return enabled;
    }

    /**
     * Starts the log-on screen from the user manager with a flag marking a login request. The
     * intent's own component_id extra is read and written back through args, so putExtras keeps it
     * alongside the flag.
     */
    private void launchLogOn() {
        Bundle args = new Bundle();
        args.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
        Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
        args.putString("component_id", logOnIntent.getStringExtra("component_id"));
        logOnIntent.putExtras(args);
        startActivity(logOnIntent);
    }
}
