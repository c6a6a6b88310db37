/*
 * Calls the quick meeting RPC methods on the server and stores what comes back. Each public method
 * builds a positional parameter list that starts with the user's authentication token and sends it
 * through call with the same storing completion callback. That callback writes any Meetings and
 * AttendeeMeetingsLinks rows into the local database, adds or deactivates the current user's
 * schedule entry for every meeting touched, and records the answer's vintageTime as the last quick
 * meeting update before reporting success or failure. The network manager is injected when
 * available and otherwise taken from the NetworkManager singleton on first use.
 */
package com.dralatix.conference.quickmeetings.service;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPAttendeeMeetingsLink;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickMeetingsNetworkHelperImpl implements QuickMeetingsNetworkHelper {

	/**
	 * Each name is passed both to getRPCUrl for the URL and to QPJsonRequestBody.forMethod as the
	 * method of the request.
	 */
	public static final String RPC_GET_MY_MEETINGS = "getMyMeetings";
	public static final String RPC_CREATE_MEETING = "createMeeting";
	public static final String RPC_EDIT_MEETING = "editMeeting";
	public static final String RPC_SEND_MEETING_RESPONSE = "sendMeetingResponse";
	public static final String RPC_OWNER_HAS_READ_MEETING_RESPONSE = "ownerHasReadMeetingResponse";

	private QPQuickEvent mQPQuickEvent;
	private EventDAO mEventDAO;
	private LastServerUpdateDAO mLastServerUpdateDAO;

	/**
	 * Field injection may leave this null; getNetworkManager fills it from the singleton on first
	 * use.
	 */
	@Inject
	NetworkManagerInterface networkManager;

	public QuickMeetingsNetworkHelperImpl(QPQuickEvent qpQuickEvent, EventDAO eventDAO, LastServerUpdateDAO lastServerUpdateDAO) {
		mQPQuickEvent = qpQuickEvent;
		mEventDAO = eventDAO;
		mLastServerUpdateDAO = lastServerUpdateDAO;
	}

	@Override
	public void getMyMeetings(QMCallback<Boolean> callback, String lastServerUpdate, QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// The time parameter is never sent as null: with no earlier update the request asks from
		// time "0".
		params.add(lastServerUpdate == null ? "0" : lastServerUpdate);
		call(RPC_GET_MY_MEETINGS, params, progressCallback, getStoreMeetingsCompletionCallback(callback));
	}

	@Override
	public void createMeeting(QMCallback<Boolean> callback, String title, String startTime, String endTime, String description,
			String location, String status, ArrayList<String> inviteeIds, String ownerId, String ownerType,
			QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(title);
		params.add(startTime);
		params.add(endTime);
		params.add(description);
		params.add(location);
		params.add(status);
		// With no invitees the server gets an empty list rather than null, so the parameter's
		// position and type stay fixed.
		params.add(inviteeIds == null ? new ArrayList<String>() : inviteeIds);
		params.add(ownerId);
		params.add(ownerType);
		call(RPC_CREATE_MEETING, params, progressCallback, getStoreMeetingsCompletionCallback(callback));
	}

	@Override
	public void editMeeting(QMCallback<Boolean> callback, String meetingId, String status, String ownerId, QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(meetingId);
		params.add(status);
		params.add(ownerId);
		call(RPC_EDIT_MEETING, params, progressCallback, getStoreMeetingsCompletionCallback(callback));
	}

	@Override
	public void sendMeetingResponse(QMCallback<Boolean> callback, String response, String message, String meetingId, String attendeeId,
			QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// The wire order differs from the method signature: meeting and attendee come first, then
		// the response and its message, with a null message sent as an empty string.
		params.add(meetingId);
		params.add(attendeeId);
		params.add(response);
		params.add(message == null ? "" : message);
		call(RPC_SEND_MEETING_RESPONSE, params, progressCallback, getStoreMeetingsCompletionCallback(callback));
	}

	@Override
	public void ownerHasReadMeetingResponse(QMCallback<Boolean> callback, String meetingId, String attendeeId, String flag,
			QMCallback<Integer> progressCallback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(meetingId);
		params.add(attendeeId);
		params.add(flag);
		call(RPC_OWNER_HAS_READ_MEETING_RESPONSE, params, progressCallback, getStoreMeetingsCompletionCallback(callback));
	}

	/**
	 * Every quick meeting answer may carry {"Meetings": [row], "AttendeeMeetingsLinks": [row], "vintageTime": long};
	 * the rows are stored and the vintage time kept as the attendee's last quick meeting update.
	 */
	protected NetworkCompletionCallback getStoreMeetingsCompletionCallback(final QMCallback<Boolean> callback) {
		return new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// A network failure skips storing entirely and reports false with the network
				// exception.
				if (e != null) {
					if (callback != null) {
						callback.done(false, e);
					}
					return;
				}
				Exception potentialException = null;
				try {
					// A body that is not a JSON object, e.g. null, empty or an array, is skipped
					// and still reported as success.
					if (result != null && result.trim().startsWith("{")) {
						storeMeetings(new JSONObject(result));
					}
				} catch (Exception e1) {
					potentialException = e1;
					QL.with(this).key("Quick Meetings").e("Could not store the meetings", e1);
				}
				if (callback != null) {
					callback.done(potentialException == null, potentialException);
				}
			}
		};
	}

	protected void storeMeetings(JSONObject answer) throws JSONException {
		QPQuickMeetingsComponent component = getQuickMeetingsComponent();
		// Collects every meeting named by either array, so its schedule entry is recomputed once
		// even when a meeting row and several link rows all refer to it.
		Set<String> meetingIds = new HashSet<String>();
		JSONArray meetings = answer.optJSONArray("Meetings");
		if (meetings != null) {
			MeetingDAO meetingDAO = component.getMeetingDAO();
			for (int i = 0; i < meetings.length(); i++) {
				JSONObject row = meetings.getJSONObject(i);
				// JSONObject.getString throws when a row has no meeting id, which stops the whole
				// store and reports failure.
				QPMeeting meeting = meetingDAO.init(row.getString(QPMeeting.MeetingId));
				meeting.setWithJSONObject(row);
				meeting.save();
				meetingIds.add(meeting.getMeetingId());
			}
		}
		JSONArray links = answer.optJSONArray("AttendeeMeetingsLinks");
		if (links != null) {
			AttendeeMeetingsLinkDAO linkDAO = component.getAttendeeMeetingsLinkDAO();
			for (int i = 0; i < links.length(); i++) {
				JSONObject row = links.getJSONObject(i);
				// Links are found by the object id the row itself carries, so the row is first
				// copied into a blank object just to read that id; with no id the blank object is
				// saved as it is, otherwise the link stored under that id is loaded and
				// overwritten with the row.
				QPAttendeeMeetingsLink probe = linkDAO.init();
				probe.setWithJSONObject(row);
				QPAttendeeMeetingsLink link = probe.getObjectId() == null ? probe : linkDAO.init(probe.getObjectId());
				link.setWithJSONObject(row);
				link.save();
				meetingIds.add(link.getMeetingId());
			}
		}
		// Runs only after both arrays are saved, so each schedule check sees the meeting together
		// with all its new links.
		for (String meetingId : meetingIds) {
			updateMySchedule(component, meetingId);
		}
		// A missing or zero vintageTime leaves the stored last update time as it was.
		long vintageTime = answer.optLong("vintageTime", 0);
		if (vintageTime > 0 && mLastServerUpdateDAO != null) {
			mLastServerUpdateDAO.setLastServerUpdate(mQPQuickEvent.getQPUserManager().getUserAttendeeId(),
					LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.quickMeeting.name(), null, vintageTime);
		}
	}

	/**
	 * Keeps the meeting in the user's schedule while it is on (not cancelled) and he owns it or has accepted it.
	 */
	protected void updateMySchedule(QPQuickMeetingsComponent component, String meetingId) {
		// Example: for a meeting that is active and not Cancelled, the owner keeps it, and an
		// invitee keeps it only when his link status is Accepted; a Pending link gives no entry.
		// An inactive, cancelled or missing meeting gives no entry for anyone.
		String attendeeId = mQPQuickEvent.getQPUserManager().getUserAttendeeId();
		QPMeeting meeting = component.getMeetingDAO().init(meetingId);
		boolean inSchedule = false;
		if (meeting.exists() && meeting.getQmActive() == 1 && !QPMeeting.MEETING_STATUS.Cancelled.name().equals(meeting.getStatus())) {
			inSchedule = TextUtils.equals(attendeeId, meeting.getOwnerId());
			// Any one of the user's links with status Accepted is enough, whatever his other links
			// say.
			Cursor cursor = component.getAttendeeMeetingsLinkDAO().getAttendeeMeetingLinkForMeeting(meetingId);
			for (QPAttendeeMeetingsLink link : component.getAttendeeMeetingsLinkDAO().convertToList(cursor)) {
				if (TextUtils.equals(attendeeId, link.getAttendeeId()) && QPMeeting.MEETING_RESPONSE.Accepted.name().equals(link.getStatus())) {
					inSchedule = true;
				}
			}
			cursor.close();
		}
		MyScheduleDAO myScheduleDAO = component.getMyScheduleDAO();
		// The schedule entry is looked up by meeting id, the meeting object type name and the
		// attendee, so each user has at most one entry per meeting under these keys.
		QPMySchedule mySchedule = myScheduleDAO.init(meetingId, component.getMeetingDAO().getObjectTypeName(), attendeeId);
		if (inSchedule && !mySchedule.exists()) {
			// The new entry's id joins meeting and attendee ids, e.g. meeting "12" and attendee
			// "34" give "12-34".
			mySchedule.setMyScheduleId(meetingId + "-" + attendeeId);
			mySchedule.setMyScheduleObjectId(meetingId);
			mySchedule.setObjectType(component.getMeetingDAO().getObjectTypeName());
			mySchedule.setAttendeeId(attendeeId);
			mySchedule.setTitle(meeting.getTitle());
			mySchedule.setDate(meeting.getMeetingDate());
			mySchedule.setStartTime(meeting.getStartTime());
			mySchedule.setEndTime(meeting.getEndTime());
			mySchedule.setUserAdded(1);
			mySchedule.setQmActive(1);
			mySchedule.save();
		} else if (!inSchedule && mySchedule.exists()) {
			mySchedule.inActivate();
		}
		meeting.invalidate();
	}

	protected QPQuickMeetingsComponent getQuickMeetingsComponent() {
		return (QPQuickMeetingsComponent) mQPQuickEvent.getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
	}

	private void call(String method, ArrayList<Object> params, QMCallback<Integer> progressCallback, NetworkCompletionCallback completionCallback) {
		// Every call is made in the attendee's network context, to the URL the event gives for
		// that method.
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, "", false),
				QPJsonRequestBody.forMethod(method, params), progressCallback, completionCallback);
	}

	private String getToken() {
		return mQPQuickEvent.getQPUserManager().getUserAuthenticationToken();
	}

	protected NetworkManagerInterface getNetworkManager() {
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}

	protected EventDAO getEventDAO() {
		return mEventDAO;
	}
}
