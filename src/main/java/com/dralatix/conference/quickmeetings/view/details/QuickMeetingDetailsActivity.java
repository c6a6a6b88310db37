/*
 * Shows one quick meeting's title, location, date, time and invitee list, and lets the user cancel
 * the meeting. onCreate takes the meeting, schedule, attendee and link DAOs from the event's
 * component registry and loads the meeting from the "ID" intent extra. It then calls
 * setupActivity, bindContents and styleViews in that order. While binding, any accepted or
 * declined invitee responses that are not yet marked as viewed are acknowledged to the service.
 * Cancelling runs through three managed dialogs in turn (confirm, progress, success), and the
 * isBackActive flag blocks the back key while the cancel request is pending.
 */
package com.dralatix.conference.quickmeetings.view.details;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.QuickMeetingHeaderAdapter;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;
import java.util.Hashtable;

public class QuickMeetingDetailsActivity extends QMActionBarFragmentActivity {
	
	/**
	 * Ids passed to showDialog and dismissDialog and matched in the switch of onCreateDialog.
	 */
	private static final int DIALOG_CANCEL_CONFIRM = 55;
	private static final int DIALOG_CANCEL_SUCCESS = 56;
	private static final int DIALOG_CANCEL_PROGRESS = 57;

	/**
	 * Set to false when Yes is tapped in the confirm dialog, and set back to true in either branch
	 * of the cancel callback.
	 */
	private boolean isBackActive;
	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private TextView mDateTextView;
	private TextView mTimeTextView;
	private Button mCancelButton;	
	/**
	 * Set in onCreate and read later by the dialog listeners and callbacks; because it is static,
	 * every instance of this activity shares it.
	 */
	private static QPMeeting mMeeting;
	private ListView mAttendeesListView;
	private MeetingDAO mMeetingDAO; 
	private AttendeeDAO mAttendeesDAO; 
	private QuickMeetingHeaderAdapter mArrayAdapter;
	private MyScheduleDAO mMyScheduleDAO;	
	private AttendeeMeetingsLinkDAO mAMDAO;
	
    @Override
    public void onCreate(Bundle savedInstanceState) { 
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.quickmeeting_details);
        
    	mMeetingDAO = ((QPQuickMeetingsComponent)qpComponent).getMeetingDAO();
    	// The schedule and attendee components may be missing from the event's map, and then their
    	// DAOs stay null.
    	final QPMyScheduleComponent myScheduleComponent = (QPMyScheduleComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
    	if(myScheduleComponent != null){
    		mMyScheduleDAO = myScheduleComponent.getMyScheduleDAO();
    	}
    	final QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
    	if(attendeesComponent != null){
    		mAttendeesDAO = attendeesComponent.getQPAttendeeDAO();
    	}
    	// The long "ID" extra is passed to MeetingDAO.init to load the meeting shown on this
    	// screen.
    	long _id = getIntent().getExtras().getLong("ID");
    	mMeeting = mMeetingDAO.init(_id); 
    	mAMDAO = ((QPQuickMeetingsComponent)qpComponent).getAttendeeMeetingsLinkDAO();
     	
    	// Order matters: bindContents writes to the views that setupActivity finds, and styleViews
    	// colours those same views.
    	setupActivity();
    	bindContents();
    	styleViews();
	}

    @Override
    protected void setupActivity() {
        super.setupActivity();
        mTitleTextView = (TextView) findViewById(R.id.meetingTitleTextView);
        mLocationTextView = (TextView) findViewById(R.id.meetingLocationTextView);
        mDateTextView = (TextView) findViewById(R.id.meetingDateTextView);
        mTimeTextView = (TextView) findViewById(R.id.meetingTimeTextView);
        mAttendeesListView = (ListView) findViewById(R.id.attendeeListView);
        mCancelButton = (Button) findViewById(R.id.cancelButton);
        // Back works normally until a cancel request starts.
        isBackActive = true;
    }

