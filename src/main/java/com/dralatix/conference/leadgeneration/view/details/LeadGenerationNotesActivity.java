/*
 * Lets the user edit the note on a single lead and send it to the server. onCreate first resolves
 * the lead and attendee DAOs, then loads the lead named in the intent extras, then looks up,
 * styles and fills the views. Saving writes the note to the local lead and disables the editor
 * while the lead generation component sends it. The send callback re-enables the editor, hides the
 * progress bar, and either closes the screen or shows the error message.
 */
package com.dralatix.conference.leadgeneration.view.details;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.leadgeneration.QPLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

public class LeadGenerationNotesActivity extends QMActionBarFragmentActivity{

	private MyLeadGenerationDAO mLeadGenerationDAO;
	private AttendeeDAO mAttendeeDAO;
	private TextView mNoteHeaderText;
	private EditText mNoteEditText;
	private Button mCancelButton;
	private Button mSaveButton;
	/**
	 * Lead being edited. It is loaded only when the extras carry activeRecordObjectID, and both
	 * bindContents and the save path read it.
	 */
	private QPMyLeadGeneration mLead;
	private Context mContext;
	private QPAttendee mAttendee;
	/**
	 * Holds the editor's own background while it is greyed out during a send, so the callback can
	 * put it back.
	 */
	private Drawable backgroundColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leadgen_notes_edit);
		// The DAOs must exist before the lead is loaded from its object id below.
		initializeDAO();
		mContext = this;
		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("activeRecordObjectID")) {
			String leadObjectId = extras.getString("activeRecordObjectID");
			mLead = mLeadGenerationDAO.init(leadObjectId);
		}
		// The order matters because styleViews and bindContents use the view fields that
		// setupActivity looks up.
		setupActivity();
		styleViews();
		bindContents();
	}

	private void initializeDAO(){
		// Each null guard means a later call reuses the DAO already fetched from its component
		// rather than looking it up again.
		if(mLeadGenerationDAO == null){
			QPLeadGenerationComponent leadGenerationComponent = (QPLeadGenerationComponent) getQPComponentByName(QPLeadGenerationComponent.getComponentName());
			mLeadGenerationDAO = leadGenerationComponent.getMyLeadGenerationDAO();
		}
		
		if (mAttendeeDAO == null) {
			QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) getQPComponentByName(QPAttendeesComponent.getComponentName());
			mAttendeeDAO = attendeesComponent.getQPAttendeeDAO();
		}
	}
	
	@Override
	protected void setupActivity(){
		super.setupActivity();
		mNoteHeaderText = (TextView)findViewById(R.id.leadGenerationNoteHeaderText);
		mNoteEditText = (EditText)findViewById(R.id.leadGenerationNoteEditText);
		mCancelButton = (Button)findViewById(R.id.leadGenerationNoteCancelButton);
		mSaveButton = (Button)findViewById(R.id.leadGenerationNoteSaveButton);

	}
	
	@Override
	protected void styleViews(){
		TextUtility.setTextStyleSecondary(mNoteHeaderText, getStyleSheet());
		mNoteEditText.setTextColor(getStyleSheet().getSecondaryColor());
	}
	
	@Override
	protected void bindContents(){
		// The header gets the attendee's full name only when that attendee record exists;
		// otherwise it keeps whatever the layout set.
		mAttendee = mAttendeeDAO.init(mLead.getAttendeeObjectId());
		if(mAttendee.exists()){
			TextUtility.setText(mNoteHeaderText, mAttendee.getFullName());
		}
		
		// An empty or null note is not copied in, so the field stays as laid out.
		if(!TextUtils.isEmpty(mLead.getNote())){
			mNoteEditText.setText(mLead.getNote());
		}
		mNoteEditText.setMinLines(3);
		// Places the cursor after the last character so typing continues the existing note.
		mNoteEditText.setSelection(mNoteEditText.getText().length());
		
		// Labels come from the localer, with the bundled string resource as the fallback.
		mCancelButton.setText(localer.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
		mSaveButton.setText(localer.getString(L.BUTTON_SAVE, getString(R.string.BUTTON_SAVE)));
		
		mCancelButton.setOnClickListener(getCancelClickListener());
		mSaveButton.setOnClickListener(getSaveButtonClickListener());
	}
	
    private View.OnClickListener getCancelClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	finish();
            }
        };
    }
	private View.OnClickListener getSaveButtonClickListener(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// When offline only a toast is shown, and the note is neither stored nor sent,
				// since storing happens inside saveAndSendViaWS.
				if (ActivityUtility.isOnline(mContext)) {
					saveAndSendViaWS();
				} else {
					ActivityUtility.showSmartToastMessage(mContext, localer.getString(L.ALERT_NO_CONNECTION_MESSAGE, getString(R.string.ALERT_NO_CONNECTION_MESSAGE)));
				}
			}
		};
	}
	
    private void saveAndSendViaWS() {
		// The note is set and saved on the local lead before the network call; an exception from
		// save is printed and the send still goes ahead.
		String note = mNoteEditText.getText().toString();
		mLead.setNote(note );
		try {
			mLead.save();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The editor is disabled and greyed to block edits while the request is pending; the
		// callback undoes both.
		mNoteEditText.setEnabled(false);
		
        backgroundColor = mNoteEditText.getBackground();
		mNoteEditText.setBackgroundColor(Color.GRAY);
		setLoadingProgressBarVisible(true);
		((QPLeadGenerationComponent) qpComponent).editLeadNote(editNoteUICallback(), mLead.getMyLeadGenerationId(), note);
    }
    
	private QMCallback<Boolean> editNoteUICallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(final Boolean success, final Exception e) {
				// The background is restored with setBackground from API 16 on and with the older
				// setBackgroundDrawable below that.
				mNoteEditText.setEnabled(true);
		         if (Build.VERSION.SDK_INT >= 16) {
		             mNoteEditText.setBackground(backgroundColor);
		         } else {
		             mNoteEditText.setBackgroundDrawable(backgroundColor);
		         }
				// finish and the toast are posted through runOnUiThread. On success the screen
				// closes; on failure it stays open showing the exception's message, so the user
				// can try again.
				if (success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showSmartToastMessage(mContext, e.getMessage());
						} 
					});
				}
				
				// The progress bar is hidden whether or not the send succeeded.
				setLoadingProgressBarVisible(false);
				
			}
		};
	}
	
}
