/*
 * Builds the rows and sticky date headers for a list of meeting invitations and responses. Each
 * QPMeeting row shows its time range, title and location. Item ids come from the meeting DAO of
 * the QuickMeetings component. A header id combines the meeting date with the attendee id. Header
 * text adds a section title line: an invites title at position 0 or at visiblePosition, and a
 * responses title there too or on the first response that follows an invite. getHeaderViewText and
 * bindHeaderViews apply the same title rule, one as a single string and the other split over two
 * text views.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MeetingInvitationsAndResponsesArrayRowAdapter extends QMArrayAdapter {
    protected String TAG = MeetingInvitationsAndResponsesArrayRowAdapter.class.getName();
	private TextView mHeaderTextView = null;
	private TextView mTimeTextView = null;
	private TextView mTitleTextView = null;
	private TextView mLocationTextView = null;
	/**
	 * Position set through setVisiblePosition; the row here gets a section title just as position
	 * 0 does.
	 */
	private int visiblePosition = 0;
	/**
	 * Shared across bind calls; each bind overwrites them, so they only ever hold the last row's
	 * times.
	 */
	private String startTime = "";
	private String endTime = "";
    private MeetingDAO mMeetingDAO;

    public MeetingInvitationsAndResponsesArrayRowAdapter(Context context,QPQuickEvent mEvent, int layoutResourceId, ArrayList values) {
		super(context, mEvent, layoutResourceId, values);

        // Needs the QuickMeetings component registered under its name. Its DAOs are created in
        // onPostSetup, so building this adapter earlier leaves mMeetingDAO null.
        QPQuickMeetingsComponent qpComponent = (QPQuickMeetingsComponent) mEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        mMeetingDAO = qpComponent.getMeetingDAO();
	}

	@Override
	protected void bindViews(View view, int position) {
		Object obj = getItem(position);
			// Views are looked up and styled before the type check, so a row that is not a
			// QPMeeting is styled but its text is not set here.
			mTimeTextView = (TextView) view.findViewById(R.id.rowTextTop); 
			mTitleTextView = (TextView) view.findViewById(R.id.rowTextCenter);
			mLocationTextView = (TextView) view.findViewById(R.id.rowTextBottom);
			TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
			TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);		
			TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);	
			
		if (QPMeeting.class.isInstance(obj))  {	
			QPMeeting meeting= (QPMeeting) obj;
			
			// Start and end times are numeric strings read with Long.parseLong, which throws
			// NumberFormatException on anything else. Both are formatted as "h:mm a" and joined
			// as, for example, "9:30 AM - 10:00 AM".
			startTime = DateTimeExtensions.formatTime(Long.parseLong(meeting.getStartTime()), "h:mm a");
			endTime = DateTimeExtensions.formatTime(Long.parseLong(meeting.getEndTime()), "h:mm a");
			
			TextUtility.setText(mTimeTextView, startTime + " - " + endTime);
			TextUtility.setText(mTitleTextView, meeting.getTitle());
			TextUtility.setText(mLocationTextView, meeting.getLocation());
		}
	}
	
    @Override
    public long getItemId(int position) {
    	long id;
    	
    	Object obj = getItem(position);
    	if (QPMeeting.class.isInstance(obj)) {
    		QPMeeting m = (QPMeeting) obj;
    		// The meeting is reloaded by meeting id to get its stored id, then invalidate is
    		// called on the loaded copy. Items that are not QPMeeting use their position as the
    		// id.
    		QPMeeting meeting = mMeetingDAO.init(m.getMeetingId());
	    	id = meeting.getId();
	    	meeting.invalidate();
    	} else {
    		id = position;
    	}
    	
		return id;
    }


	@Override
	public long getHeaderId(int position) {
        // Unlike bindViews, this assumes every item is a QPMeeting. An empty date gives id 0, so
        // all undated rows share one header. Otherwise the date hash is added to the attendee id
        // hash, so rows with the same date but different attendees get separate headers; the int
        // sum may wrap, which is still deterministic.
        QPMeeting qMeeting = (QPMeeting) qList.get(position);

        String headerText = qMeeting.getMeetingDate();
        return TextUtils.isEmpty(headerText) ? 0 : headerText.hashCode() + qMeeting.getAttendeeId().hashCode() ;
    }

 	@Override
 	protected String getHeaderViewText(int position) {
         QPMeeting qMeeting = (QPMeeting) qList.get(position);
         // A row counts as an invite or a response depending on the current attendee id.
         boolean isInvite = qMeeting.IsInvite(getCurrentUserId());
         String headerText = qMeeting.getMeetingDate();
         if (TextUtils.isEmpty(headerText)) {
             headerText = "";
         } else {
             // Example: position 0, an invite dated on a Monday, gives the invites title, a
             // newline, then the date formatted as "EEEE MMMM d".
             headerText = DateTimeExtensions.formatDateString(headerText, "EEEE MMMM d");
             if (isInvite) {
                 if(position == visiblePosition || position == 0){
                     headerText = L.getString(L.LABEL_MEETING_INVITES_TITLE, getContext().getString(R.string.LABEL_MEETING_INVITES_TITLE)) + "\n" + headerText;			
                 }
             } else { //Invite Responses
            	 if (position == visiblePosition || position == 0){
            		 headerText = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE)) + " \n" + headerText;
            	 } else{
            		 // The previous row being an invite marks the first response after the
            		 // invites, so that row also gets the responses title.
            		 QPMeeting tempMeeting = (QPMeeting) qList.get(position - 1);
         	     boolean tempMeetingIsInvite = tempMeeting.IsInvite(getCurrentUserId());
         	     if(tempMeetingIsInvite){
         	    	 headerText = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE)) + " \n" + headerText;
         	     }
            	 }
             }
         }
         return headerText;
     }
 	
 	public void setVisiblePosition(int visiblePosition){
 		this.visiblePosition = visiblePosition;
 	}
     
     @Override
     protected void bindHeaderViews(View view, int position) {
         View mHeaderRowLayout;
         TextView mHeader1Text;
         TextView mHeader2Text;
         
         mHeaderRowLayout = view.findViewById(R.id.rowHeaderLayout);
         mHeader1Text = (TextView)view.findViewById(R.id.headerLine1TextView);
         mHeader2Text = (TextView)view.findViewById(R.id.headerLine2TextView);

         mHeaderRowLayout.setVisibility(View.VISIBLE);
         mHeader1Text.setBackgroundColor(Color.LTGRAY);
         TextUtility.setTextStyle(mHeader1Text, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(),Typeface.BOLD);

         mHeader2Text.setBackgroundColor(styleSheet.getRowHeaderBackgroundColor());
         TextUtility.setTextStyle(mHeader2Text, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);

         // Same section rule as getHeaderViewText. Here the title goes to the first line and stays
         // null when no title applies; the date always goes to the second line.
         QPMeeting qMeeting = (QPMeeting) qList.get(position);
         boolean isInvite = qMeeting.IsInvite(getCurrentUserId());
         String header1Text = null;
         // Unlike getHeaderViewText, the date is not checked for being empty before it is
         // formatted.
         String header2Text = DateTimeExtensions.formatDateString(qMeeting.getMeetingDate(), "EEEE MMMM d") ;

         if (isInvite) {
             if(position == visiblePosition || position == 0){
                 header1Text = L.getString(L.LABEL_MEETING_INVITES_TITLE, getContext().getString(R.string.LABEL_MEETING_INVITES_TITLE));			
             }

         } else { //Invite Responses
        	 if (position == visiblePosition || position == 0){
        		 header1Text = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
        	 } else{
        		 QPMeeting tempMeeting = (QPMeeting) qList.get(position - 1);
     	     boolean tempMeetingIsInvite = tempMeeting.IsInvite(getCurrentUserId());
     	     if(tempMeetingIsInvite){
     	    	 header1Text = L.getString(L.LABEL_INVITE_RESPONSES_TITLE, getContext().getString(R.string.LABEL_INVITE_RESPONSES_TITLE));
     	     }
        	 }
         }

         TextUtility.setText(mHeader1Text,header1Text);
         TextUtility.setText(mHeader2Text,header2Text);
     }


     @Override
     protected int getHeaderViewLayoutResource() {
         return R.layout.list_view_header_two_lines;
     }

      /**
       * Attendee id of the current user. IsInvite compares the meeting against it to tell
       * invitations from responses.
       */
      protected String getCurrentUserId(){
        return qpQuickEvent.getQPUserManager().getUserAttendeeId();
               
      }
      
     	
}
