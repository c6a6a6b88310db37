/*
 * Shows one meeting that the user is invited to, and sends the user's accept or decline with an
 * optional message. onCreate loads the meeting from the "ID" extra and the user's own attendee
 * link to it before building the views, because bindContents reads both. The two buttons share one
 * listener factory that differs only in the response value. While a request is open, both buttons
 * are disabled. On success, the callback reloads the link, stores the new status locally if it
 * differs, and refreshes the response line. The loaded meeting and link are invalidated in
 * onDestroy.
 */
package com.dralatix.conference.quickmeetings.view.details;

import android.database.Cursor;
import android.os.Bundle;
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
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

/**
 * A meeting the user is invited to (its _id comes as "ID"): who invites him, when and where, and his answer,
 * accept or decline with a message, sent to the server through the QuickMeetings component.
 */
public class QuickMeetingResponseDetailsActivity extends QMActionBarFragmentActivity {

	/**
	 * Loaded once in onCreate and invalidated in onDestroy.
	 */
	private QPMeeting mMeeting;
	/**
	 * The current user's link to this meeting; it is null when no link carries the user's attendee
	 * id. It is replaced after each successful response.
	 */
	private QPAttendeeMeetingsLink mMyLink;
	private TextView mTitleTextView;
	private TextView mFromTextView;
	private TextView mWhenTextView;
	private TextView mLocationTextView;
	private TextView mDescriptionTextView;
	private TextView mResponseTextView;
	private EditText mMessageEditText;
	private Button mAcceptButton;
	private Button mDeclineButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QPQuickMeetingsComponent meetingsComponent = (QPQuickMeetingsComponent) qpComponent;
		// The intent must carry extras with the meeting's "ID"; the activity's component must be
		// the QuickMeetings component for the cast to succeed.
		mMeeting = meetingsComponent.getMeetingDAO().init(getIntent().getExtras().getLong("ID"));
		mMyLink = findMyLink(meetingsComponent.getAttendeeMeetingsLinkDAO());
		setContentView(createContentView());
		setupActivity();
		bindContents();
		styleViews();
	}

	private QPAttendeeMeetingsLink findMyLink(AttendeeMeetingsLinkDAO linkDAO) {
		String attendeeId = qpQuickEvent.getQPUserManager().getUserAttendeeId();
		// Reads every link of the meeting and keeps the last one whose attendee id matches the
		// user's; if none matches, the result is null.
		Cursor cursor = linkDAO.getAttendeeMeetingLinkForMeeting(mMeeting.getMeetingId());
		QPAttendeeMeetingsLink myLink = null;
		for (QPAttendeeMeetingsLink link : linkDAO.convertToList(cursor)) {
			if (TextUtils.equals(attendeeId, link.getAttendeeId())) {
				myLink = link;
			}
		}
		// The cursor is closed only after convertToList has built the list, so the loop above does
		// not depend on it.
		cursor.close();
		return myLink;
	}

	private View createContentView() {
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		content.setPadding(padding, padding, padding, padding);
		mTitleTextView = addText(content);
		mFromTextView = addText(content);
		mWhenTextView = addText(content);
		mLocationTextView = addText(content);
		mDescriptionTextView = addText(content);
		mResponseTextView = addText(content);
		mMessageEditText = new EditText(this);
		content.addView(mMessageEditText);
		mAcceptButton = new Button(this);
		content.addView(mAcceptButton);
		mDeclineButton = new Button(this);
		content.addView(mDeclineButton);
		ScrollView scrollView = new ScrollView(this);
		scrollView.addView(content);
		return scrollView;
	}

	private TextView addText(LinearLayout content) {
		TextView textView = new TextView(this);
		content.addView(textView);
		return textView;
	}

	@Override
	protected void bindContents() {
		TextUtility.setText(mTitleTextView, mMeeting.getTitle());
		// The sender is the meeting's owner, or the meeting's attendee id when the owner id is
		// empty; with neither id, the "from" line stays empty.
		String ownerId = TextUtils.isEmpty(mMeeting.getOwnerId()) ? mMeeting.getAttendeeId() : mMeeting.getOwnerId();
		QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
		if (attendeesComponent != null && !TextUtils.isEmpty(ownerId)) {
			QPAttendee owner = attendeesComponent.getQPAttendeeDAO().init(ownerId);
			if (owner.exists()) {
				TextUtility.setText(mFromTextView, L.getString(L.LABEL_INVITATION_FROM, "Invitation from") + " " + owner.getFullName());
			}
			// The owner is needed only for its name, so it is released at once, whether it exists
			// or not.
			owner.invalidate();
		}
		String when = "";
		if (!TextUtils.isEmpty(mMeeting.getMeetingDate())) {
			when = DateTimeExtensions.formatDateString(mMeeting.getMeetingDate(), "EEEE MMMM d") + " ";
		}
		// The right-hand side is evaluated in full before appending, so if either time fails to
		// parse (Long.parseLong(null) also throws NumberFormatException), "when" keeps only the
		// date part.
		try {
			when += DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getStartTime()), "h:mm a") + " - "
					+ DateTimeExtensions.formatTime(Long.parseLong(mMeeting.getEndTime()), "h:mm a");
		} catch (NumberFormatException e) {
			// no times to show
		}
		TextUtility.setText(mWhenTextView, when);
		TextUtility.setText(mLocationTextView, mMeeting.getLocation());
		TextUtility.setText(mDescriptionTextView, mMeeting.getDescription());
		bindResponse();
		mMessageEditText.setHint(L.getString(L.BUTTON_SEND_A_MESSAGE, "Send a message"));
		mAcceptButton.setText(L.getString(L.BUTTON_ACCEPT, "Accept"));
		mDeclineButton.setText(L.getString(L.BUTTON_DECLINE, "Decline"));
		mAcceptButton.setOnClickListener(getResponseClickListener(QPMeeting.MEETING_RESPONSE.Accepted));
		mDeclineButton.setOnClickListener(getResponseClickListener(QPMeeting.MEETING_RESPONSE.Declined));
		// A cancelled meeting can still be viewed, but both answer buttons are disabled.
		boolean cancelled = QPMeeting.MEETING_STATUS.Cancelled.name().equals(mMeeting.getStatus());
		mAcceptButton.setEnabled(!cancelled);
		mDeclineButton.setEnabled(!cancelled);
	}

	private void bindResponse() {
		String status = mMyLink != null ? mMyLink.getStatus() : null;
		// The response line is hidden when there is no link or its status is empty, and shown
		// again once a status exists.
		if (TextUtils.isEmpty(status)) {
			mResponseTextView.setVisibility(View.GONE);
		} else {
			mResponseTextView.setVisibility(View.VISIBLE);
			// A string id of 0 means there is no resource, so the raw status text becomes the
			// default label for the localized lookup.
			int stringId = mMeeting.MeetingResponseStringId(status);
			String label = stringId != 0 ? getString(stringId) : status;
			TextUtility.setText(mResponseTextView, L.getString(mMeeting.MeetingResponseKey(status), label));
		}
	}

	@Override
	protected void styleViews() {
		mTitleTextView.setTextColor(styleSheet.getPrimaryColor());
		mAcceptButton.setTextColor(styleSheet.getButtonTextColor());
		mDeclineButton.setTextColor(styleSheet.getButtonTextColor());
	}

	private View.OnClickListener getResponseClickListener(final QPMeeting.MEETING_RESPONSE response) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When offline, the buttons stay enabled and nothing is sent.
				if (ActivityUtility.isOnlineForAction(QuickMeetingResponseDetailsActivity.this)) {
					// Both buttons are disabled together, so only one response can be in flight at
					// a time.
					mAcceptButton.setEnabled(false);
					mDeclineButton.setEnabled(false);
					((QPQuickMeetingsComponent) qpComponent).sendMeetingResponse(getResponseCallback(response), response.name(),
							mMessageEditText.getText().toString().trim(), mMeeting.getMeetingId(),
							qpQuickEvent.getQPUserManager().getUserAttendeeId(), null);
				}
			}
		};
	}

	private QMCallback<Boolean> getResponseCallback(final QPMeeting.MEETING_RESPONSE response) {
		return new QMCallback<Boolean>() {
			@Override
			public void done(final Boolean success, final Exception e) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The buttons are re-enabled on both success and failure.
						mAcceptButton.setEnabled(true);
						mDeclineButton.setEnabled(true);
						if (success != null && success && e == null) {
							if (mMyLink != null) {
								// The old link object is released before it is replaced by a fresh
								// lookup.
								mMyLink.invalidate();
							}
							// The link is reloaded from the DAO, so the check below compares
							// against what is stored now, not against the copy loaded in onCreate.
							mMyLink = findMyLink(((QPQuickMeetingsComponent) qpComponent).getAttendeeMeetingsLinkDAO());
							// The local row is updated only when its status differs, for example
							// when it still reads Declined after Accepted was sent; the trimmed
							// message is stored with it.
							if (mMyLink != null && !response.name().equals(mMyLink.getStatus())) {
								mMyLink.setStatus(response.name());
								mMyLink.setResponse(mMessageEditText.getText().toString().trim());
								mMyLink.save();
							}
							bindResponse();
							ActivityUtility.showShortToastMessage(QuickMeetingResponseDetailsActivity.this,
									L.getString(L.ALERT_SENT_MEETING_RESPONSE_MESSAGE, "Your response has been sent."));
							reportAnalyticsWithName(QPQuickMeetingsComponent.getComponentName(), "response:secondary", mMeeting.getMeetingId());
						} else {
							ActivityUtility.showShortToastMessage(QuickMeetingResponseDetailsActivity.this,
									L.getString(L.ALERT_QUICKMEETINGS_UNABLE_TO_RESPOND_MESSAGE, "Unable to send your response."));
						}
					}
				});
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Both objects are released before the superclass finishes destroying the activity; either
		// may be null if onCreate stopped early.
		if (mMyLink != null) {
			mMyLink.invalidate();
		}
		if (mMeeting != null) {
			mMeeting.invalidate();
		}
		super.onDestroy();
	}
}
