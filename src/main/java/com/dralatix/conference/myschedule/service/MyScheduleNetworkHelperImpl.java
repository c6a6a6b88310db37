/*
 * Sends the attendee's schedule requests (fetch, add and remove) as JSON RPC calls through an
 * injected network manager. Each request method builds a NetworkContext and a request body from
 * the My Schedule component, which supplies the URL, the app id, the attendee id and the auth
 * token. It then hands the call a completion callback made by one of the get*CompletionCallback
 * factories. On completion, each callback updates local schedule records, posts a success or
 * failure event on QPEventBus, and then calls the caller's callback if one was given. A fetch
 * merges each entry of the response's AttendeeEventLinks array into local storage through
 * insertMyScheduleFromJSON.
 */
package com.dralatix.conference.myschedule.service;

import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.gamification.QPGamificationComponent;
import com.dralatix.conference.gamification.service.GamificationNetworkHelper;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidFailDeleteEventFromMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidFailRefreshMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidFailToAddEventToMyScheduleEvent;
import com.dralatix.conference.myschedule.event.QPMyScheduleDidRefreshMyScheduleEvent;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyScheduleNetworkHelperImpl implements MyScheduleNetworkHelper {
	
	/**
	 * Looked up by name from the quick-event component map; every request and callback
	 * dereferences it, so the component must be registered before this helper is built.
	 */
	private QPMyScheduleComponent mMyScheduleComponent;
	private MyScheduleDAO mMyScheduleDAO;
	private EventDAO mEventDAO;
	
	/**
	 * Filled by injection, not by the constructor, so injection must happen before any request
	 * method is called.
	 */
	@Inject
	NetworkManagerInterface networkManager;
	
	public MyScheduleNetworkHelperImpl(QPQuickEvent qpQuickEvent, MyScheduleDAO msDAO, EventDAO eventDAO) {
		mMyScheduleComponent = (QPMyScheduleComponent) qpQuickEvent.getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
		mMyScheduleDAO = msDAO;
		mEventDAO = eventDAO;
	}

	@Override
	public void getMySchedule(QMCallback<Boolean> callback){
		// The request body carries only the auth token, and the result is not cached.
		NetworkCompletionCallback networkCompletionCallback = getGetMyScheduleCompletionCallback(callback);
		String url = mMyScheduleComponent.getQPQuickEvent().getRPCUrl(MYSCHEDLUE_RPC_METHOD_NAMES.getMySchedule.name());
		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(mMyScheduleComponent.getQPQuickEvent().getAppId());
		currentContext.attendeeId = mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		currentContext.callbackKey = "";
		currentContext.cacheRequired = false;

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = MYSCHEDLUE_RPC_METHOD_NAMES.getMySchedule.name();
		requestBody.id = "" + MYSCHEDLUE_RPC_METHOD_NAMES.getMySchedule.getMethodId();
		requestBody.params = new ArrayList<String>();
		requestBody.params.add(mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());

		networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}
	
	@Override
	public void addToMySchedule(QPEvent qEvent, QMCallback<Boolean> callback) {
		// The params are ordered as token, event object id, "Add". Add is the only request here
		// with cacheRequired set to true.
		NetworkCompletionCallback networkCompletionCallback = getAddToMyScheduleCompletionCallback(qEvent, callback);
		String url = mMyScheduleComponent.getQPQuickEvent().getRPCUrl(MYSCHEDLUE_RPC_METHOD_NAMES.AddRemoveMySchedule.name());
		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(mMyScheduleComponent.getQPQuickEvent().getAppId());
		currentContext.attendeeId = mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		currentContext.callbackKey = "";
		currentContext.cacheRequired = true;

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = MYSCHEDLUE_RPC_METHOD_NAMES.AddRemoveMySchedule.name();
		requestBody.id = "" + MYSCHEDLUE_RPC_METHOD_NAMES.AddRemoveMySchedule.getMethodId();
		requestBody.params = new ArrayList<String>();
		requestBody.params.add(mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());
		requestBody.params.add(qEvent.getObjectId());
		requestBody.params.add("Add");

		networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}

	@Override
	public void deleteFromMySchedule(QPMySchedule qMySchedule, QMCallback<Boolean> callback) {
		// Uses the same RPC method as add, but passes the schedule's object id and "Remove". For
		// records saved by insertMyScheduleFromJSON, that object id is the event id.
		NetworkCompletionCallback networkCompletionCallback = getRemoveFromScheduleCompletionCallback(qMySchedule, callback);
		String url = mMyScheduleComponent.getQPQuickEvent().getRPCUrl(MYSCHEDLUE_RPC_METHOD_NAMES.AddRemoveMySchedule.name());
		NetworkContext currentContext = new NetworkContext();
		currentContext.setAppId(mMyScheduleComponent.getQPQuickEvent().getAppId());
		currentContext.attendeeId = mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId();
		currentContext.callbackKey = "";
		currentContext.cacheRequired = false;

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = MYSCHEDLUE_RPC_METHOD_NAMES.AddRemoveMySchedule.name();
		requestBody.id = "" + MYSCHEDLUE_RPC_METHOD_NAMES.AddRemoveMySchedule.getMethodId();
		requestBody.params = new ArrayList<String>();
		requestBody.params.add(mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAuthenticationToken());
		requestBody.params.add(qMySchedule.getMyScheduleObjectId());
		requestBody.params.add("Remove");

		networkManager.callRPCMethodName(url, currentContext, requestBody, null, networkCompletionCallback);
	}

	/**
	 * On a network error, the caller gets false plus the error, and then the refresh-failed event
	 * is posted. Otherwise every link is merged in order. If any row throws, the loop stops, rows
	 * saved before it stay saved, and the caller gets false plus the exception.
	 */
	protected NetworkCompletionCallback getGetMyScheduleCompletionCallback(final QMCallback<Boolean> callback) {
		return new NetworkCompletionCallback() {
			public void done(final String result, NetworkManagerException e) {
				if(e != null) {
					if(callback != null) {
						callback.done(false, e);
					}
					QPEventBus.getInstance().post(new QPMyScheduleDidFailRefreshMyScheduleEvent());
				} else {
					boolean succeeded = false;
					Exception potentialException = null;
					try {
						// The result must be a JSON object holding an AttendeeEventLinks array; a
						// missing key or text that is not an object throws, and the catch below
						// handles it.
						JSONArray attendeeEventLinkArray = getJSONObject(result).getJSONArray("AttendeeEventLinks");
						for(int i = 0; i < attendeeEventLinkArray.length(); i++) {
							JSONObject obj = attendeeEventLinkArray.getJSONObject(i);
							insertMyScheduleFromJSON(obj);
						}
						QPEventBus.getInstance().post(new QPMyScheduleDidRefreshMyScheduleEvent());
					} catch (Exception e1) {
						potentialException = e1;
						QL.with(this).e("Could not initialize or commit JSON update: " + e1.getMessage(), e1);
						QPEventBus.getInstance().post(new QPMyScheduleDidFailRefreshMyScheduleEvent());
					}
					if (callback != null) {
						// Yields true when nothing was thrown; otherwise yields succeeded, which
						// stays false.
						callback.done(potentialException == null ? true : succeeded, potentialException);
					}
				}
			}
		};
	}

	/**
	 * Saves the local record only after the server call succeeds. The DAO is read when the
	 * callback runs, so a DAO swapped in later through setMyScheduleDAO is the one used.
	 */
	protected NetworkCompletionCallback getAddToMyScheduleCompletionCallback(final QPEvent qEvent, final QMCallback<Boolean> callback) {
		return new NetworkCompletionCallback() {
			public void done(String result, NetworkManagerException e) {
				if(e != null) {
					if(callback != null) {
						callback.done(false, e);
					}
					QPEventBus.getInstance().post(new QPMyScheduleDidFailToAddEventToMyScheduleEvent());
				} else {
					boolean succeeded = true;
					Exception potentialException = null;
					try {
						QPMySchedule ms = mMyScheduleDAO.init(qEvent, mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId());
						ms.save();
						// A game activity is submitted only when a gamification component is
						// registered; without one, this step is skipped.
						if(mMyScheduleComponent.getQPQuickEvent().getQPComponentsByName().containsKey(QPGamificationComponent.getComponentName())){
							QPGamificationComponent comp = (QPGamificationComponent) mMyScheduleComponent.getQPQuickEvent().getQPComponentsByName().get(QPGamificationComponent.getComponentName());
							comp.submitGameActivity(null, GamificationNetworkHelper.GAME_ACTIVITY_ACTION_CODE.mySchedule.name(), "");
						}
						QuickAnalytics.reportEvent("MyScheduleAdd", qEvent.getObjectId());
						QPEventBus.getInstance().post(new QPMyScheduleDidAddEventToMyScheduleEvent());
					} catch(Exception e1) {
						potentialException = e1;
						QL.with(this).key("My Schedule").e("Could not save newly added Event into local MySchedule table. ", e1);
						QPEventBus.getInstance().post(new QPMyScheduleDidFailToAddEventToMyScheduleEvent());
					}
					if(callback != null){
						// succeeded is never changed from true, so this gives true when nothing
						// was thrown and false when an exception was caught.
						callback.done(potentialException == null ? true : !succeeded, potentialException);
					}
				}
			}
		};
	}

	/**
	 * A network error reports false and posts the delete-failed event. On success, the local
	 * record is passed through inActivate instead of delete, and an exception there makes the
	 * caller receive false.
	 */
	protected NetworkCompletionCallback getRemoveFromScheduleCompletionCallback(final QPMySchedule qMySchedule, final QMCallback<Boolean> callback) {
		return new NetworkCompletionCallback() {
			public void done(String result, NetworkManagerException e) {
				if(e != null) {
					if(callback != null) {
						callback.done(false, e);
					}
					QPEventBus.getInstance().post(new QPMyScheduleDidFailDeleteEventFromMyScheduleEvent());
				} else {
					boolean removeFailed = false;
					Exception potentialException = null;
					try {
						// The id is read before inActivate so the analytics report can still
						// include it.
						String eventId = qMySchedule.getMyScheduleObjectId();
						qMySchedule.inActivate();
						QuickAnalytics.reportEvent("MyScheduleDelete", eventId);
						QPEventBus.getInstance().post(new QPMyScheduleDidDeleteEventFromMyScheduleEvent());	
					} catch (Exception e1) {
						removeFailed = true;
						potentialException = e1;
						QL.with(this).key("My Schedule").e("Could not delete MySchedule from local MySchedule table.", e1);
						QPEventBus.getInstance().post(new QPMyScheduleDidFailDeleteEventFromMyScheduleEvent());
					}
					if(callback != null){
						callback.done(removeFailed ? false : true, potentialException);
					}
				}
			}
		};
	}

	/**
	 * Merges one server link into local storage. With qmActive 1 and an existing local event, the
	 * record is created or updated and saved. With qmActive 1 and no local event, nothing is
	 * saved. With qmActive 0, an existing record is deleted only under the userAdded rules below.
	 * Other qmActive values change nothing. Any missing required key throws and aborts the
	 * caller's loop.
	 */
	protected void insertMyScheduleFromJSON(JSONObject obj) throws Exception {
		/** Event Id */
		String eventId = obj.getString("eventId");
		/** User Added */
		boolean userAdded = false;
		// createdBy is optional; when it is absent or not "user", the link counts as not
		// user-added.
		if(obj.has("createdBy") && TextUtils.equals(obj.getString("createdBy"), "user")) {
			userAdded = true;
		}

		QPMySchedule qMySchedule = mMyScheduleDAO.init(eventId, mMyScheduleComponent.getQPQuickEvent().getQPUserManager().getUserAttendeeId());
		if(obj.getInt("qmActive") == 1) {
			QPEvent qEvent = mEventDAO.init(eventId);
			if(qEvent.exists()) {
				// When no record exists for this event and attendee, the looked-up object is
				// invalidated and replaced by a blank one from init().
				if(!qMySchedule.exists()) {
					qMySchedule.invalidate();
					qMySchedule = mMyScheduleDAO.init();
				}
				/** MyScheduleId */
				String attendeeEventLinkId = obj.getString("attendeeEventLinkId");
				// When the link id is empty, a composite id is built instead, for example eventId
				// "E1" and attendeeId "A7" give "E1-A7".
				if(TextUtils.isEmpty(attendeeEventLinkId)) {
					attendeeEventLinkId = obj.getString("eventId") + "-" + obj.getString("attendeeId");
				}
				/** Title, date and times are copied from the event when missing */
				if(TextUtils.isEmpty(qMySchedule.getTitle()) || TextUtils.isEmpty(qMySchedule.getStartTime())) {
					qMySchedule.setTitle(qEvent.getTitle());
					qMySchedule.setDate(qEvent.getEventDate());
					qMySchedule.setStartTime(qEvent.getStartTime());
					qMySchedule.setEndTime(qEvent.getEndTime());
				}
				qMySchedule.setMyScheduleId(attendeeEventLinkId);
				qMySchedule.setMyScheduleObjectId(obj.getString("eventId"));
				qMySchedule.setObjectType(mEventDAO.getObjectTypeName());
				qMySchedule.setAttendeeId(obj.getString("attendeeId"));
				qMySchedule.setUserAdded(userAdded ? 1 : 0);
				qMySchedule.setQmActive(obj.getInt("qmActive"));
				qMySchedule.save();
			}
		} else if((obj.getInt("qmActive") == 0)) {
			if (qMySchedule.exists()) {
				// A record not added by the user is removed as soon as the server deactivates it.
				if(qMySchedule.getUserAdded() == 0) {
					qMySchedule.delete(qMySchedule.getMyScheduleId());
				} else if (qMySchedule.getUserAdded() == 1) {
					// A user-added record survives deactivation unless the server row also says
					// createdBy "user". For example, local userAdded 1 with createdBy "admin"
					// keeps the record.
					if (userAdded) {
						qMySchedule.delete(qMySchedule.getMyScheduleId());
					}
				} 
			}
		}
		// Invalidates whichever record qMySchedule holds at this point, including a blank one
		// created above.
		qMySchedule.invalidate();
	}

	public JSONObject getJSONObject(String result) throws JSONException {
		// Throws JSONException for text that is not a JSON object; the refresh callback's catch
		// reports this as a failure.
		return new JSONObject(result);
	}

	/**
	 * Replaces the DAO used by later callbacks and merges, because they read this field when they
	 * run.
	 */
	protected void setMyScheduleDAO(MyScheduleDAO testDAO) {
		mMyScheduleDAO = testDAO;
	}
	
	/**
	 * Replaces the event DAO used by later insertMyScheduleFromJSON calls.
	 */
	protected void setEventDAO(EventDAO testDAO) {
		mEventDAO = testDAO;
	}
}
