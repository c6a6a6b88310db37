/*
 * Shows one attendee's details in a hosted fragment and runs the action-bar menu around it.
 * onCreate loads the attendee by the intent's "ID" extra, then setupActivity builds the detail
 * fragment and bindContents commits it. Each time the favourite item is prepared or clicked, the
 * code looks up a My Attendees record for the current user. That record sets the item's icon and
 * title and picks which confirmation dialog opens, and the dialog buttons save or inactivate it
 * and invalidate the menu so it is redrawn. Other items open contacts or a new quick meeting,
 * sending a guest to log on first.
 */
package com.dralatix.conference.attendees.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.myattendees.dao.MyAttendeesDAO;
import com.dralatix.conference.myattendees.dao.MyAttendeesDAOImpl;
import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

/**
 * Activity capable of displaying an Attendee Detail of a single attendee.
 */
public class AttendeeDetailsFragmentActivity extends QMActionBarFragmentActivity implements TextUtility.TextUtilsCallback {

    /**
     * Loaded in onCreate and reloaded in onStart; setupActivity, every menu and dialog handler and
     * the analytics calls dereference it without a null check.
     */
    private QPAttendee mDetailObject;

    /**
     * Ids passed to showDialog and matched in onCreateDialog; they must stay distinct so each maps
     * to exactly one case there.
     */
    private static final int DIALOG_ADD_ATTENDEE_TO_CONTACTS = 888;
    private static final int DIALOG_ADD_ATTENDEE = 1;
    private static final int DIALOG_REMOVE_ATTENDEE = 2;

    private AttendeeDAO mAttendeeDAO;
    /**
     * Favourite lookups are keyed on the attendee's object id, the signed-in user's attendee id
     * and the attendee DAO's object type name.
     */
    private MyAttendeesDAO mMyAttendeesDAO; 

