/*
 * Base holder for an attendee detail row that shows a single piece of text, which each subclass
 * supplies through getViewContent. bindContents copies that text into the row's TextView, and
 * styleViews applies the stylesheet's options text size, secondary colour and a transparent
 * background, and colours the separator when one exists. shouldShowView hides rows whose content
 * is null, empty or only whitespace.
 */
package com.dralatix.conference.attendees.view.details.viewHolder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.attendees.view.details.AttendeePrivacySettings;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public abstract class AttendeeDetailTextViewHolder extends AttendeeDetailItemViewHolder {

	protected TextView mTextView;
	
	public AttendeeDetailTextViewHolder(Fragment frag, 
			QPAttendee attendee, 
			String title,
			String key, 
			QPStyleSheet styleSheet,
			AttendeePrivacySettings attendeePrivacySettings) {
		super(frag,
				attendee,
				title, 
				key, 
				styleSheet,
				attendeePrivacySettings);
	}
	
	@Override
	protected View inflateView(View currentView, LayoutInflater inflater){
		// A fresh layout is always inflated and the passed-in view is ignored; the null root means
		// no parent layout params are applied.
		currentView = inflater.inflate(R.layout.standard_detail_text_with_divider, null, false);
		return currentView;
	}
	
	protected abstract CharSequence getViewContent();
	
	protected void setTextDefaultValue(){
		// Relies on getViewContent returning a non-null value.
		String value = getViewContent().toString();
		TextUtility.setText(getTextView(), value);
	}
	
	@Override
	public void styleViews(){
		super.styleViews();
		TextUtility.setTextStyle(getTextView(), 
				styleSheet.getOptionsTextSize(),
				styleSheet.getSecondaryColor(),
				Typeface.NORMAL);
		TextUtility.setTextBackgroundColor(getTextView(), Color.TRANSPARENT);

		View seperator = getSeparator();
		if(seperator != null){
			TextUtility.setTextBackgroundColor(seperator, styleSheet.getSeparatorColor(seperator.getContext()));
		}
	}
	
	@Override
	public void bindContents(){
		super.bindContents();
		setTextDefaultValue();	
	}
	
	protected TextView getTextView(){
		// The lookup runs once and the result is cached, so getView must already return the
		// inflated layout by the first call.
		if(mTextView == null){
			mTextView = (TextView) getView().findViewById(R.id.viewTV);
		}
		return mTextView;
	}

	@Override
	public String getValue() {
		// Reads what is currently displayed rather than getViewContent, so any text a subclass
		// sets after binding is what gets returned.
		return getTextView().getText().toString();
	}

	@Override
	public boolean shouldShowView() {
		CharSequence viewContent = getViewContent();
		// The trimmed check rejects content such as "   " that passes the plain emptiness check.
		return viewContent != null 
				&& !TextUtils.isEmpty(viewContent.toString())
				&& !TextUtils.isEmpty(viewContent.toString().trim());
	}
	
}