	@Override
	protected void bindContents() {		
    	// Each label passes a localization key, with the bundled string resource as the second
    	// argument.
    	mCancelButton.setText(L.getString(L.BUTTON_CANCEL_MEETING, getString(R.string.BUTTON_CANCEL_MEETING)));
    	TextUtility.setText(mTitleTextView, mMeeting.getTitle());
    	TextUtility.setText(mLocationTextView, mMeeting.getLocation());
    	String meetingDate = mMeeting.getMeetingDate();
    	// The stored date is yyyy-MM-dd and is shown as weekday, month name and day, so
    	// "2015-04-09" becomes "Thursday April 9". An empty date is passed through unconverted.
    	if(!TextUtils.isEmpty(meetingDate)) {
    		meetingDate = DateTimeExtensions.convertDateStringFormat(meetingDate, "yyyy-MM-dd", "EEEE MMMM d");
    	}
    	TextUtility.setText(mDateTextView, meetingDate);
    	// Start and end times are stored as strings holding a long, so a non-numeric value makes
    	// Long.parseLong throw NumberFormatException. Both are formatted as "h:mm a", giving for
    	// example "9:30 AM - 10:00 AM".
    	String startTime = DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getStartTime()), "h:mm a");
    	String endTime = DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getEndTime()), "h:mm a");
    	TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
    	Cursor cursor = mAMDAO.getAttendeeMeetingLinkForMeeting(mMeeting.getMeetingId());
    	ArrayList<QPAttendeeMeetingsLink> listOfAttendeeMeetingLinks = mAMDAO.convertToList(cursor);
       	// The header adapter takes a map of sections, and here there is a single section keyed by
       	// the localized invitees title whose rows are the link list.
       	Hashtable<String,Object> contents = new Hashtable<String,Object>();
       	contents.put(L.getString(L.LABEL_INVITEES_TITLE, getString(R.string.LABEL_INVITEES_TITLE)), listOfAttendeeMeetingLinks);
       	// Runs before the adapter is built, using the list just loaded from the link DAO.
       	sendMeetingResponseAcknowledgement(listOfAttendeeMeetingLinks);
       	mArrayAdapter = new QuickMeetingHeaderAdapter(this, mMeetingDAO, mAttendeesDAO, styleSheet, R.layout.list_generic_header, 0, contents, true, mAttendeesListView);
	    mAttendeesListView.setAdapter(mArrayAdapter);
	    ActivityUtility.isOnline(this);
	    
	    mCancelButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                if(ActivityUtility.isOnlineForAction(QuickMeetingDetailsActivity.this)){
                    showDialog(DIALOG_CANCEL_CONFIRM);
                }
            }
        });
	}
	


	/**
	 * Does nothing when offline. When online, it sends one ownerHasReadMeetingResponse request per
	 * link whose status is Accepted or Declined and whose owner-viewed flag is not "1". Each
	 * request gets its own callback, so every link is updated on its own.
	 */
	private void sendMeetingResponseAcknowledgement(ArrayList<QPAttendeeMeetingsLink> listOfAttendeeMeetingLinks) {
		if (ActivityUtility.isOnline(this)) {
			Cursor c = mAMDAO.getAttendeeMeetingLinkForMeeting(mMeeting.getMeetingId());
			for (QPAttendeeMeetingsLink link : listOfAttendeeMeetingLinks) {
				// The status is compared with the enum constant names, so only the exact strings
				// "Accepted" and "Declined" qualify.
				String meetingResponse = link.getStatus();
				// Acknowledge accepted or declined responses the owner has not viewed yet
				if (!link.getOwnerHasViewedResponse().equals("1") && (QPMeeting.MEETING_RESPONSE.Accepted.name().equals(meetingResponse) || QPMeeting.MEETING_RESPONSE.Declined.name().equals(meetingResponse))) {
					((QPQuickMeetingsComponent)qpComponent).ownerHasReadMeetingResponse(getAckMeetingResponseWSCallback(link), mMeeting.getMeetingId(), link.getAttendeeId(), "1", null);
				}
			}
			c.close();
		}
	}

	
	/**
	 * On success the link is marked "1" and saved locally, so it is skipped the next time the
	 * screen binds. On failure the flag is left alone, so the acknowledgement is tried again the
	 * next time the screen binds.
	 */
	private QMCallback<Boolean> getAckMeetingResponseWSCallback(final QPAttendeeMeetingsLink meetingLink) {
		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean success, Exception e) {
				if (success) {
					meetingLink.setOwnerHasViewedResponse("1");
					try {
						meetingLink.save();
						ActivityUtility.showShortToastMessage(QuickMeetingDetailsActivity.this, "Response acknowledged.");
					} catch (Exception e1) {
						QL.with(this).e("Error parsing ackMeeting response ", e1);
					} 
				}
			}
		};
	}

	/**
	 * Both branches post their work to the UI thread, where the dialogs and toast are handled. On
	 * success back is re-enabled, the progress dialog is swapped for the success dialog, and the
	 * meeting is saved locally as Cancelled. On failure a toast is shown, the progress dialog is
	 * closed, and the local meeting is left unchanged.
	 */
	private QMCallback<Boolean> cancelMeetingCallback(){
		return new QMCallback<Boolean>(){

		    @Override
            public void done(final Boolean success, final Exception e) {
		        if(success){
		            QuickMeetingDetailsActivity.this.runOnUiThread(new Runnable(){
                        @Override  
                        public void run() {
                            isBackActive = true;
                            dismissDialog(DIALOG_CANCEL_PROGRESS);
                            showDialog(DIALOG_CANCEL_SUCCESS);
                            // The local status is changed only after the service has reported
                            // success.
                            mMeeting.setStatus(QPMeeting.MEETING_STATUS.Cancelled.name());
                            try {
                                mMeeting.save();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }  
                    });
		        }
		        else {
	                QuickMeetingDetailsActivity.this.runOnUiThread(new Runnable(){
	                    @Override  
	                    public void run() {
	                        isBackActive = true;
	                        Toast.makeText(QuickMeetingDetailsActivity.this, L.getString(L.ALERT_QUICKMEETINGS_UNABLE_TO_CANCEL_MESSAGE, QuickMeetingDetailsActivity.this.getString(R.string.QuickMeeting_unableToCancel)), Toast.LENGTH_SHORT).show();
	                        dismissDialog(DIALOG_CANCEL_PROGRESS);
	                    }
	                });
		        }
		    }
		    
		};
	}

  
    @Override
    protected Dialog onCreateDialog(int id) {  
        Dialog dialogue;
        switch(id) {
        	case DIALOG_CANCEL_CONFIRM:
    	        AlertDialog.Builder warningBuilder = new AlertDialog.Builder(this);
    	    	warningBuilder.setMessage(L.getString(L.ALERT_QUESTION_CANCEL_MEETING_MESSAGE, getString(R.string.QuickMeeting_dialogueToCancelMessage)))   		
    	    	       .setCancelable(false)
    	    		   .setTitle(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)))
    	    	       .setPositiveButton(L.getString(L.ALERT_YES, getString(R.string.Yes)), new DialogInterface.OnClickListener() {
    	    	           @SuppressWarnings("deprecation")
    	    	           public void onClick(DialogInterface dialog, int id) {
    	    	               // Back is disabled before the request is sent. editMeeting receives
    	    	               // the Cancelled status name and the current user's attendee id, and
    	    	               // the callback built here finishes the flow.
    	    	               isBackActive = false;
    	    	               ((QPQuickMeetingsComponent)qpComponent).editMeeting(cancelMeetingCallback(),mMeeting.getMeetingId(), QPMeeting.MEETING_STATUS.Cancelled.name(), qpQuickEvent.getQPUserManager().getUserAttendeeId(), null);
    	    	               dialog.cancel();
    	    	               // The confirm dialog is closed first, and the progress dialog then
    	    	               // stays up until the cancel callback dismisses it.
    	    	               showDialog(DIALOG_CANCEL_PROGRESS);
    	    	           }
    	    	       })
    	    	       .setNegativeButton(L.getString(L.ALERT_NO, getString(R.string.No)), new DialogInterface.OnClickListener() {
    	    	           public void onClick(DialogInterface dialog, int id) {
    	    	                dialog.cancel();
    	    	           }
    	    	       });
    	    	
    	        dialogue = warningBuilder.create();
    	        break;
        	case DIALOG_CANCEL_SUCCESS:
			AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);
    	        confirmBuilder.setMessage(L.getString(L.ALERT_QUICKMEETINGS_CONFIRM_CANCEL_MESSAGE, getString(R.string.QuickMeeting_dialogueConfirmCancel))).setCancelable(false).setPositiveButton(L.getString(L.BUTTON_OK, getString(R.string.BUTTON_OK)), new DialogInterface.OnClickListener() {
    		           public void onClick(DialogInterface dialog, int id) {
    		        	   // When OK is tapped, the user's schedule entry for this meeting is
    		        	   // looked up by meeting id, the meeting object type name and the current
    		        	   // attendee id. It is deactivated only if it exists, and the activity
    		        	   // then finishes.
    		        	   QPMySchedule ms = mMyScheduleDAO.init(mMeeting.getMeetingId(), mMeetingDAO.getObjectTypeName(), QPUserManagerCore.sharedUserManager().getUserAttendeeId());
    		        	   try {
								if(ms.exists()){
									ms.inActivate();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}    		    
    		        	   dismissDialog(DIALOG_CANCEL_PROGRESS);
    		        	   finish(); 
    		           }
    		       });
    	        dialogue = confirmBuilder.create();
    	        break;
        	case DIALOG_CANCEL_PROGRESS:
        	  // The " ..." suffix is added only to the bundled fallback string, not to a localized
        	  // value.
        	  dialogue =  ActivityUtility.getProgressDialog(this, true, L.getString(L.ALERT_CANCELLING, getString(R.string.QuickMeeting_cancelling)+" ..."));
    	        break;
        	default:
        		// Any other id is handled by the base class.
        		dialogue = super.onCreateDialog(id);
        }
        return dialogue;
    }  

    @Override
    protected void styleViews() {
        // The title uses the primary colour, and location, date and time use the secondary colour.
        TextUtility.setTextColor(mTitleTextView, styleSheet.getPrimaryColor());
        TextUtility.setTextColor(mLocationTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mDateTextView, styleSheet.getSecondaryColor());
        TextUtility.setTextColor(mTimeTextView, styleSheet.getSecondaryColor());
    }
  
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event)  {
        // Back is swallowed while a cancellation request is in progress
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// When isBackActive is false, the negation is true, so the method returns true without
        	// calling super and the key is consumed. Otherwise the default handling decides.
        	return !isBackActive || super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);   
    };
   
}
