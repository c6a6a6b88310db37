/*
 * Shared base for profile rows that hold one EditText. bindContents sets the hint from the title,
 * forces single-line, lets the subclass seed the text, then applies stylesheet colours and a
 * transparent background, and tints the separator if the layout has one. getValue reads straight
 * from the field, and setEnabled adds a faded italic look on top of the base enabling.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

public abstract class MyProfileEditTextViewHolder extends MyProfileItemViewHolder {

	/**
	 * Cached by getEditText on first use.
	 */
	protected EditText mEditText;

	public MyProfileEditTextViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	@Override
	public void bindContents() {
		super.bindContents();
		final EditText editText = getEditText();
		editText.setHint(getTitle());
		editText.setSingleLine(true);
		// Runs after setSingleLine, so subclasses that need multiple lines must change it after
		// calling super.bindContents.
		setEditTextDefaultValue();
		TextUtility.setTextStyle(editText, styleSheet.getCardSecondaryTextSize(), styleSheet.getSecondaryColor(), styleSheet.getSecondaryColor(), 0);
		TextUtility.setTextBackgroundColor(editText, Color.TRANSPARENT);
		View seperator = getSeparator();
		// Layouts without a separator are allowed; the tint is simply skipped.
		if (seperator != null) {
			TextUtility.setTextBackgroundColor(getSeparator(), styleSheet.getSeparatorColor(seperator.getContext()));
		}
	}

	protected abstract void setEditTextDefaultValue();


	protected EditText getEditText() {
		// Lazy lookup needs getView to be non-null, so it must not be called before createView or
		// setView.
		if (mEditText == null) {
			mEditText = (EditText) getView().findViewById(R.id.viewEditText);
		}
		return mEditText;
	}

	@Override
	public String getValue() {
		// An empty field yields "" here, which subclass validators treat as empty.
		return getEditText().getText().toString();
	}
	
	@Override
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		
		EditText editText = getEditText();
		
		if (isEnabled) {
			TextUtility.setTextColor(editText, styleSheet.getSecondaryColor());
			TextUtility.setTextTypeFace(editText, Typeface.NORMAL);
		}else{
			// Disabled text keeps the secondary colour at 70 percent opacity and switches to
			// italic; enabling restores full colour and normal style.
			int color = BitmapDrawableUtility.calculateOpacityByPercentage(styleSheet.getSecondaryColor(), 70.0);
			TextUtility.setTextColor(editText, color);
			TextUtility.setTextTypeFace(editText, Typeface.ITALIC);
		}
	}
}
