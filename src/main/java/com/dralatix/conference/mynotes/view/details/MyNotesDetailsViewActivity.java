/*
 * Shows one saved note read-only, with a header naming the attendee, speaker, event or exhibitor
 * it is linked to and a button that opens that item's detail screen. onCreate reads the note ID
 * and the linked-object type from the intent extras, loads the linked item through the matching
 * DAO, then inflates and styles the layout; onResume reloads the note and bindContents fills the
 * views. The options menu leads either to the edit screen or to a confirmation dialog whose
 * positive button deactivates the note and closes the activity. The linked item is held twice:
 * mFromObject, loaded once for the header text, and the inherited mQPObject, re-resolved on each
 * bind for the button and analytics.
 */
package com.dralatix.conference.mynotes.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAlertDialogFragment;
import com.dralatix.qmactivity.details.QMDetailsActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

import java.util.Map;

/*
 * Component: MyNotes
 * Description: Full screen, non-edit display of a note.
 *
 */
public class MyNotesDetailsViewActivity extends QMDetailsActivity implements QMAlertDialogFragment.AlertDialogFragmentListener {

    /**
     * Request code passed to the confirmation dialog; onPositiveButtonClicked compares against it
     * to tell the delete dialog apart from any other dialog using this listener.
     */
    private static final int DIALOG_MY_NOTES_DELETE = 987;

    protected ImageView myNoteEventDetailsImageView;

    protected TextView myNoteHeaderTextView;
    protected TextView myNoteNoteTextView;

    protected Button myNoteEventDetailsButton;

    private QPMyNotesComponent qpMyNotesComponent;
    private QPMyNote mDetailObject;
    private MyNoteDAO myNoteDAO;

    private ExhibitorDAO exhibitorsDAO;
    private EventDAO eventsDAO;
    private AttendeeDAO attendeesDAO;
    private SpeakerDAO speakersDAO;

    /**
     * Linked item resolved once in onCreate; only getQPObjectsDisplayName reads it. Stays null for
     * general notes or when no type extra was given.
     */
    protected QPObject mFromObject;
    /**
     * Kind of item the note is attached to, parsed from the "myNotesObjectType" extra; null when
     * that extra is missing or empty.
     */
    protected QPMyNotesComponent.FROM_TYPE mMyNoteFROMTYPE;

    /*************************************
     * -------- Activity Events --------*
     *************************************/

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run after super.onCreate, because it reads qpQuickEvent, and before the type switch
        // below, which uses the DAOs it fills.
        initializeDAOs();

        qpMyNotesComponent = (QPMyNotesComponent) qpComponent;

        myNoteDAO = qpMyNotesComponent.getMyNoteDAO();

