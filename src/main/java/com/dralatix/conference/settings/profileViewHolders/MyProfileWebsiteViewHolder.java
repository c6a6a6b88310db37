/*
 * Profile row for the attendee's website: an edit text filled from the attendee, typed as a URI
 * field, and saved both on the attendee and under the "website" key of the profile map.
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

import java.util.Map;

public class MyProfileWebsiteViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileWebsiteViewHolder(Fragment frag, QPAttendee attendee,
			String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getWebsite());
		
	}
	
	@Override
	public boolean containsData() {
		// Looks at the website stored on the attendee, not at what is typed in the field.
		return !TextUtils.isEmpty(mAttendee.getWebsite());
	}
	
	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// The given rootView is ignored, and the layout is inflated without a parent.
		rootView = inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
		return rootView;
	}
		
	@Override
	public void bindContents() {
		super.bindContents();
		// Set after super.bindContents(), so this input type is the one that stays.
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}
	
	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		// The same typed value goes to the attendee and to the map key "website".
		mAttendee.setWebsite(getValue());
		myProfileInfo.put("website", getValue());
	}
	

}
