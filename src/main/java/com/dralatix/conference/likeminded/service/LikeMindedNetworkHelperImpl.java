/*
 * Fetches the user's like-minded attendees from the conference server and upserts the returned
 * rows through the DAO given at construction. getMyLikeMinded sends the authentication token with
 * the getMyLikeMinded method. It then writes each row of "MyLikeMindedAttendees" and reports
 * success or the caught failure to the optional callback.
 */
package com.dralatix.conference.likeminded.service;

import com.dralatix.conference.likeminded.dao.MyLikeMindedAttendeeDAO;
import com.dralatix.conference.likeminded.model.QPMyLikeMindedAttendee;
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
import org.json.JSONObject;

public class LikeMindedNetworkHelperImpl implements LikeMindedNetworkHelper {

	public static final String RPC_GET_MY_LIKE_MINDED = "getMyLikeMinded";

	private QPQuickEvent mQPQuickEvent;
	private MyLikeMindedAttendeeDAO mMyLikeMindedAttendeeDAO;

	@Inject
	NetworkManagerInterface networkManager;

	public LikeMindedNetworkHelperImpl(QPQuickEvent qpQuickEvent, MyLikeMindedAttendeeDAO myLikeMindedAttendeeDAO) {
		mQPQuickEvent = qpQuickEvent;
		mMyLikeMindedAttendeeDAO = myLikeMindedAttendeeDAO;
	}

	@Override
	public void getMyLikeMinded(final QMCallback<Boolean> callback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// Passes no caching, an empty callback key and no progress callback for this request.
		call(RPC_GET_MY_LIKE_MINDED, params, false, "", null, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (e != null) {
					if (callback != null) {
						callback.done(false, e);
					}
					return;
				}
				// Null on success. A non-JSON answer or a non-object row lands here, and the
				// callback gets false with it, while rows saved before the failure stay saved. A
				// missing array stores nothing and still reports true.
				Exception potentialException = null;
				try {
					JSONArray rows = new JSONObject(result).optJSONArray("MyLikeMindedAttendees");
					for (int i = 0; rows != null && i < rows.length(); i++) {
						JSONObject row = rows.getJSONObject(i);
						QPMyLikeMindedAttendee probe = mMyLikeMindedAttendeeDAO.init();
						probe.setWithJSONObject(row);
						// The probe only reveals the row's object id. When there is one, the
						// object built for that id is the one updated and saved, so a score
						// already stored is written over.
						QPMyLikeMindedAttendee attendee = probe.getObjectId() == null ? probe : mMyLikeMindedAttendeeDAO.init(probe.getObjectId());
						attendee.setWithJSONObject(row);
						attendee.save();
					}
				} catch (Exception e1) {
					potentialException = e1;
					QL.with(this).e("Could not store the like-minded attendees", e1);
				}
				if (callback != null) {
					callback.done(potentialException == null, potentialException);
				}
			}
		});
	}

	private void call(String method, ArrayList<Object> params, boolean cacheRequired, String callbackKey,
			QMCallback<Integer> progressCallback, NetworkCompletionCallback completionCallback) {
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, callbackKey, cacheRequired),
				QPJsonRequestBody.forMethod(method, params), progressCallback, completionCallback);
	}

	private String getToken() {
		return mQPQuickEvent.getQPUserManager().getUserAuthenticationToken();
	}

	protected NetworkManagerInterface getNetworkManager() {
		// Falls back to the shared NetworkManager when injection left the field unset.
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}
}
