/*
 * Keeps the user's session check-ins in step with the conference server. setup must run before any
 * other call, because it sets the context and the DAOs used by every check-in and store.
 * onPostSetup then reads the configured code input type. refresh(callback) downloads the user's
 * attendances, and validateAndSendSessionCheckIn first checks a code against the local events and
 * attendances, then sends it. Both server paths pass their returned rows to storeAttendances,
 * which upserts them locally. Requests go through a network manager that tests can inject and that
 * defaults to the NetworkManager singleton.
 */
package com.dralatix.conference.sessionattendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.sessionattendance.dao.MySessionAttendanceDAO;
import com.dralatix.conference.sessionattendance.dao.MySessionAttendanceDAOImpl;
import com.dralatix.conference.sessionattendance.model.QPMySessionAttendance;
import com.dralatix.conference.sessionattendance.view.SessionAttendanceListFragment;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Session attendance: the user checks in to a session by scanning or typing its check-in code (Events.checkInCode);
 * the sessions attended are kept in MySessionAttendances. Check-ins go through the conference server
 * ("sessionCheckIn" [token, code], "getMySessionAttendance" [token]).
 */
public class QPSessionAttendanceComponent extends QPComponent {

	public static final String RPC_GET_MY_SESSION_ATTENDANCE = "getMySessionAttendance";
	public static final String RPC_SESSION_CHECK_IN = "sessionCheckIn";
	/**
	 * Component field key whose value must be exactly one of the CODE_TYPE names.
	 */
	private static final String QP_COMPONENT_INPUT_CODE_TYPE = "codeType";

	/** The input controls shown: QR scanning, a typed PIN, or both. */
	public static enum CODE_TYPE {
		qr,
		pin,
		both
	}

	/**
	 * Stays both until onPostSetup reads the configured value.
	 */
	private CODE_TYPE mComponentCodeInputType = CODE_TYPE.both;
	/**
	 * Held for the component's lifetime, so the application context is kept when there is one; it
	 * supplies the fallback strings for error messages.
	 */
	private Context mContext;
	private MySessionAttendanceDAO mMySessionAttendanceDAO;
	private EventDAO mEventDAO;
	private SessionAttendanceListFragmentImpl mSessionAttendanceList;
	private NetworkManagerInterface mNetworkManager;