    /**
     * Built in setupActivity and placed into the layout by bindContents, so setupActivity must run
     * first.
     */
    private Fragment mDetailsFragment;
    private QPAttendeesComponent mQPAttendeesComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fragment_activity_basic);


        // The inherited component must be a QPAttendeesComponent, or this cast throws.
        mQPAttendeesComponent =(QPAttendeesComponent )qpComponent;
        mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
        mMyAttendeesDAO = new MyAttendeesDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());

        // The launching intent must carry extras; if the "ID" long is absent, getLong returns 0.
        long _id = getIntent().getExtras().getLong("ID");
        mDetailObject = mAttendeeDAO.init(_id);


        // Order matters: setupActivity reads mDetailObject's object id, and bindContents commits
        // the fragment that setupActivity created.
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Reloads the attendee each time the activity starts again so changes made elsewhere show;
        // skipped when the earlier load gave null.
        if (mDetailObject != null) {
            long _id = getIntent().getExtras().getLong("ID");
            mDetailObject = mAttendeeDAO.init(_id);
        }

        // Makes onPrepareOptionsMenu run again so the favourite item matches the stored state.
        supportInvalidateOptionsMenu();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        case R.id.add_to_favourite:
            // A record with an empty attendee id means this user has no favourite for the attendee
            // yet, so the add dialog opens; otherwise the remove dialog opens.
            QPMyFavourite myFavourite = mMyAttendeesDAO.init(mDetailObject.getObjectId(), 
                    qpQuickEvent.getQPUserManager().getUserAttendeeId(), mAttendeeDAO.getObjectTypeName());

            if (TextUtils.isEmpty(myFavourite.getAttendeeId())) {
                showDialog(DIALOG_ADD_ATTENDEE);
            } else {
                showDialog(DIALOG_REMOVE_ATTENDEE);
            }
            // The looked-up record is only needed for this check and is invalidated right after
            // it.
            myFavourite.invalidate();
            return true;

        case R.id.add_to_device:
            // Starts the contact intent straight away, without the confirmation dialog.
            addAttendeeToContact();
            return true;

        case R.id.my_notes:
            addNote();
            return true;

        case R.id.new_meeting:
            addNewMeeting();
            return true;

        default:
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showActionBar = super.onPrepareOptionsMenu(menu);

        String myAttendeesComponentName = null;
        // Null when no "My Attendees" component is configured; the null name is then passed into
        // the title format.
        QPComponent myAttendeesComponent = (QPComponent)getQPQuickEvent().getQPComponentsByName().get("My Attendees");
        if (myAttendeesComponent != null) {
            myAttendeesComponentName = myAttendeesComponent.getName();
        }

        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only the favourite item is updated here; its visibility was fixed in
            // onCreateOptionsMenu.
            switch (item.getItemId()) {
            case R.id.add_to_favourite:
                QPMyFavourite myFavourite = mMyAttendeesDAO.init(mDetailObject.getObjectId(), 
                        qpQuickEvent.getQPUserManager().getUserAttendeeId(), mAttendeeDAO.getObjectTypeName());

                // Same empty-attendee-id test as the click handler: add icon and title when the
                // attendee is not yet a favourite, remove icon and title when it is.
                if (TextUtils.isEmpty(myFavourite.getAttendeeId())) {
                    item.setIcon(R.drawable.button_add);
                    item.setTitle(getQPQuickEvent().getLocaler().getString(
                            L.LABEL_ADD_TO_COMPONENT,
                            getString(R.string.LABEL_ADD_TO_COMPONENT),
                            myAttendeesComponentName));
                } else {
                    item.setIcon(R.drawable.button_remove);
                    item.setTitle(L.getString(
                            L.LABEL_REMOVE_FROM_COMPONENT, 
                            getString(R.string.LABEL_REMOVE_FROM_COMPONENT), 
                            myAttendeesComponentName));
                }

                myFavourite.invalidate();
                break;
            }
        }
        return showActionBar;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_attendee_details, menu);
        updateOptionsMenuTitle(menu);
        // Visibility is decided once, when the menu is inflated; after that only the favourite
        // item's icon and title change.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i); 
            mi.setVisible(getMenuItemIsVisible(mi.getItemId()));
        }

        return true;
    }

    @Override
    protected boolean getMenuItemIsVisible(int itemId){
        switch (itemId) {
        case R.id.add_to_favourite:
            return getQPQuickEvent().getQPComponentsByName().containsKey("My Attendees");
        case R.id.my_notes:
            // The notes item is always hidden.
            return false;
        case R.id.new_meeting:
            // Shown only when a quick meetings component exists and the attendee is not the
            // signed-in user.
            return isQuickMeetingEnabledForAttendee();
        default:
            return super.getMenuItemIsVisible(itemId);
        }
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        // The fragment is keyed by the object id, unlike the row id that addNote and addNewMeeting
        // pass on.
        mDetailsFragment = AttendeeDetailsWithPhotoFragment.newInstance(mDetailObject.getObjectId());
    }

    @Override
    protected void styleViews() {
    }

    @Override
    protected void bindContents() {
        // Uses replace rather than add, so calling this again swaps the fragment in R.id.content
        // instead of stacking a second one.
        getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.content, mDetailsFragment)
        .commit();
    }

    /**
     * These TextUtilsCallback hooks only record analytics with the attendee's object id; the
     * clicked email, phone or url value is not used.
     */
    @Override
    public void emailClicked(String email) { 
        reportAnalytics("AttendeeComposeEmailView", mDetailObject.getObjectId());

    }

    @Override
    public void phoneClicked(String phone) {
        reportAnalytics("AttendeePhone", mDetailObject.getObjectId());

    }

    @Override
    public void urlClicked(String url) { 
        reportAnalytics("AttendeeWebSite", mDetailObject.getObjectId());

    }

    private void addNote() {
        // The component lookup is used without a null check, so the notes component must be
        // configured. The intent carries the attendee's row id, full name as title and the
        // attendee object type.
        QPComponent qpMyNotesComponent = (QPComponent) qpQuickEvent
                .getQPComponentsByName().get(QPMyNotesComponent.getComponentName());
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mDetailObject.getId());
        bundle.putString("activity_title", mDetailObject.getFullName());
        bundle.putString("myNotesObjectType", QPMyNotesComponent.FROM_TYPE.ATTENDEE_TYPE.name());
        Intent intent = qpMyNotesComponent.getMainViewIntent(this);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private boolean isQuickMeetingEnabledForAttendee() {
        return  getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName()) != null &&
                !mDetailObject.getAttendeeId().equals(qpQuickEvent.getQPUserManager().getUserAttendeeId());
    }

    @Override
    public String[] getAnalyticsParams() {
        // The only analytics parameter is the attendee's object id.
        String[] params = { mDetailObject.getObjectId() };
        return params;
    }

    @Override
    protected Dialog onCreateDialog(int id) 
    {
        Dialog dialog;
        // The string resource is the fallback title when no "My Attendees" component is
        // configured.
        String myAttendeesComponentTitle = getString(R.string.LABEL_MY_ATTENDEES_TITLE);
        QPComponent comp = (QPComponent) getQPQuickEvent().getQPComponentsByName().get("My Attendees");
        if (comp != null) {
            myAttendeesComponentTitle = comp.getTitle();
        }
        // With the framework's managed dialogs, onCreateDialog runs once per id and later
        // showDialog calls reuse that dialog, so titles and messages are fixed when it is first
        // created.
        switch (id) 
        {
        case DIALOG_ADD_ATTENDEE:
            dialog = new AlertDialog.Builder(this)
            .setTitle(myAttendeesComponentTitle)
            .setMessage(
                    getQPQuickEvent().getLocaler().getString(
                            L.ALERT_ADD_MESSAGE,
                            getString(R.string.ALERT_ADD_MESSAGE),
                            myAttendeesComponentTitle))
                    .setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Checks again at click time so an existing favourite is not saved
                            // twice; only when none exists is a new record built from the full
                            // attendee object and saved.
                            QPMyFavourite myFavourite = mMyAttendeesDAO.init(mDetailObject.getObjectId(), qpQuickEvent.getQPUserManager().getUserAttendeeId(), mAttendeeDAO.getObjectTypeName());
                            if (TextUtils.isEmpty(myFavourite.getAttendeeId())) {  
                                myFavourite = mMyAttendeesDAO.init(mDetailObject, qpQuickEvent.getQPUserManager().getUserAttendeeId(), mAttendeeDAO.getObjectTypeName());

                                try {
                                    myFavourite.save();
                                    myFavourite.invalidate();
                                } catch (Exception e) {
                                    // A save failure is only printed, and the menu is still
                                    // refreshed below, so the icon reflects whatever storage now
                                    // reports.
                                    e.printStackTrace();
                                }
                            }
                            // Both buttons refresh the menu so the favourite icon and title match
                            // storage.
                            supportInvalidateOptionsMenu();
                        }
                    } )
                    .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            supportInvalidateOptionsMenu();
                        }
                    })
                    .show();
            break;
        case DIALOG_REMOVE_ATTENDEE:
            dialog = new AlertDialog.Builder(this)
            .setTitle(myAttendeesComponentTitle)
            .setMessage(L.getString(L.ALERT_REMOVE_MESSAGE, getString(R.string.ALERT_REMOVE_MESSAGE), myAttendeesComponentTitle))
            .setPositiveButton(L.getString(L.BUTTON_OK,getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    QPMyFavourite myFavourite = mMyAttendeesDAO.init(mDetailObject.getObjectId(), qpQuickEvent.getQPUserManager().getUserAttendeeId(),  mAttendeeDAO.getObjectTypeName());
                    try {
                        // Removal inactivates the record rather than deleting it; a failure is
                        // printed and the menu is refreshed regardless.
                        myFavourite.inActivate();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    supportInvalidateOptionsMenu();
                }
            } )
            .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    supportInvalidateOptionsMenu();
                }
            })
            .show();
            break;
        case DIALOG_ADD_ATTENDEE_TO_CONTACTS:
            dialog = new AlertDialog.Builder(this)
            .setTitle(L.getString(L.LABEL_CONTACT, getString(R.string.Contacts)))
            .setMessage(L.getString(L.ALERT_MY_ATTENDEES_ADD_MESSAGE, getString(R.string.Attendee_addToContacts)))
            .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)),               
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Yes takes the same contact path as the menu item; No only dismisses.
                    addAttendeeToContact();
                }
            })
            .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)),                 
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }

            })                  
            .create();

            break;
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    protected void addAttendeeToContact() {
        // Analytics is reported before the contact intent is fetched and started.
        reportAnalytics("AttendeeContactAdd", mDetailObject.getObjectId());
        Intent intent = mQPAttendeesComponent.getAddAttendeeToContact(mDetailObject);
        startActivity(intent);
    }

    protected boolean isLoginRequired() {
        // True when no user is logged in.
        return !getQPQuickEvent().getQPUserManager().getUserLoggedIn();
    }

    private void addNewMeeting() {
        // A guest is sent to the log-on view with the start-for-login flag and the view's own
        // component_id extra put back into the bundle; no meeting is opened on this path.
        if (isLoginRequired()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true);
            Intent logOnIntent = getQPQuickEvent().getQPUserManager().getLogOnView();
            bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));

            logOnIntent.putExtras(bundle);
            startActivity(logOnIntent);
        } else {
            // The quick meetings lookup has no null check; the menu item that leads here is
            // visible only when that component exists. The new meeting gets this attendee's row id
            // under "ID".
            Intent intent = ((QPQuickMeetingsComponent)qpQuickEvent
                    .getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName()))
                    .getNewMeetingIntent(this, null);
            Bundle bundle = new Bundle();
            bundle.putLong("ID", mDetailObject.getId());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
