/*
 * Builds a form for a new meeting in code, checks the input, and sends it through the
 * QuickMeetings component, inviting at most one attendee. onCreate resolves the optional invitee
 * first, then builds the views, then binds and styles them, because bindContents reads both the
 * invitee and the views. Pressing Send runs sendMeeting. It disables the button until
 * getCreateMeetingCallback re-enables it on the UI thread, and that callback closes the screen
 * only on success.
 */
package com.dralatix.conference.quickmeetings.view.details;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

/**
 * Creates a meeting and invites an attendee to it (the attendee whose _id comes as "ID", when given).
 * The meeting is sent to the server through the QuickMeetings component.
 */
public class NewQuickMeetingActivity extends QMActionBarFragmentActivity {

	/**
	 * Pattern for both the start and end fields; it is shown in their hints and used to parse them
	 * against the date field.
	 */
	private static final String TIME_PATTERN = "H:mm";

	private QPAttendee mInvitee;
	private TextView mInviteeTextView;
	private EditText mTitleEditText;
	private EditText mLocationEditText;
	private EditText mDateEditText;
	private EditText mStartTimeEditText;
	private EditText mEndTimeEditText;
	private EditText mDescriptionEditText;
	private Button mSendButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The invitee is set only when the intent has an "ID" extra and the Attendees component is
		// registered; otherwise it stays null and nobody is invited.
		Bundle extras = getIntent().getExtras();
		QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		if (extras != null && extras.containsKey("ID") && attendeesComponent != null) {
			mInvitee = attendeesComponent.getQPAttendeeDAO().init(extras.getLong("ID"));
		}
		// setContentView must come before bindContents and styleViews, which dereference the
		// fields that createContentView assigns.
		setContentView(createContentView());
		setupActivity();
		bindContents();
		styleViews();
	}

	private View createContentView() {
		LinearLayout form = new LinearLayout(this);
		form.setOrientation(LinearLayout.VERTICAL);
		// Converts 12 dp to pixels, truncating toward zero; at density 1.5 the padding is 18 px,
		// and at density 2.0 it is 24 px.
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		form.setPadding(padding, padding, padding, padding);

		mInviteeTextView = new TextView(this);
		form.addView(mInviteeTextView);
		mTitleEditText = addField(form, L.getString(L.LABEL_TITLE, "Title"), InputType.TYPE_CLASS_TEXT);
		mLocationEditText = addField(form, L.getString(L.LABEL_LOCATION, "Location"), InputType.TYPE_CLASS_TEXT);
		// The hint tells the user to type yyyy-MM-dd; the field is prefilled with the current date
		// in bindContents.
		mDateEditText = addField(form, L.getString(L.LABEL_DATE, "Date") + " (yyyy-MM-dd)", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
		mStartTimeEditText = addField(form, "Start (H:mm)", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
		mEndTimeEditText = addField(form, "End (H:mm)", InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_TIME);
		mDescriptionEditText = addField(form, L.getString(L.LABEL_DESCRIPTION, "Description"), InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);

		mSendButton = new Button(this);
		form.addView(mSendButton);

		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(form);
		return scrollView;
	}

	private EditText addField(LinearLayout form, String hint, int inputType) {
		EditText editText = new EditText(this);
		editText.setHint(hint);
		editText.setInputType(inputType);
		form.addView(editText);
		return editText;
	}

	@Override
	protected void bindContents() {
		// The invitee line is hidden, not left empty, when there is no invitee or the record does
		// not exist locally.
		if (mInvitee != null && mInvitee.exists()) {
			TextUtility.setText(mInviteeTextView, L.getString(L.LABEL_INVITEES_TITLE, "Invitees") + ": " + mInvitee.getFullName());
		} else {
			mInviteeTextView.setVisibility(View.GONE);
		}
		mDateEditText.setText(DateTimeExtensions.getCurrentDateString());
		mSendButton.setText(L.getString(L.BUTTON_SEND, "Send"));
		mSendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendMeeting();
			}
		});
	}

	@Override
	protected void styleViews() {
		mInviteeTextView.setTextColor(styleSheet.getPrimaryColor());
		mSendButton.setTextColor(styleSheet.getButtonTextColor());
	}

	private void sendMeeting() {
		String title = mTitleEditText.getText().toString().trim();
		String date = mDateEditText.getText().toString().trim();
		// Each time string is combined with the same date, so a meeting cannot span two days; a
		// result of 0 is treated as unparsable by the check below.
		long startTime = DateTimeExtensions.convertToUnixTimestamp(mStartTimeEditText.getText().toString(), date, TIME_PATTERN);
		long endTime = DateTimeExtensions.convertToUnixTimestamp(mEndTimeEditText.getText().toString(), date, TIME_PATTERN);
		// An end equal to the start passes, but an earlier end is rejected; for example, start
		// 9:00 and end 8:30 on the same date shows the toast and sends nothing.
		if (TextUtils.isEmpty(title) || startTime == 0 || endTime == 0 || endTime < startTime) {
			ActivityUtility.showShortToastMessage(this, "Please enter a title, a date and the start and end times.");
			return;
		}
		// When offline, the method returns without disabling the button or sending anything.
		if (!ActivityUtility.isOnlineForAction(this)) {
			return;
		}
		// The invitee list stays empty when there is no existing invitee, and the meeting is still
		// created.
		ArrayList<String> inviteeIds = new ArrayList<String>();
		if (mInvitee != null && mInvitee.exists()) {
			inviteeIds.add(mInvitee.getObjectId());
		}
		// Disabled before the request so that a second tap cannot send a duplicate meeting; the
		// callback re-enables it on both success and failure.
		mSendButton.setEnabled(false);
		// The activity's component must be the QuickMeetings component, or this cast throws
		// ClassCastException.
		QPQuickMeetingsComponent meetingsComponent = (QPQuickMeetingsComponent) qpComponent;
		meetingsComponent.createMeeting(getCreateMeetingCallback(), title, String.valueOf(startTime), String.valueOf(endTime),
				mDescriptionEditText.getText().toString().trim(), mLocationEditText.getText().toString().trim(),
				QPMeeting.MEETING_STATUS.Activated.name(), inviteeIds, qpQuickEvent.getQPUserManager().getUserAttendeeId(),
				QPMeeting.MEETING_TYPE.Attendee.name(), null);
	}

	private QMCallback<Boolean> getCreateMeetingCallback() {
		return new QMCallback<Boolean>() {
			@Override
			public void done(final Boolean success, final Exception e) {
				// The callback may run off the UI thread, so the button, toast and finish() are
				// posted to it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mSendButton.setEnabled(true);
						// A null Boolean counts as failure, and the check also avoids an unboxing
						// NullPointerException; a non-null exception fails even when success is
						// true.
						if (success != null && success && e == null) {
							// The title is read again from the field at callback time, so it is
							// the text shown then, not necessarily the text that was sent.
							reportAnalyticsWithName(QPQuickMeetingsComponent.getComponentName(), "add:primary", mTitleEditText.getText().toString());
							finish();
						} else {
							ActivityUtility.showShortToastMessage(NewQuickMeetingActivity.this, "The meeting could not be sent.");
						}
					}
				});
			}
		};
	}
}
