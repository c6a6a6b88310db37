/*
 * Talks to the conference server about the attendee's leads and copies its answers into the local
 * lead store. Each public method builds a parameter list that starts with the user's
 * authentication token and sends it through call. The fetch and the add both pass the
 * "MyLeadGenerations" rows to storeLeads, which upserts them through the lead component's DAO. The
 * note edit only reports the outcome. Every callback may be null and is then skipped.
 */
package com.dralatix.conference.leadgeneration.service;

import com.dralatix.conference.leadgeneration.QPLeadGenerationComponent;
import com.dralatix.conference.leadgeneration.dao.MyLeadGenerationDAO;
import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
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

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeadGenerationNetworkHelperImpl implements LeadGenerationNetworkHelper {

	/**
	 * RPC method names; each one serves both as the request body's method and as the key for the
	 * event's RPC URL.
	 */
	public static final String RPC_GET_MY_LEAD_GENERATIONS = "getMyLeadGenerations";
	public static final String RPC_GENERATE_LEAD_GENERATION = "generateLeadGeneration";
	public static final String RPC_EDIT_MY_LEAD_GENERATION_NOTE = "editMyLeadGenerationNote";

	private QPQuickEvent mQPQuickEvent;

	/**
	 * Set by injection when there is one; otherwise getNetworkManager falls back to the shared
	 * NetworkManager on first use.
	 */
	@Inject
	NetworkManagerInterface networkManager;

	public LeadGenerationNetworkHelperImpl(QPQuickEvent qpQuickEvent) {
		mQPQuickEvent = qpQuickEvent;
	}

	@Override
	public void getMyLeadGenerationContacts(final QMCallback<Boolean> callback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		call(RPC_GET_MY_LEAD_GENERATIONS, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					if (callback != null) {
						callback.done(false, e);
					}
					return;
				}
				// Stays null on success, so the callback gets true with no error. Rows saved
				// before a bad one stay saved. An answer without the array stores nothing and
				// still counts as success.
				Exception potentialException = null;
				try {
					storeLeads(new JSONObject(result).optJSONArray("MyLeadGenerations"));
				} catch (Exception e1) {
					potentialException = e1;
					QL.with(this).e("Could not store the leads", e1);
				}
				if (callback != null) {
					callback.done(potentialException == null, potentialException);
				}
			}
		});
	}

	@Override
	public void generateLeadContact(final QMCallback<String> callback, String identifier, String note) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(identifier);
		params.add(note == null ? "" : note);
		call(RPC_GENERATE_LEAD_GENERATION, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					if (callback != null) {
						callback.done(null, e);
					}
					return;
				}
				try {
					JSONObject answer = new JSONObject(result);
					storeLeads(answer.optJSONArray("MyLeadGenerations"));
					if (callback != null) {
						// The lead's name comes from the answer's fullName, or an empty string
						// when that is absent. Storing happens first, so a storage failure gives
						// null with that error instead of a name.
						callback.done(answer.optString("fullName", ""), null);
					}
				} catch (Exception e1) {
					QL.with(this).e("Could not store the new lead", e1);
					if (callback != null) {
						callback.done(null, e1);
					}
				}
			}
		});
	}

	@Override
	public void editMyLeadContactNote(final QMCallback<Boolean> callback, final String myLeadGenerationId, final String note) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(myLeadGenerationId);
		params.add(note == null ? "" : note);
		call(RPC_EDIT_MY_LEAD_GENERATION_NOTE, params, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// Only the network error decides the outcome; the answer is not read and the
				// stored lead is not touched here.
				if (callback != null) {
					callback.done(e == null, e);
				}
			}
		});
	}

	/**
	 * Each row (MyLeadGeneration columns) replaces the stored lead with the same myLeadGenerationId.
	 */
	protected void storeLeads(JSONArray rows) throws JSONException {
		// Each row is read twice. A throwaway probe yields the row's object id; when there is one,
		// the object built for that id takes the row and is saved, so a lead that comes back again
		// is written over rather than added. Without an id the probe itself is saved.
		MyLeadGenerationDAO dao = getMyLeadGenerationDAO();
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.getJSONObject(i);
			QPMyLeadGeneration probe = dao.init();
			probe.setWithJSONObject(row);
			QPMyLeadGeneration lead = probe.getObjectId() == null ? probe : dao.init(probe.getObjectId());
			lead.setWithJSONObject(row);
			lead.save();
		}
	}

	protected MyLeadGenerationDAO getMyLeadGenerationDAO() {
		// Finds the lead component among the event's components by its name and takes its DAO, so
		// the store is looked up again on every call.
		QPLeadGenerationComponent component = (QPLeadGenerationComponent) mQPQuickEvent.getQPComponentsByName().get(QPLeadGenerationComponent.getComponentName());
		return component.getMyLeadGenerationDAO();
	}

	private void call(String method, ArrayList<Object> params, NetworkCompletionCallback completionCallback) {
		// Each request here uses the event's attendee context with cacheRequired false and passes
		// no progress callback.
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, "", false),
				QPJsonRequestBody.forMethod(method, params), null, completionCallback);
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
}
