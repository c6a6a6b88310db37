/*
 * Lists the quick meetings tied to the current attendee, optionally narrowed to those for which
 * IsInvite is true for him, and opens a response or a detail screen for a clicked row. Options
 * travel in the fragment arguments that newInstance sets. onCreate fetches the meeting DAO from
 * the quick meetings component, and both onStart and observer message 4 call refresh.
 * bindListViewContents replaces the cursor, converts it to meetings, filters them, and installs a
 * new adapter with the empty-list message and click listener.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.MeetingInvitationsAndResponsesArrayRowAdapter;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

/**
 * The meetings the user is invited to (invitations) and the meetings he owns (with their invitees' responses).
 * A click opens the response screen of an invitation, the details screen of an own meeting.
 */
public class MeetingInvitationsAndResponsesListFragment extends QMListFragment {

	/**
	 * Keys of the options in the fragment arguments; getArguments reads them back.
	 */
	private static final String ARG_ONLY_INVITATIONS = "meetingsOnlyInvitations";
	private static final String ARG_SHOW_HEADERS = "meetingsShowHeaders";
	private static final String ARG_LIST_NAME = "meetingsListName";

	private MeetingDAO mMeetingDAO;
	private ArrayList<QPMeeting> mMeetings;

	/**
	 * @param onlyInvitations true to leave out the meetings the user owns
	 * @param showHeaders true to show the date headers of the list
	 * @param listName the name the list reports analytics under
	 */
	public static MeetingInvitationsAndResponsesListFragment newInstance(Bundle args, boolean onlyInvitations, boolean showHeaders, String listName) {
		MeetingInvitationsAndResponsesListFragment frag = new MeetingInvitationsAndResponsesListFragment();
		// The caller's bundle itself gets the three keys added, replacing any values already
		// stored under those keys.
		Bundle bundle = args == null ? new Bundle() : args;
		bundle.putBoolean(ARG_ONLY_INVITATIONS, onlyInvitations);
		bundle.putBoolean(ARG_SHOW_HEADERS, showHeaders);
		bundle.putString(ARG_LIST_NAME, listName);
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		QPQuickMeetingsComponent qpComp = (QPQuickMeetingsComponent) getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
		mMeetingDAO = qpComp.getMeetingDAO();
	}

	@Override
	protected String getAnalyticsViewKey() {
		// A missing or empty list name falls back to the default analytics key.
		String listName = getArguments() != null ? getArguments().getString(ARG_LIST_NAME) : null;
		return TextUtils.isEmpty(listName) ? super.getAnalyticsViewKey() : listName;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.list_generic_header;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view_sticky;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		mListView = (ListView) mView.findViewById(R.id.listView);
		return mView;
	}

	@Override
	public void onStart() {
		super.onStart();
		refresh();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	public void bindListViewContents(int rowLayout) {
		// The previous cursor is closed before it is replaced, so repeated refreshes do not leave
		// old cursors open.
		if (mCursor != null) {
			mCursor.close();
		}
		String attendeeId = getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		mCursor = mMeetingDAO.getMeetingInvitationsAndResponses(attendeeId);
		// The whole result is turned into meeting objects here; the cursor is still kept in
		// mCursor so the next bind can close it.
		mMeetings = mMeetingDAO.convertToList(mCursor);
		// Without arguments, or with the flag false, every returned meeting stays in the list,
		// including those the user owns.
		if (getArguments() != null && getArguments().getBoolean(ARG_ONLY_INVITATIONS)) {
			ArrayList<QPMeeting> invitations = new ArrayList<QPMeeting>();
			for (QPMeeting meeting : mMeetings) {
				if (meeting.IsInvite(attendeeId)) {
					invitations.add(meeting);
				}
			}
			mMeetings = invitations;
		}
		mView.setBackgroundColor(0);
		MeetingInvitationsAndResponsesArrayRowAdapter adapter = new MeetingInvitationsAndResponsesArrayRowAdapter(mContext, qpQuickEvent, rowLayout, mMeetings);
		mAdapter = adapter;

		// The component's title goes into the empty-list message; when the component is not
		// registered its name is used instead.
		String compTitle = QPQuickMeetingsComponent.getComponentName();
		QPComponent qpComponent = (QPComponent) getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
		if (qpComponent != null) {
			compTitle = qpComponent.getTitle();
		}
		// Uses the localized label, or the app's default message when none is set, and then
		// substitutes the component title into it.
		String title = getQPQuickEvent().getLocaler().getString(
				L.LABEL_EMPTY_QUICKMEETINGS_TITLE, mContext.getString(R.string.MyComponent_emptyMessage), compTitle);
		setListAdapter(adapter, R.drawable.bg_my_schedule, L.format(title, compTitle), "");

		mListView.setOnItemClickListener(getOnItemClickListener());
		// Restores the position remembered at the last click, so coming back from a meeting screen
		// keeps the list at the same place.
		mListView.setSelection(mListPositionToRemember);
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
				// The position is stored before the type check, so it is remembered even for a
				// click on an item that is not a meeting.
				mListPositionToRemember = position;
				Object obj = mListView.getItemAtPosition(position);
				// Items that are not meetings open nothing.
				if (!QPMeeting.class.isInstance(obj)) {
					return;
				}
				QPMeeting meeting = (QPMeeting) obj;
				QPQuickMeetingsComponent meetingComp = (QPQuickMeetingsComponent) qpQuickEvent.getQPComponentsByName().get(
						QPQuickMeetingsComponent.getComponentName());
				Intent meetingIntent;
				// An invitation opens the response screen; any other meeting opens the details
				// screen.
				if (meeting.IsInvite(qpQuickEvent.getQPUserManager().getUserAttendeeId())) {
					meetingIntent = meetingComp.getMeetingResponseIntent(mContext, meeting);
				} else {
					meetingIntent = meetingComp.getMeetingDetailIntent(mContext, meeting);
				}
				// The meeting's row id is added under "ID" on top of whatever the component's
				// intent already carries.
				meetingIntent.putExtra("ID", meeting.getId());
				startActivity(meetingIntent);
			}
		};
	}

	@Override
	protected boolean handleObserverMessage(Message msg) {
		// Messages other than 4 go to the parent class, and its result is returned as is.
		boolean handled = true;
		switch (msg.what) {
			// Sent by the pager fragment once the schedule and meetings update has finished
			case 4:
				refresh();
				break;
			default:
				handled = super.handleObserverMessage(msg);
				break;
		}
		return handled;
	}
}