	public QPSessionAttendanceComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Session Attendance";
	}

	@Override
	public void setup(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mMySessionAttendanceDAO = new MySessionAttendanceDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
		mEventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
		mSessionAttendanceList = new SessionAttendanceListFragmentImpl(this, localer);
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
		try {
			// valueOf is case-sensitive and throws for null or unknown text, so for example "QR"
			// or a missing field falls back to both.
			mComponentCodeInputType = CODE_TYPE.valueOf(getFieldWithKey(QP_COMPONENT_INPUT_CODE_TYPE));
		} catch (Exception e) {
			QL.with(this).d("Unable to parse codeType value from the component - default to 'both' option");
			mComponentCodeInputType = CODE_TYPE.both;
		}
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// Session attendance needs the Events component, for looking up check-in codes and detail
		// screens, and the Venues component.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPEventsComponent.getComponentName());
		dependentComponents.add(QPVenuesComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		// Only the callback form fetches data; refresh() with no arguments does nothing.
		getSessionAttendance(callback);
	}

	/**
	 * Returns the type of controls (qr, pin or both) shown to enter a session's code.
	 */
	public CODE_TYPE getComponentCodeInputType() {
		return mComponentCodeInputType;
	}

	public MySessionAttendanceDAO getMySessionAttendanceDAO() {
		return mMySessionAttendanceDAO;
	}

	public void setMySessionAttendanceDAO(MySessionAttendanceDAO dao) {
		mMySessionAttendanceDAO = dao;
	}

	public EventDAO getEventDAO() {
		return mEventDAO;
	}

	public void setNetworkManager(NetworkManagerInterface networkManager) {
		mNetworkManager = networkManager;
	}

	/**
	 * Falls back to the NetworkManager singleton on first use unless setNetworkManager was called
	 * earlier.
	 */
	protected NetworkManagerInterface getNetworkManager() {
		if (mNetworkManager == null) {
			mNetworkManager = NetworkManager.getInstance();
		}
		return mNetworkManager;
	}

	/**
	 * Brings the sessions the user attended from the server into MySessionAttendances.
	 */
	public void getSessionAttendance(final QMCallback<Boolean> callback) {
		List<Object> params = new ArrayList<Object>();
		params.add(getToken());
		call(RPC_GET_MY_SESSION_ATTENDANCE, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// A network error is passed on as false with the error, and nothing is stored.
				if (e != null) {
					if (callback != null) {
						callback.done(false, e);
					}
					return;
				}
				Exception potentialException = null;
				try {
					// A response without the array stores nothing and still reports success;
					// malformed JSON reports false with the parse exception.
					storeAttendances(new JSONObject(result).optJSONArray("MySessionAttendances"));
				} catch (Exception e1) {
					potentialException = e1;
					QL.with(this).e("Could not store the session attendance", e1);
				}
				if (callback != null) {
					callback.done(potentialException == null, potentialException);
				}
			}
		});
	}

	/**
	 * Checks the user in to the session whose check-in code is code: the code must belong to a session the user has
	 * not checked in to yet; then the server records the check-in. The callback gets the session's title, or the error.
	 */
	public void validateAndSendSessionCheckIn(final QMCallback<String> callback, String code) {
		// Null and whitespace-only codes both end up empty; "  ab12 " is sent as "ab12". The
		// callback must be non-null, because every path calls it.
		final String checkInCode = code == null ? "" : code.trim();
		if (TextUtils.isEmpty(checkInCode)) {
			callback.done(null, new Exception(localer.getString(L.ALERT_EMPTY_CODE_SUBMIT,
					mContext.getString(R.string.ALERT_EMPTY_CODE_SUBMIT))));
			return;
		}
		// A code is valid only if it matches the check-in code of a locally stored event.
		QPEvent event = mEventDAO.getEventByField(QPEvent.CheckInCode, checkInCode);
		if (!event.exists()) {
			event.invalidate();
			callback.done(null, new Exception(localer.getString(L.ALERT_INVALID_CODE,
					mContext.getString(R.string.ALERT_INVALID_CODE))));
			return;
		}
		// The title is copied before the event is invalidated, because it is needed for the
		// duplicate message and as the fallback title.
		final String eventTitle = event.getTitle();
		// An existing attendance row for this event and the current attendee means the user has
		// already checked in.
		QPMySessionAttendance attendance = mMySessionAttendanceDAO.init(event.getEventId(), getQPQuickEvent().getQPUserManager().getUserAttendeeId());
		boolean alreadyCheckedIn = attendance.exists();
		attendance.invalidate();
		event.invalidate();
		if (alreadyCheckedIn) {
			callback.done(null, new Exception(localer.getString(L.ALERT_DUPLICATE_ATTENDANCE_MESSAGE,
					mContext.getString(R.string.ALERT_DUPLICATE_ATTENDANCE_MESSAGE), eventTitle)));
			return;
		}

		// Only the token and the code are sent; the server resolves the session from the code.
		List<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(checkInCode);
		call(RPC_SESSION_CHECK_IN, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					callback.done(null, e);
					return;
				}
				try {
					JSONObject answer = new JSONObject(result);
					storeAttendances(answer.optJSONArray("MySessionAttendances"));
					// The server's "title" is preferred, and the local event title is used when
					// the server sends none.
					callback.done(answer.optString("title", eventTitle), null);
				} catch (Exception e1) {
					QL.with(this).e("Could not store the check-in", e1);
					callback.done(null, e1);
				}
			}
		});
	}

	/**
	 * Each row (MySessionAttendances columns) replaces the stored attendance with the same mySessionAttendanceId.
	 */
	protected void storeAttendances(JSONArray rows) throws JSONException {
		// A null array stores nothing; getJSONObject throws JSONException for an element that is
		// not an object, stopping the loop after earlier rows were saved.
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			// A throwaway object parses the row only to learn its object id; without an id, the
			// probe itself is saved as a new row.
			QPMySessionAttendance probe = mMySessionAttendanceDAO.init();
			probe.setWithJSONObject(row);
			QPMySessionAttendance attendance = probe.getObjectId() == null ? probe : mMySessionAttendanceDAO.init(probe.getObjectId());
			attendance.setWithJSONObject(row);
			// Rows without an attendee id are assigned to the current user.
			if (TextUtils.isEmpty(attendance.getAttendeeId())) {
				attendance.setAttendeeId(getQPQuickEvent().getQPUserManager().getUserAttendeeId());
			}
			attendance.save();
		}
	}

	private void call(String method, List<Object> params, NetworkCompletionCallback completionCallback) {
		// Each method has its own RPC URL; the body is a JSON request with the method name and the
		// positional parameters.
		getNetworkManager().callRPCMethodName(getQPQuickEvent().getRPCUrl(method), NetworkContext.forAttendee(getQPQuickEvent(), "", false),
				QPJsonRequestBody.forMethod(method, params), null, completionCallback);
	}

	private String getToken() {
		return getQPQuickEvent().getQPUserManager().getUserAuthenticationToken();
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		// Attendance rows open the Events component's detail screen; the result is null when that
		// component is not registered.
		QPComponent events = getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
		return events == null ? null : events.getDetailIntent(context, qpObject);
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		QL.with(this).w("Detail fragment for Session Attendance is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		// Opens the generic fragment host, which finds this component through "component_id";
		// getMainFragment passes the same two keys.
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced, so the fragment always receives both ids.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
		return SessionAttendanceListFragment.newInstance(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		QL.with(this).d("Search for Session Attendance is currently unsupported");
		return null;
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return mSessionAttendanceList;
	}
}
