/*
 * Edits the attendee's company name in a generated single-line text row. The row starts from the
 * attendee's company, containsData reports whether the attendee has one, and saving copies the row
 * text to the attendee and to the map under "company".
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

public class MyProfileCompanyViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileCompanyViewHolder(Fragment frag, QPAttendee attendee,
			String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getCompany());
	}

	@Override
	public boolean containsData() {
		// Checks the stored attendee value, not the text in the row, so unsaved edits do not
		// change the answer.
		return !TextUtils.isEmpty(mAttendee.getCompany());
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// Inflates a detached row and ignores rootView; the caller has to attach the returned
		// view.
		rootView = inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
		return rootView;
	}
	
	@Override
	public void bindContents() {
		// Adds nothing to the base binding.
		super.bindContents();
	}
	
	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		mAttendee.setCompany(getValue());
		myProfileInfo.put("company", getValue());
	}
}
