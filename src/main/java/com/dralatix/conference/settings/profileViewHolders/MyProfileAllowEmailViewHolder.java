/*
 * Binds the attendee's allow-email flag to a toggle row that already sits in the profile layout.
 * setDefaultValue seeds the toggle from the attendee, and the save step writes the toggle's value
 * back both as a boolean on the attendee and as a string under the "allowEmail" key.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.Map;

public class MyProfileAllowEmailViewHolder extends MyProfileToggleViewHolder{

	public MyProfileAllowEmailViewHolder(Fragment frag, QPAttendee attendee,
			String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	protected void setDefaultValue() {
		getToggleView().setChecked(mAttendee.getAllowEmail());
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// Looks the row up inside rootView instead of inflating it, so rootView must already
		// contain this row; otherwise null is returned.
		return rootView.findViewById(R.id.myProfileDisplayEmailRow);
	}
	
	@Override
	public boolean isPrivacyView() {
		// Flags this row as a privacy setting; the base class answers false.
		return true;
	}


	
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		boolean allowEmail = TextUtility.parseString(getValue());
		mAttendee.setAllowEmail(allowEmail);
		// The map gets the same getValue string that produced the boolean, so attendee and map
		// stay in step.
		myProfileInfo.put("allowEmail", getValue());
	}

}
