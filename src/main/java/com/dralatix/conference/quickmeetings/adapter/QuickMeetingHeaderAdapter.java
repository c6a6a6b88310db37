/*
 * Lists a meeting's invitees under a header row, one row per attendee link, showing the attendee's
 * name, a localized response status and the free-text response. The constructor prepares one
 * styled ViewUtility per text view id. bindViews then points one of them at the current row with
 * setView, sets its text and takes back the styled TextView. The row's item and header layouts are
 * both toggled on every bind, so a recycled view always shows the correct part. Every row is
 * disabled and reports id 0, so the list is display-only.
 */
package com.dralatix.conference.quickmeetings.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.ViewUtility;

import java.util.Hashtable;

public class QuickMeetingHeaderAdapter extends QMHeaderRowArrayAdapter<Object> {

    private TextView mNameTextView;
    private TextView mStatusTextView;
    private TextView mResponseTextView;
    private TextView mHeaderTextView;

    /**
     * This meeting is used only for its response-to-label helpers, and it is created once in the
     * constructor rather than per row.
     */
    private QPMeeting qpMeeting;

    private AttendeeDAO mAttendeeDAO;

    /**
     * These styling templates are reused for every row, so each must be re-pointed with setView
     * before its text is set.
     */
    private ViewUtility mHeaderViewUtility;
    private ViewUtility mNameViewUtility;
    private ViewUtility mStatusViewUtility;
    private ViewUtility mResponseViewUtility;
    
    public QuickMeetingHeaderAdapter(Context context, 
									 MeetingDAO mMeetingDAO,
									 AttendeeDAO mAttendeeDAO,
            						 QPStyleSheet styleSheet,
            						 int RowResourceId,
            						 int RowHeaderResourceId,
            						 Hashtable<String, Object> hashTable,
            						 boolean shouldDisplayHeader,
            						 ListView listView) {
    	
        super(context, 
        		styleSheet, 
        		RowResourceId, 
        		RowHeaderResourceId, 
        		hashTable, 
        		shouldDisplayHeader, 
        		listView);
        
        //Build a set of views (view utilities) that can be used 
        mHeaderViewUtility = new ViewUtility(context, R.id.rowTextHeader)
		.setTextColor(styleSheet.getRowHeaderTextColor())//header textcolor
		.setTextBackgroundColor(styleSheet.getBarTintColor())//header background color
		.setTextSize(styleSheet.getDefaultTextSize() + 2)
		.setTextStyle(Typeface.BOLD)
		.setTextGravity(Gravity.LEFT);
        
        // The attendee name uses the same enlarged bold size as the header but in the primary
        // colour. The status and response below it use the default size in the secondary colour.
        mNameViewUtility = new ViewUtility(context, R.id.rowTextTop)
        .setTextColor(styleSheet.getPrimaryColor())//attendee name
        .setTextSize(styleSheet.getDefaultTextSize() + 2)
        .setTextStyle(Typeface.BOLD)
        .setTextGravity(Gravity.LEFT);
        
        mStatusViewUtility = new ViewUtility(context, R.id.rowTextCenter)
        .setTextColor(styleSheet.getSecondaryColor())//invitee status
        .setTextSize(styleSheet.getDefaultTextSize())
        .setTextStyle(Typeface.NORMAL)
        .setTextGravity(Gravity.LEFT);
        
        mResponseViewUtility = new ViewUtility(context, R.id.rowTextBottom)
        .setTextColor(styleSheet.getSecondaryColor())//invitee response
        .setTextSize(styleSheet.getDefaultTextSize())
        .setTextStyle(Typeface.NORMAL)
        .setTextGravity(Gravity.LEFT);
        
        this.mAttendeeDAO = mAttendeeDAO;
        qpMeeting = mMeetingDAO.init();
    }

    @Override
    protected void bindViews(View row, int position) {
        Object item = getItem(position);
        if (isHeader(position)) { 
	        mRowRelativeLayout.setVisibility(View.GONE);
	        mHeaderRelativeLayout.setVisibility(View.VISIBLE);
	        // The localized title falls back to the bundled string resource. If that lookup
	        // throws, the header is still bound, with empty text, instead of failing the whole
	        // bind.
	        try {
	        	mHeaderTextView = mHeaderViewUtility
	        	.setView(row)
	        	.setText(L.getString(
	  				      	L.LABEL_INVITEES_TITLE, 
	  				      	mContext.getString(R.string.LABEL_INVITEES_TITLE)))
	        	.getTextView(styleSheet);
	        	
	        } catch (Exception e) {
	        	mHeaderTextView = mHeaderViewUtility
	        	.setView(row)
	        	.setText("")
	        	.getTextView(styleSheet);
	        }
        } else {
            // Non-header items must be attendee-meeting links, and the attendee record is loaded
            // by the link's attendee id only to get the full name.
            QPAttendeeMeetingsLink link = (QPAttendeeMeetingsLink) item;
            QPAttendee attendee = mAttendeeDAO.init(link.getAttendeeId());
            
            mRowRelativeLayout.setVisibility(View.VISIBLE);
	        mHeaderRelativeLayout.setVisibility(View.GONE);
            
	        //Setting the display for the status - using the LOCALIZED string if available
	        mNameTextView = mNameViewUtility
	        .setView(row)
	        .setText(attendee.getFullName())
        	.getTextView(styleSheet);
	        
	        // The status label key and its fallback string id come from the same status value. For
	        // example, a status of accepted in any case gives the LABEL_ACCEPTED key with
	        // R.string.LABEL_ACCEPTED as the fallback text.
	        mStatusTextView = mStatusViewUtility
	        .setView(row)
	        .setText(L.getString(qpMeeting.MeetingResponseKey(
		    		link.getStatus()), 
		    		this.mContext.getString(qpMeeting.MeetingResponseStringId(link.getStatus()))))
		    .getTextView(styleSheet);
	        
	        mResponseTextView = mResponseViewUtility
	        .setView(row)
	        .setText(link.getResponse())
	        .getTextView(styleSheet);
        }
    }
    
	@Override
	protected boolean isHeader(int position) {
		final Object item = getItem(position);
		try {
	    	// A null item is not a Header instance, so it is treated as an ordinary invitee row.
	    	return Header.class.isInstance(item);
		} catch (Exception e) {
			return false;
	    }	
	}

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Returning false for every position, header included, makes no row selectable or
        // clickable.
        return false;
    }

}
