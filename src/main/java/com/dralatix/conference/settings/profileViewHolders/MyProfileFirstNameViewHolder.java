/*
 * Edits the attendee's first name in a generated single-line row and makes it required. The row
 * starts from the attendee's value, validation returns a message when the field is empty, and
 * saving copies the text to the attendee and to the map under "firstName".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;

import java.util.Map;

public class MyProfileFirstNameViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileFirstNameViewHolder(Fragment frag, QPAttendee attendee,
			String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getFirstName());
	}

	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mAttendee.getFirstName());
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// Inflates a detached row; rootView is ignored and the caller attaches the result.
		rootView = inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
		return rootView;
	}
	
	@Override
	public String isValueValid() {
		// TextUtils.isEmpty treats only null or "" as empty, so a field holding just " " passes
		// this check.
		return TextUtils.isEmpty(getValue()) ? 
				"First name must be filled in." : super.isValueValid();
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// Stores the text exactly as typed, with no trimming.
		mAttendee.setFirstName(getValue());
		myProfileInfo.put("firstName", getValue());
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}
	
	
}