        // Falls back to -1 when the activity was started without extras, so the DAO is asked for
        // an ID that no saved note is expected to have.
        long objId = -1;
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            objId = extras.getLong("ID");
        }

        mDetailObject = myNoteDAO.init(objId);
        String myNotesType = "";
        if(extras != null){
            myNotesType = extras.getString("myNotesObjectType");
        }
        if(!TextUtils.isEmpty(myNotesType)){
            // Enum.valueOf throws IllegalArgumentException for a name that is not a FROM_TYPE
            // constant, so the extra must hold a name() as written by goToEditScreen.
            mMyNoteFROMTYPE = QPMyNotesComponent.FROM_TYPE.valueOf(extras.getString("myNotesObjectType"));
        }

        QPMyNote mMyNote = myNoteDAO.init(objId);
        // Picks the DAO matching the note's type and loads the linked item by the note's stored
        // object ID; for GENERAL_TYPE or a null type no branch matches and mFromObject stays null.
        if(QPMyNotesComponent.FROM_TYPE.ATTENDEE_TYPE.equals(mMyNoteFROMTYPE)){
            mFromObject = attendeesDAO.init(mMyNote.getMyNoteObjectId());
        }else if(QPMyNotesComponent.FROM_TYPE.SPEAKER_TYPE.equals(mMyNoteFROMTYPE)){
            mFromObject = speakersDAO.init(mMyNote.getMyNoteObjectId());
        }else if(QPMyNotesComponent.FROM_TYPE.EVENT_TYPE.equals(mMyNoteFROMTYPE)){
            mFromObject = eventsDAO.init(mMyNote.getMyNoteObjectId());
        }else if(QPMyNotesComponent.FROM_TYPE.EXHIBITOR_TYPE.equals(mMyNoteFROMTYPE)){
            mFromObject = exhibitorsDAO.init(mMyNote.getMyNoteObjectId());
        }

        // The layout must be set before setupActivity looks up views by ID, and styleViews relies
        // on the view fields that setupActivity assigns.
        setContentView(R.layout.my_note_view);
        setupActivity();
        styleViews();
    }

    @Override
    protected void onResume(){
        super.onResume();

        Bundle extras = getIntent().getExtras();
        final long objId = extras != null ? extras.getLong("ID") : -1;

        // Invalidates the note loaded earlier before replacing it, so each resume re-reads it and
        // bindContents shows its current text and linked object.
        if(mDetailObject != null){
            mDetailObject.invalidate();
        }
        mDetailObject = myNoteDAO.init(objId);
        bindContents();
    }

    protected void setupActivity(){
        super.setupActivity();

        myNoteHeaderTextView        = (TextView)    findViewById(R.id.headerTextView);
        myNoteNoteTextView          = (TextView)    findViewById(R.id.myNoteText);
        myNoteEventDetailsImageView = (ImageView)   findViewById(R.id.noteEventImageView);
        myNoteEventDetailsButton    = (Button)      findViewById(R.id.noteEventDetailsButton);
    }

	/******************************
	 * ------ StyleSheet ------  *
	 ******************************/

    protected void styleViews(){
        View myNoteHeaderLayout = findViewById(R.id.myNoteTitleRowLayout);
        myNoteHeaderLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());

        myNoteHeaderTextView.setTextColor(
                styleSheet.getRowHeaderTextColor());

        myNoteNoteTextView.setTextColor(
                styleSheet.getPrimaryColor());

    }

	/*************************************
	 * -------- Populate Data --------  *
	 *************************************/

    protected void bindContents(){
        // Drops the previously resolved linked item before initQPObject resolves it again from the
        // component registry.
        if (mQPObject != null && mQPObject.exists()) {
            mQPObject.invalidate();
        }
        initQPObject();

        // Three outcomes for the header: no linked item resolved (general note or no type) keeps
        // this literal; an item resolved but missing from storage shows the localized general
        // label with this literal as fallback; an existing item shows its title, or its company
        // for exhibitors.
        String fromObjectDisplayName = "General Note";

        if (mQPObject != null) {
            if (!mQPObject.exists()) {
                fromObjectDisplayName = L.getString(L.LABEL_GENERAL, fromObjectDisplayName);
            } else {
                fromObjectDisplayName = getQPObjectsDisplayName();
            }
        }
        myNoteHeaderTextView.setText(fromObjectDisplayName);
        myNoteNoteTextView.setText(mDetailObject.getNote());

        if(mQPObject != null && mQPObject.exists()){
            // The button label is built from the type's object-type word, e.g. "Go to this "
            // followed by it for an event note.
            myNoteEventDetailsButton.setText("Go to this " + mMyNoteFROMTYPE.getObjectType());
            myNoteEventDetailsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("ID", mQPObject.getId());
                    // The target screen receives the linked item's ID and is told not to offer
                    // adding it to the schedule.
                    bundle.putBoolean("showAddToSchedule", false);
                    if (mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.EVENT_TYPE)) {
                        // The target detail screen comes from the component registered under that
                        // type's name; if that component is not registered, the click does
                        // nothing.
                        QPComponent mEventsComponent = qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                        if (mEventsComponent != null) {
                            Intent intent = mEventsComponent.getDetailIntent(MyNotesDetailsViewActivity.this, null);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else if (mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.EXHIBITOR_TYPE)) {
                        QPComponent mExhibitorsComponent = qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
                        if (mExhibitorsComponent != null) {
                            Intent intent = mExhibitorsComponent.getDetailIntent(MyNotesDetailsViewActivity.this, null);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else if (mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.ATTENDEE_TYPE)) {
                        QPComponent mAttendeesComponent = qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
                        if (mAttendeesComponent != null) {
                            Intent intent = mAttendeesComponent.getDetailIntent(MyNotesDetailsViewActivity.this, null);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }else if (mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.SPEAKER_TYPE)) {
                        QPComponent mSpeakersComponent = qpQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
                        if (mSpeakersComponent != null) {
                            Intent intent = mSpeakersComponent.getDetailIntent(MyNotesDetailsViewActivity.this, null);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            });
        }else{
            // With no existing linked item, the button is removed from the layout rather than left
            // without a handler.
            myNoteEventDetailsButton.setVisibility(View.GONE);
        }

    }

	/*************************************
	 * ----------- Controls ----------  *
	 *************************************/

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_my_notes_details, menu);
        // Each inflated item is shown or hidden per its ID by getMenuItemIsVisible, so the same
        // menu resource serves different configurations.
        for (int i = 0; i < menu.size(); ++i) {
            MenuItem item = menu.getItem(i);
            int menuId = item.getItemId();
            boolean menuVisible = getMenuItemIsVisible(menuId);
            item.setVisible(menuVisible);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.edit:
                goToEditScreen();
                return true;
            // Deletion is not immediate: it only opens the confirmation dialog, and the note is
            // deactivated in onPositiveButtonClicked.
            case R.id.delete:
                onDeleteClicked();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Releases the linked item resolved by bindContents or getAnalyticsParams before the base
        // class tears down.
        if(mQPObject != null && mQPObject.exists()){
            mQPObject.invalidate();
        }

        super.onDestroy();
    }

    @Override
    public void refresh(){
        // Do nothing
    }

    private void goToEditScreen() {
        Intent myNotesEditIntent;

        // Passes the same "ID" and "myNotesObjectType" keys that onCreate reads, plus a flag
        // marking the note as existing rather than new.
        myNotesEditIntent = qpMyNotesComponent.getDetailEditIntent(this, null);
        Bundle bundle = new Bundle();
        bundle.putLong("ID", mDetailObject.getId());
        if(mMyNoteFROMTYPE != null){
            bundle.putString("myNotesObjectType", mMyNoteFROMTYPE.name());
        }
        bundle.putBoolean("myNoteIsNewNote", false);
        myNotesEditIntent.putExtras(bundle);

        startActivity(myNotesEditIntent);
    }

    private void onDeleteClicked() {
        // Title and icon arguments are null; each label uses the localized string when available
        // and the bundled resource string otherwise.
        QMAlertDialogFragment deleteConfirmDialog = QMAlertDialogFragment.newInstance(
                DIALOG_MY_NOTES_DELETE,
                null,
                null,
                L.getString(L.ALERT_DELETE_CONFIRM_MESSAGE,  getString(R.string.ALERT_DELETE_CONFIRM_MESSAGE)),
                L.getString(L.LABEL_DELETE, getString(R.string.LABEL_DELETE)),
                L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
        deleteConfirmDialog.show(getSupportFragmentManager(), QMAlertDialogFragment.TAG);
    }

    private void deleteMyNote(){
        try {
            // The note is deactivated rather than removed; any exception is caught and reported
            // with a debug message.
            mDetailObject.inActivate();
        } catch (Exception e) {
            ActivityUtility.showDebugMessage(this, "Couldn't delete the note.");
        }
    }

    @Override
    public void onPositiveButtonClicked(int id, Bundle paramBundle) {
        switch (id) {
            case DIALOG_MY_NOTES_DELETE:
                deleteMyNote();
                // Runs after deleteMyNote returns, so the screen closes even when deactivation
                // failed.
                finish();
                break;
        }
    }

    @Override
    public void onNegativeButtonClicked(int id, Bundle paramBundle) {
        // Do nothing
    }

    @Override
    public String[] getAnalyticsParams(){
        // Resolves the linked item on demand because this may be called before bindContents; an
        // existing item yields a single-element array holding its object ID, otherwise the base
        // parameters are used.
        initQPObject();
        if(mQPObject != null && mQPObject.exists()){
            String[] params = {mQPObject.getObjectId()};
            return params;
        }else{
            return super.getAnalyticsParams();
        }
    }

    /**
     * Resolves the linked item through the component registry, keyed by the note's stored object
     * ID; for a null or GENERAL_TYPE type it assigns nothing and mQPObject keeps its previous
     * value.
     */
    private void initQPObject(){
        String objectId = mDetailObject.getMyNoteObjectId();
        Map<String, QPComponent> components = getQPQuickEvent().getQPComponentsByName();
        if(mMyNoteFROMTYPE != null && !mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.GENERAL_TYPE)){
            if(mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.ATTENDEE_TYPE)){
                QPAttendeesComponent attendeeComponent = (QPAttendeesComponent) components.get(QPAttendeesComponent.getComponentName());
                AttendeeDAO attendeeDAO = attendeeComponent.getQPAttendeeDAO();
                this.mQPObject = attendeeDAO.init(objectId);
            }else if(mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.SPEAKER_TYPE)){
                QPSpeakersComponent speakerComponent = (QPSpeakersComponent) components.get(QPSpeakersComponent.getComponentName());
                SpeakerDAO speakersDAO = speakerComponent.getSpeakerDAO();
                this.mQPObject = speakersDAO.init(objectId);
            }else if(mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.EVENT_TYPE)){
                QPEventsComponent eventComponent = (QPEventsComponent) components.get(QPEventsComponent.getComponentName());
                EventDAO eventDAO = eventComponent.getEventDAO();
                this.mQPObject = eventDAO.init(objectId);
            }else if(mMyNoteFROMTYPE.equals(QPMyNotesComponent.FROM_TYPE.EXHIBITOR_TYPE)){
                QPExhibitorsComponent exhibitorComponent = (QPExhibitorsComponent) components.get(QPExhibitorsComponent.getComponentName());
                ExhibitorDAO exhibitorDAO = exhibitorComponent.getExhibitorDAO();
                this.mQPObject = exhibitorDAO.init(objectId);
            }
    	}
    }

    /**
     * Returns an empty string unless mFromObject exists and has a non-empty object ID; exhibitors
     * are named by company, the other three types by title.
     */
    private String getQPObjectsDisplayName(){
        String displayName = "";
        if(mFromObject != null && mFromObject.exists() && !TextUtils.isEmpty(mFromObject.getObjectId())){
            if(mFromObject instanceof QPAttendee){
                displayName = ((QPAttendee) mFromObject).getTitle();
            }else if(mFromObject instanceof QPSpeaker){
                displayName = ((QPSpeaker) mFromObject).getTitle();
            }else if(mFromObject instanceof QPEvent){
                displayName = ((QPEvent) mFromObject).getTitle();
            }else if(mFromObject instanceof QPExhibitor){
                displayName = ((QPExhibitor) mFromObject).getCompany();
            }
        }
        return displayName;
    }

    /**
     * Looks each component up by name in the registry; a component that is not registered leaves
     * its DAO field null.
     */
    private void initializeDAOs(){
        QPAttendeesComponent mAttendeesComponent = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        attendeesDAO = mAttendeesComponent != null ? mAttendeesComponent.getQPAttendeeDAO() : null;

        QPSpeakersComponent mSpeakersComponent = (QPSpeakersComponent) qpQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
        speakersDAO = mSpeakersComponent != null ? mSpeakersComponent.getSpeakerDAO() : null;

        QPEventsComponent mEventsComponent = (QPEventsComponent) qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
        eventsDAO = mEventsComponent != null ? mEventsComponent.getEventDAO() : null;

        QPExhibitorsComponent mExhibitorComponent = (QPExhibitorsComponent) qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
        exhibitorsDAO = mExhibitorComponent != null ? mExhibitorComponent.getExhibitorDAO() : null;
    }
}
