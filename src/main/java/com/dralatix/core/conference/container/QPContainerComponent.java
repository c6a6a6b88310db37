/*
 * Runs the container app's side of choosing an event. It fetches the events the server offers over
 * JSON RPC, stores each one it receives in the SnapEvents table through the snap event DAO, and
 * hands the stored objects to the caller's callback. setup must run before any fetch, because
 * saving uses the DAO that setup creates. Every request goes through call, which picks the URL by
 * method name and uses a network manager obtained on first use. getMainViewIntent and
 * setAsCurrentQuickEvent both use the multi-event manager and the user manager's chosen-event
 * flag, which decide whether the container screen is shown.
 */
package com.dralatix.core.conference.container;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.MySnapEventDAOImpl;
import com.dralatix.core.data.dao.SnapEventDAO;
import com.dralatix.core.data.dao.SnapEventDAOImpl;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.data.model.QPSnapEvent;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.snap.SingleEventFragmentActivity;
import com.dralatix.snap.SnapMainFragmentActivity;

import dagger.ObjectGraph;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The container (snap) app: the events the server offers ("getEvents", "getEventInfo", "getEventSynopsis",
 * "verifyEventPassword"), the events the user keeps, and the container's main screen. When the container is
 * disabled the app has one event, and the container has no main screen (getMainViewIntent gives null).
 */
public class QPContainerComponent extends QPComponent {

	/**
	 * Each of these names selects the RPC URL through getRPCUrl and is also written into the JSON
	 * request body, both in call.
	 */
	public static final String RPC_GET_EVENTS = "getEvents";
	public static final String RPC_GET_EVENT_INFO = "getEventInfo";
	public static final String RPC_GET_EVENT_SYNOPSIS = "getEventSynopsis";
	public static final String RPC_VERIFY_EVENT_PASSWORD = "verifyEventPassword";

	private MySnapEventDAO mMySnapEventDAO;
	private SnapEventDAO mSnapEventDAO;
	/**
	 * Null until setNetworkManager or getNetworkManager fills it.
	 */
	private NetworkManagerInterface mNetworkManager;

