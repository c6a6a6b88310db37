/*
 * Edits one note, either new or already stored, which may be linked to an attendee, speaker, event
 * or exhibitor record or stand alone as a general note. onCreate reads the intent extras to choose
 * between a new and an existing note and to find the linked record type, loads the note and record
 * through DAOs taken from named components, and then builds the screen. The back key, the home
 * button and a tap on the record image all go through showWarningOfUnsavedNotesDialog. That method
 * compares the stored text with the edited text and then closes, runs the follow-up action, or
 * offers discard, save or cancel. Saving stamps the time in seconds, reports analytics and stores
 * only non-empty text.
 */
package com.dralatix.conference.mynotes.view.details;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.dralatix.conference.mynotes.QPMyNotesComponent.FROM_TYPE;
import com.dralatix.conference.mynotes.dao.MyNoteDAO;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class MyNotesDetailsEditActivity extends QMActionBarFragmentActivity {

    /**
     * Follow-up action codes that callers pass to showWarningOfUnsavedNotesDialog;
     * handleUnsavedDialogPositiveAction switches on them once the user has discarded or saved, or
     * when nothing differs.
     */
    private static final int UNSAVED_POSITIVE_ACTION_DO_NOTHING = 0;
    private static final int UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS = 1;
    private static final int UNSAVED_POSITIVE_ACTION_GO_HOME = 2;
   
    /**
     * The note being edited; for a new note saveMyNote replaces this object with one built by the
     * DAO.
     */
    private QPMyNote mMyNote;
    
    /**
     * Read from the intent extras, where a missing flag counts as a new note.
     */
    private boolean isNewNote = false; 
    
    protected ImageView myNoteActiveRecordDetailsImageView;
    protected EditText myNoteNoteEditTextView;
    protected TextView myNoteHeaderTextView;
    
    /**
     * The record the note is attached to; it stays null for general notes.
     */
    private QPObject mFromObject;
    
    private MyNoteDAO myNotesDAO;
    private AttendeeDAO attendeesDAO;
    private SpeakerDAO speakersDAO;
    private EventDAO eventsDAO;
    private ExhibitorDAO exhibitorsDAO;

    private QPMyNotesComponent myNotesComponent;

    private Bundle mBundle;
    /**
     * Parsed from the "myNotesObjectType" extra; GENERAL_TYPE when that extra is missing or empty.
     */
    private QPMyNotesComponent.FROM_TYPE myNoteFROMTYPE;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent previousIntent = getIntent();
        Bundle bundle = previousIntent.getExtras();
        
        isNewNote = bundle.getBoolean("myNoteIsNewNote", true);
        
        super.onCreate(savedInstanceState);
        
        // The DAOs must exist before the note and linked record are loaded below.
        initializeDAOs();
        
        mBundle = bundle;
        
        String myNoteType = bundle.getString("myNotesObjectType");
        if(!TextUtils.isEmpty(myNoteType)){
            // Enum valueOf throws IllegalArgumentException if the string matches no constant name.
            myNoteFROMTYPE = FROM_TYPE.valueOf(myNoteType);
        } else {
            myNoteFROMTYPE = FROM_TYPE.GENERAL_TYPE;
        }
        
        // getLong gives 0 when "ID" is absent. For a new note this ID names the linked record; for
        // an existing note it names the note itself.
        long _id = bundle.getLong("ID");
        if(isNewNote) {
            mMyNote = myNotesDAO.init();
            
            if(myNoteFROMTYPE != null) {
                if(!myNoteFROMTYPE.equals(FROM_TYPE.GENERAL_TYPE)){
                    
                    if(myNoteFROMTYPE.equals(FROM_TYPE.ATTENDEE_TYPE)){
                        mFromObject = attendeesDAO.init(_id);
                    } else if(myNoteFROMTYPE.equals(FROM_TYPE.SPEAKER_TYPE)){
                        mFromObject = speakersDAO.init(_id);
                    } else if(myNoteFROMTYPE.equals(FROM_TYPE.EVENT_TYPE)){
                        mFromObject = eventsDAO.init(_id);
                    } else if(myNoteFROMTYPE.equals(FROM_TYPE.EXHIBITOR_TYPE)){
                        mFromObject = exhibitorsDAO.init(_id);
                    }
                }
            }
        } else {
             // For an existing note the linked record is found through the object id stored on the
             // note, not through the intent ID; GENERAL_TYPE leaves mFromObject null.
             mMyNote = myNotesDAO.init(_id);
            
            if(myNoteFROMTYPE.equals(FROM_TYPE.ATTENDEE_TYPE)){
                mFromObject = attendeesDAO.init(mMyNote.getMyNoteObjectId());
            } else if(myNoteFROMTYPE.equals(FROM_TYPE.SPEAKER_TYPE)){
                mFromObject = speakersDAO.init(mMyNote.getMyNoteObjectId());
            } else if(myNoteFROMTYPE.equals(FROM_TYPE.EVENT_TYPE)){
                mFromObject = eventsDAO.init(mMyNote.getMyNoteObjectId());
            } else if(myNoteFROMTYPE.equals(FROM_TYPE.EXHIBITOR_TYPE)){
                mFromObject = exhibitorsDAO.init(mMyNote.getMyNoteObjectId());
            }
        }
        loadLayout();
    }

    /**
     * The order matters: the layout must be inflated before setupActivity looks up views, and the
     * views must be found before they are styled and filled.
     */
    private void loadLayout() {
        setContentView(R.layout.my_note_edit);
        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
        
        myNoteHeaderTextView = (TextView) findViewById(R.id.headerTextView);
        myNoteNoteEditTextView = (EditText) findViewById(R.id.myNoteText);
        myNoteActiveRecordDetailsImageView = (ImageView) findViewById(R.id.noteEventImageView);        
    }

    @Override
    protected void styleViews() {
        View myNoteHeaderLayout = findViewById(R.id.myNoteTitleRowLayout);
        // Colours come from the inherited styleSheet, so the header row and text follow the app
        // theme.
        myNoteHeaderLayout.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
        
        myNoteHeaderTextView.setTextColor(styleSheet.getRowHeaderTextColor());
        
        myNoteNoteEditTextView.setTextColor(styleSheet.getPrimaryColor());
        
    }

    @Override
    protected void bindContents() {
        
        // The header uses the linked record's title, or the company for an exhibitor, only if that
        // record exists and has a non-empty object id; otherwise it uses the localized
        // general-notes label, with the string resource as fallback.
        String myNoteHeaderText = "";
        if(mFromObject != null && mFromObject.exists() && !TextUtils.isEmpty(mFromObject.getObjectId())){
            if(mFromObject instanceof QPAttendee) {
                myNoteHeaderText = ((QPAttendee)mFromObject).getTitle();
            } else if(mFromObject instanceof QPSpeaker) {
                myNoteHeaderText = ((QPSpeaker)mFromObject).getTitle();
            } else if(mFromObject instanceof QPEvent){
                myNoteHeaderText = ((QPEvent)mFromObject).getTitle();
            } else if(mFromObject instanceof QPExhibitor){
                myNoteHeaderText = ((QPExhibitor)mFromObject).getCompany();
            }
        } else {
            myNoteHeaderText = L.getString(L.LABEL_GENERAL_NOTES, getString(R.string.LABEL_GENERAL_NOTE));
        }
        
        TextUtility.setText(myNoteHeaderTextView, myNoteHeaderText);
        
        // Shows the stored text, or the note's initial text for a new note, and focuses the field
        // so typing can start at once.
        myNoteNoteEditTextView.setText(mMyNote.getNote());
        myNoteNoteEditTextView.requestFocus();
        myNoteNoteEditTextView.setHint(L.getString(L.LABEL_ENTER_YOUR_NOTE, getString(R.string.LABEL_ENTER_YOUR_NOTE)));
        
        // Tapping the image checks for unsaved text before opening the linked record's details.
        myNoteActiveRecordDetailsImageView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS);
            }
        });
    }
    
    @SuppressLint("UseValueOf")
    protected void saveMyNote() {
        String noteText = myNoteNoteEditTextView.getText().toString();
        
        mMyNote.setNote(noteText);
        // Epoch milliseconds divided by 1000 give whole seconds, for example 5432100 ms becomes
        // 5432, which goes through a string into an Integer.
        mMyNote.setTime(new Integer(""+System.currentTimeMillis()/1000));

        // A new note is rebuilt through the DAO from the user's attendee id, the linked object id
        // (empty for a general note), the type and the typed text. A linked record that does not
        // exist falls back to GENERAL_TYPE.
        if(isNewNote) {
            if(mFromObject != null && mFromObject.exists()) {
                mMyNote = myNotesDAO.init(myNotesComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId(), mFromObject.getObjectId(), myNoteFROMTYPE, noteText);
            } else {
                mMyNote = myNotesDAO.init(myNotesComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId(), "", FROM_TYPE.GENERAL_TYPE, noteText);
            }
            // New notes report "save:secondary" with the note's object id; existing ones report
            // "save:primary" with the linked object id, or "" when there is none.
            reportAnalyticsWithName(QPMyNotesComponent.getComponentName(), "save:secondary", mMyNote.getMyNoteObjectId());

        } else {
            String objectId = "";
            if (mFromObject != null && mFromObject.exists()) {
                objectId = mFromObject.getObjectId();
            }
            reportAnalyticsWithName(QPMyNotesComponent.getComponentName(),"save:primary",objectId);
        }

        try{
            // Empty text is never stored, and a toast explains why. Any exception from save is
            // caught and shown as a toast, so the activity stays usable.
            if(!TextUtility.isEmpty(noteText)){
                mMyNote.save();
            } else {
                ActivityUtility.showShortToastMessage(this, "Cannot save empty notes");
            }
            
        } catch(Exception e){
            ActivityUtility.showShortToastMessage(this, "Failed to save the your notes");
        }
    }
    
    /**
     * Three outcomes. If the stored and edited texts are both empty, the activity finishes
     * whatever action was asked. If both are non-empty and equal after trimming, the action runs
     * with no prompt; for example "Hi " and "Hi" count as equal. Any other pair, such as "" and
     * "x", opens the dialog.
     */
    protected void showWarningOfUnsavedNotesDialog(final int afterPositiveAction) {
        
        String noteText = myNoteNoteEditTextView.getText().toString();
            if(TextUtils.isEmpty(mMyNote.getNote()) && TextUtils.isEmpty(noteText)){
            //nothing to save, just close
            finish();
        } else if(!TextUtils.isEmpty(mMyNote.getNote()) && !TextUtils.isEmpty(noteText) &&
                        mMyNote.getNote().trim().equals(noteText.trim())){
            handleUnsavedDialogPositiveAction(afterPositiveAction);
        }else {
            
	        // Discard runs the action without saving. Save calls saveMyNote and then runs the
	        // action even if the save was refused or failed. Cancel only closes the dialog so
	        // editing can go on.
	        new AlertDialog.Builder(this)
	            .setTitle(L.getString(L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE, getString(R.string.MyNotes_dialogueToDiscardTitle)))
	            .setMessage(L.getString(L.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE, getString(R.string.ALERT_MY_NOTES_CLOSE_WITHOUT_SAVING_MESSAGE)))
	            .setPositiveButton(L.getString(L.BUTTON_DISCARD, getString(R.string.Discard)), new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    
	                    handleUnsavedDialogPositiveAction(afterPositiveAction);
	                }
	            })
	            .setNeutralButton(L.getString(L.BUTTON_SAVE, getString(R.string.BUTTON_SAVE)), new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    
	                    saveMyNote();
	                    handleUnsavedDialogPositiveAction(afterPositiveAction);
	                }
	            })
	            .setNegativeButton(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)), new DialogInterface.OnClickListener() {
	                
	                @Override
	                public void onClick(DialogInterface dialog, int which) {
	                    //close dialog and let the user keep working
	                }
	            })	            
	            .show();
        }     
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press is handled, not auto-repeats; DO_NOTHING ends in finish once
        // the check passes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            
            showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_DO_NOTHING);
                                
        }
        // Returns false for every key, back included, so the event is reported as not consumed.
        return false;
    }

    /**
     * Runs the follow-up after a discard, a save or a no-change check. DO_NOTHING and GO_HOME both
     * just finish.
     */
    private void handleUnsavedDialogPositiveAction(int afterPositiveAction) {
        switch(afterPositiveAction) {
            case UNSAVED_POSITIVE_ACTION_DO_NOTHING :
            {
                finish();
            }
            break;
            case UNSAVED_POSITIVE_ACTION_GO_TO_EVENT_DETAILS :
            {
                // a general note has no linked record to open
                if (mFromObject == null) {
                    finish();
                    break;
                }

                Bundle bundle = new Bundle();
                bundle.putLong("ID", mFromObject.getId());
                
                // Only events and exhibitors have a detail screen to open, and in that case this
                // activity stays open underneath. Attendee, speaker and any other type simply
                // finish.
                if(myNoteFROMTYPE.equals(FROM_TYPE.EVENT_TYPE)){
                    
                    // The component is looked up by name; if it is not registered, nothing starts
                    // and the activity stays open.
                    QPComponent eventComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                    if(eventComponent != null){
                        Intent intent = eventComponent.getDetailIntent(this, null);
                        intent.putExtra("ID", mFromObject.getId());
                        startActivity(intent);
                    }
                } else if(myNoteFROMTYPE.equals(FROM_TYPE.EXHIBITOR_TYPE)){
                    QPComponent exhibitorComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
                    if(exhibitorComponent != null){
                        Intent intent = exhibitorComponent.getDetailIntent(this, null);
                        intent.putExtra("ID", mFromObject.getId());
                        startActivity(intent);
                    }
                } else {
                    finish();
                }
                
                
            }
            break;
        
            // There is no break here, so control falls into the empty default and the only effect
            // is finish.
            case UNSAVED_POSITIVE_ACTION_GO_HOME :
            {
                finish();
            }
            
            default : {
                //do nothing
            }
        }
    }

	/**
	 * Parameters are the linked object id plus "New Note" for new notes, only the id for existing
	 * ones, and a single empty string when there is no linked record.
	 */
	@Override
    public String[] getAnalyticsParams() {
        String[] params = null;
        if(mFromObject != null){
            if(isNewNote){
                params = new String[]{mFromObject.getObjectId(),"New Note"};
            } else {
                params = new String[]{mFromObject.getObjectId()};
            }
        } else {
            params = new String[]{""};
        }
        return params;
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu_my_notes_edit_details, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    boolean result = false;
	    switch (item.getItemId()) {
		    case android.R.id.home:
		    {
		        // Home goes through the unsaved-text check before finishing.
		        showWarningOfUnsavedNotesDialog(UNSAVED_POSITIVE_ACTION_GO_HOME);
		    }
		        return true;
	        case R.id.save:
	        {
	        	// Save finishes the screen even when saveMyNote refused empty text or failed,
	        	// since both cases only show a toast.
	        	saveMyNote();
	            finish();
	            
	        }
	            return true;
	
	        default:
	        	result = super.onOptionsItemSelected(item);
	    }
	    return result;
	}

	@Override
    protected String getAnalyticsViewKey() {
        return "details:secondary";
    }

    /**
     * Each component is fetched by name from qpQuickEvent's map and cast to its own type, and its
     * DAO is kept. myNotesComponent is also kept as a field because saveMyNote needs it for the
     * user's attendee id.
     */
    private void initializeDAOs() {
        myNotesComponent = (QPMyNotesComponent) qpQuickEvent.getQPComponentsByName().get(QPMyNotesComponent.getComponentName());
        myNotesDAO = myNotesComponent.getMyNoteDAO();
        
        QPAttendeesComponent attendeesComponent  = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        attendeesDAO = attendeesComponent.getQPAttendeeDAO();
        
        QPSpeakersComponent speakersComponent = (QPSpeakersComponent) qpQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
        speakersDAO = speakersComponent.getSpeakerDAO();

        QPEventsComponent eventsComponent = (QPEventsComponent) qpQuickEvent.getQPComponentsByName().get( QPEventsComponent.getComponentName() );
        eventsDAO = eventsComponent.getEventDAO();

        QPExhibitorsComponent exhibitorsComponent  = (QPExhibitorsComponent) qpQuickEvent.getQPComponentsByName().get( QPExhibitorsComponent.getComponentName() );
        exhibitorsDAO = exhibitorsComponent.getExhibitorDAO();
    }
}
