/*
 * Base for profile rows with a switch; subclasses only supply setDefaultValue, which reads the
 * attendee. The switch and its title are created on first use and inserted at the top of the row
 * view. They are tagged, so a row that already holds them reuses them instead of getting a second
 * pair. bindContents styles the title and separator, then sets the switch from the attendee again.
 */
package com.dralatix.conference.settings.profileViewHolders;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

/**
 * A My Profile row holding an on/off setting (the privacy settings): the row's title and a switch.
 * Its value is "true" or "false".
 */
public abstract class MyProfileToggleViewHolder extends MyProfileItemViewHolder {

	/**
	 * Tags by which getToggleView finds the views already added to a row.
	 */
	private static final String TOGGLE_TAG = "myProfileToggle";
	private static final String TITLE_TAG = "myProfileToggleTitle";

	protected CompoundButton mToggleView;
	protected TextView mTitleTextView;

	public MyProfileToggleViewHolder(Fragment frag, QPAttendee attendee, String title, String optionKey, QPStyleSheet styleSheet) {
		super(frag, attendee, title, optionKey, styleSheet);
	}

	/**
	 * Sets the switch from the attendee's value.
	 */
	protected abstract void setDefaultValue();

	@Override
	public void bindContents() {
		super.bindContents();
		// Called before the title is set, because it is the call that creates or finds
		// mTitleTextView.
		CompoundButton toggle = getToggleView();
		TextUtility.setText(mTitleTextView, getTitle());
		if (styleSheet != null) {
			TextUtility.setTextColor(mTitleTextView, styleSheet.getSecondaryColor());
			View separator = getSeparator();
			if (separator != null) {
				TextUtility.setTextBackgroundColor(separator, styleSheet.getSeparatorColor(separator.getContext()));
			}
		}
		// Any listener is cleared before setDefaultValue sets the switch, so setting it from the
		// attendee fires no change listener.
		toggle.setOnCheckedChangeListener(null);
		setDefaultValue();
	}

	/**
	 * The switch of the row (added to the row the first time).
	 */
	protected CompoundButton getToggleView() {
		// Only the first call searches the row; after that the stored switch is returned.
		if (mToggleView == null) {
			View row = getView();
			View existing = row.findViewWithTag(TOGGLE_TAG);
			if (existing instanceof CompoundButton) {
				mToggleView = (CompoundButton) existing;
				// The title is found by its own tag, next to the switch.
				mTitleTextView = (TextView) row.findViewWithTag(TITLE_TAG);
			} else {
				// getView() must be a ViewGroup here; the new pair goes in at index 0, above
				// whatever the row already holds.
				createToggleRow((ViewGroup) row);
			}
		}
		return mToggleView;
	}

	private void createToggleRow(ViewGroup row) {
		LinearLayout layout = new LinearLayout(row.getContext());
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		int padding = (int) (8 * row.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);

		mTitleTextView = new TextView(row.getContext());
		mTitleTextView.setTag(TITLE_TAG);
		layout.addView(mTitleTextView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mToggleView = new Switch(row.getContext());
		mToggleView.setTag(TOGGLE_TAG);
		mToggleView.setContentDescription(getTitle());
		layout.addView(mToggleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		row.addView(layout, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public String getValue() {
		// Reading the value creates the switch if the row has none yet.
		return String.valueOf(getToggleView().isChecked());
	}

	@Override
	public void setValue(String value) {
		// A null value is passed to TextUtility.parseString as an empty string, and the result
		// sets the switch.
		getToggleView().setChecked(TextUtility.parseString(value == null ? "" : value));
	}

	@Override
	public boolean containsData() {
		// Always true, since a switch is always either on or off.
		return true;
	}
}