	public QPContainerComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Container";
	}

	@Override
	public void setup(Context context) {
		// Both DAOs share one context built from this component's app id. Each time a DAO makes a
		// database context, it reads the selected locale from the event's locale manager.
		QPContext qpContext = new QPContext(getQPQuickEvent().getAppId());
		mMySnapEventDAO = new MySnapEventDAOImpl(qpContext, getQPQuickEvent().getQPEventLocaleManager());
		mSnapEventDAO = new SnapEventDAOImpl(qpContext, getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		// Nothing is reloaded: a non-null callback is told at once that the refresh succeeded, and
		// a null one is skipped.
		if (callback != null) {
			callback.done(true, null);
		}
	}

	public MySnapEventDAO getMySnapEventDAO() {
		return mMySnapEventDAO;
	}

	public SnapEventDAO getSnapEventDAO() {
		return mSnapEventDAO;
	}

	public void setNetworkManager(NetworkManagerInterface networkManager) {
		mNetworkManager = networkManager;
	}

	protected NetworkManagerInterface getNetworkManager() {
		// A manager passed to setNetworkManager beforehand is kept; otherwise the shared
		// NetworkManager instance is taken once and reused.
		if (mNetworkManager == null) {
			mNetworkManager = NetworkManager.getInstance();
		}
		return mNetworkManager;
	}

	/** Opens the event: it becomes the current event the app shows. */
	public void setAsCurrentQuickEvent(QPMySnapEvent mySnapEvent) {
		// The current event id is set first, and then the user is marked as having chosen an
		// event; getMainViewIntent reads that same flag.
		QPMultiEventManagerImpl.getInstance().setCurrentQuickEventId(mySnapEvent.getAppId());
		QPUserManagerCore.sharedUserManager().setUserHasChosenEvent(true, "");
	}

	/** The events the server offers in the container (kept in the container's events table). */
	public void getEvents(final QMCallback<ArrayList<QPSnapEvent>> callback) {
		getEvents(callback, null);
	}

	/** The events the server offers, or only the event with this app id when it is not empty. */
	public void getEvents(final QMCallback<ArrayList<QPSnapEvent>> callback, final String appId) {
		List<Object> params = new ArrayList<Object>();
		// The server gets the container's own app id first and the wanted event's id second, where
		// "" means all events.
		params.add(getQPQuickEvent().getAppId());
		params.add(appId == null ? "" : appId);
		call(RPC_GET_EVENTS, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					callback.done(null, e);
					return;
				}
				try {
					ArrayList<QPSnapEvent> events = new ArrayList<QPSnapEvent>();
					JSONArray array = new JSONArray(result);
					for (int i = 0; i < array.length(); i++) {
						JSONObject obj = array.optJSONObject(i);
						// Entries that are not JSON objects are skipped, and a non-empty appId
						// also filters the reply here. For appId "b" and a reply whose entries
						// have appId "a", "b" and "c", only the "b" entry is saved and returned.
						if (obj != null && (TextUtils.isEmpty(appId) || appId.equals(obj.optString("appId")))) {
							events.add(saveSnapEvent(obj));
						}
					}
					callback.done(events, null);
				} catch (Exception parseError) {
					// Any exception while parsing or saving reaches the callback as its error with
					// a null list; events saved before the exception stay stored.
					callback.done(null, parseError);
				}
			}
		});
	}

	/** The event a scanned QR code's address points at. */
	public void getEventInfo(QMCallback<QPSnapEvent> callback, String url) {
		List<Object> params = new ArrayList<Object>();
		params.add(url);
		call(RPC_GET_EVENT_INFO, params, snapEventCallback(callback));
	}

	/** The event whose id (pin) the user typed. */
	public void getEventSynopsis(QMCallback<QPSnapEvent> callback, String pin) {
		List<Object> params = new ArrayList<Object>();
		params.add(pin);
		call(RPC_GET_EVENT_SYNOPSIS, params, snapEventCallback(callback));
	}

	/** Asks the server whether the password opens the locked event. */
	public void verifyEventPassword(final QMCallback<Boolean> callback, String appId, String password) {
		List<Object> params = new ArrayList<Object>();
		params.add(appId);
		params.add(password);
		call(RPC_VERIFY_EVENT_PASSWORD, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					// A network failure reports false together with the error, so false on its own
					// does not tell a wrong password from a failure.
					callback.done(false, e);
				} else {
					// Only the text "true", in any case and after trimming, counts as a match: "
					// TRUE\n" gives true, while "1", "" or a null reply give false.
					callback.done(Boolean.parseBoolean(result == null ? "" : result.trim()), null);
				}
			}
		});
	}

	/**
	 * Shared by getEventInfo and getEventSynopsis. The reply must be one JSON object, which is
	 * saved as a snap event and passed on; a parse or save exception is passed on as the error
	 * with a null event.
	 */
	private NetworkCompletionCallback snapEventCallback(final QMCallback<QPSnapEvent> callback) {
		return new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					callback.done(null, e);
					return;
				}
				try {
					callback.done(saveSnapEvent(new JSONObject(result)), null);
				} catch (Exception parseError) {
					callback.done(null, parseError);
				}
			}
		};
	}

	private QPSnapEvent saveSnapEvent(JSONObject obj) {
		// init gets the JSON's appId ("" when it is absent), which is the column QPSnapEvent uses
		// as its object id. The object is then filled from the whole JSON and saved before it is
		// returned. mSnapEventDAO is only set in setup, so setup must have run first.
		QPSnapEvent event = mSnapEventDAO.init(obj.optString(QPSnapEvent.AppId));
		event.setWithJSONObject(obj);
		event.save();
		return event;
	}

	private void call(String method, List<Object> params, NetworkCompletionCallback callback) {
		// Each RPC here uses the URL for its method name, an attendee network context for this
		// event, and a request body made of the method and its params.
		getNetworkManager().callRPCMethodName(getQPQuickEvent().getRPCUrl(method), NetworkContext.forAttendee(getQPQuickEvent(), "", false),
				QPJsonRequestBody.forMethod(method, params), null, callback);
	}

	/**
	 * The container has no detail view, detail screen, main fragment or search screen, and these
	 * overrides report that with false or null.
	 */
	@Override
	public boolean hasDetailsView() {
		return false;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	/**
	 * The container's main screen (the single event's screen when the container opens one event), or null
	 * when the container is disabled or the user has chosen an event.
	 */
	@Override
	public Intent getMainViewIntent(Context context) {
		// No container screen is shown when the multi-event manager has the container turned off,
		// or when the user has already chosen an event.
		if (!QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled()
				|| QPUserManagerCore.sharedUserManager().getUserHasChosenEvent()) {
			return null;
		}
		QPQuickEvent event = getQPQuickEvent();
		// A single-event id that is set and differs from this component's app id opens that
		// event's own screen. With app id "box" and single-event id "e1", the intent targets
		// SingleEventFragmentActivity; an empty id or "box" gives SnapMainFragmentActivity.
		boolean singleEvent = !TextUtils.isEmpty(event.getSingleEventAppId()) && !event.getAppId().equals(event.getSingleEventAppId());
		Intent intent = new Intent(context, singleEvent ? SingleEventFragmentActivity.class : SnapMainFragmentActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		return null;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
