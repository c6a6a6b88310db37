/*
 * Shows the attendee's website as a single-line clickable row. After the base class sets the text,
 * bindContents turns it into a link drawn in the stylesheet's secondary colour, and it adds a
 * selectable row background only when there is content to show.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.support.v4.app.Fragment;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class AttendeeDetailWebsiteViewHolder extends
		AttendeeDetailTextViewHolder {

	public AttendeeDetailWebsiteViewHolder(Fragment frag, QPAttendee attendee,
			String title, String key, QPStyleSheet styleSheet,
			AttendeePrivacySettings attendeePrivacySettings) {
		super(frag, attendee, title, key, styleSheet, attendeePrivacySettings);
	}

	@Override
	protected CharSequence getViewContent() {
		return mAttendee.getWebsite();
	}
	
	@Override
	public void styleViews(){
		super.styleViews();
		getTextView().setSingleLine(true);
	}

	@Override
	public void bindContents() {
		super.bindContents();
		
		// The same string is passed as both the visible text and the link target.
		String url = getViewContent().toString();
		TextUtility.setClickableTextViewToURL(getTextView(),
				url,
				url,
				styleSheet.getSecondaryColor(), 
				getTextView().getContext(),
				false,
				null);
		// The selector background is set only for non-blank content, so an empty row gives no
		// press feedback.
		if(shouldShowView()){
			getTextView().setBackgroundResource(R.drawable.list_transparent_row_selector);
		}
	}
	
}
