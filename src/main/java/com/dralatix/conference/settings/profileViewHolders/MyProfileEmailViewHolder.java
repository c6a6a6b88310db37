/*
 * Edits the attendee's email in a generated single-line row with an email keyboard. The row starts
 * from the attendee's email, validation accepts an empty field but rejects any non-empty text not
 * matching TextUtility.EMAIL_ADDRESS_PATTERN, and saving copies the text to the attendee and to
 * the map under "email".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

import java.util.Map;

public class MyProfileEmailViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileEmailViewHolder(Fragment frag, QPAttendee attendee,
			String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getEmail());
	}
	
	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mAttendee.getEmail());
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		rootView = inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
		return rootView;
	}
	
	@Override
	public void bindContents() {
		super.bindContents();
		// Runs after super.bindContents so it replaces whatever input type the base left.
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}
	
	@Override
	public String isValueValid() {
		// String.matches must cover the whole text, so a valid address with extra characters
		// around it fails. An empty field skips the check and falls through to the base, which
		// returns null, meaning valid.
		return !TextUtils.isEmpty(getValue()) && !getValue().matches(TextUtility.EMAIL_ADDRESS_PATTERN.toString()) ? 
				"Email address must be a valid email." : super.isValueValid();
	}
	
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// Saves the raw field text without re-checking it; callers are expected to check
		// isValueValid first.
		mAttendee.setEmail(getValue());
		myProfileInfo.put("email", getValue());
	}
	

}
