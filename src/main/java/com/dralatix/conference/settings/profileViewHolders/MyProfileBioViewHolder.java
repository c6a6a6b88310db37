/*
 * Edits the attendee's bio in a generated multi-line row that opens an edit dialog instead of
 * taking typing directly. The row starts from the attendee's bio, a tap hands the current text and
 * title to QMEditTextDialogFragment, and setValue is how edited text gets back into the row.
 * Saving copies the row text to the attendee and to the map under "bio".
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMEditTextDialogFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;

import java.util.Map;

public class MyProfileBioViewHolder extends MyProfileEditTextViewHolder {

	public MyProfileBioViewHolder(Fragment frag, QPAttendee attendee,
			String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	protected void setEditTextDefaultValue() {
		getEditText().setText(mAttendee.getBio());
	}
	

	@Override
	public boolean containsData() {
		return !TextUtils.isEmpty(mAttendee.getBio());
	}

	@Override
	public View inflateView(View rootView, LayoutInflater inflator) {
		// Inflates a fresh row and ignores the passed rootView; with a null parent and no attach,
		// the caller must add the returned view to a container.
		rootView = inflator.inflate(R.layout.standard_detail_edit_text_with_divider, null, false);
		return rootView;
	}
	
	@Override
	public void bindContents() {
		// The base sets single-line and the hint first; the lines below override single-line
		// afterwards, so this order matters.
		super.bindContents();
		final EditText editText = getEditText();
		editText.setMinLines(1);
		// Not focusable, so a tap fires the click listener and opens the dialog rather than the
		// keyboard.
		editText.setFocusable(false);
		editText.setSingleLine(false);
	}

	@Override
	protected void setupViewClickListeners() {
		getEditText().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAttendeeBioEditDialog();
			}
		});
	}
	
	private void showAttendeeBioEditDialog() {
		String defaultBioText = getValue();
		String editTextTitle = getTitle();
		// The dialog is told to cap the bio at 2000 characters.
		int characterLimit = 2000;
		Bundle args = new Bundle();
		args.putString(QMBundleKeys.DIALOG_TITLE, editTextTitle);
		args.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_FIELD_ID, 66);
		args.putString(QMBundleKeys.DIALOG_EDIT_CONTENT_TEXT, defaultBioText);
		args.putInt(QMBundleKeys.DIALOG_EDIT_CONTENT_CHARACTER_LIMIT, characterLimit);
		QMEditTextDialogFragment dialog = QMEditTextDialogFragment.newInstance(args);
		// The dialog reports to mFragment as its target with request code 1; this holder has no
		// result callback of its own.
		dialog.setTargetFragment(mFragment, 1);
		dialog.show(mFragment.getChildFragmentManager(), QMEditTextDialogFragment.TAG);
	}

	@Override
	public void setValue(String value) {
		// Only changes the displayed text; the attendee is untouched until
		// saveValueToAttendeeAndMyProfileDataMap runs.
		getEditText().setText(value);
	}

	@Override
	public boolean isGeneratedView() {
		return true;
	}

	@Override
	public void saveValueToAttendeeAndMyProfileDataMap(Map<String, String> myProfileInfo) {
		mAttendee.setBio(getValue());
		myProfileInfo.put("bio", getValue());
	}
}
