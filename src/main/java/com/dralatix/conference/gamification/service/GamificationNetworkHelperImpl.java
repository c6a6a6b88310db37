/*
 * Makes the game's three RPC calls and turns their JSON answers into QMGamificationCallback
 * results. Each public method builds a parameter list that starts with the user's authentication
 * token and passes it to call(). call() hands the RPC URL, an attendee network context and a JSON
 * body to the network manager. submitGameActivity's answer fills a bundle with the response texts
 * and points, while both leaderboard calls share getLeaderboardCompletionCallback, which builds
 * unsaved QPLeaderboardAttendee rows. The network manager comes from injection or, if that left it
 * null, from NetworkManager.getInstance() on first use.
 */
package com.dralatix.conference.gamification.service;

import android.os.Bundle;

import com.dralatix.conference.gamification.model.QPLeaderboardAttendee;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QMGamificationCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamificationNetworkHelperImpl implements GamificationNetworkHelper {

	public static final String RPC_SUBMIT_GAME_ACTIVITY = "submitGameActivity";
	public static final String RPC_GET_GAME_LEADERBOARD = "getGameLeaderboard";
	public static final String RPC_SEARCH_GAME_LEADERBOARD = "searchGameLeaderboard";

	/**
	 * Provides the RPC URLs, the app id and selected locale, and the user manager that supplies
	 * the token.
	 */
	private QPQuickEvent mQPQuickEvent;

	/**
	 * Set by injection when it happens; getNetworkManager covers the case where the field is still
	 * null.
	 */
	@Inject
	NetworkManagerInterface networkManager;

	public GamificationNetworkHelperImpl(QPQuickEvent qpQuickEvent) {
		mQPQuickEvent = qpQuickEvent;
	}

	@Override
	public void submitGameActivity(final QMGamificationCallback<Boolean> callback, String actionCode, String referenceValue) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// Null arguments are sent as empty strings, so the token, action code and reference value
		// always keep their positions in the list. An empty action code is how a game code is
		// reported.
		params.add(actionCode == null ? "" : actionCode);
		params.add(referenceValue == null ? "" : referenceValue);
		// The cache flag is true here but false for both leaderboard calls.
		call(RPC_SUBMIT_GAME_ACTIVITY, params, true, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// Without a callback the answer is dropped, whether it parsed or not.
				if (callback == null) {
					return;
				}
				Bundle bundle = new Bundle();
				// On a network error the result is false and the bundle is left empty.
				if (e != null) {
					callback.done(false, bundle, e);
					return;
				}
				try {
					// Missing keys fall back to defaults ("" for the texts, 0 for points), so even
					// an answer of {} gives true. Only a result that is not a JSON object reaches
					// the catch.
					JSONObject answer = new JSONObject(result);
					bundle.putString("gameResponseHeaderText", answer.optString("gameResponseHeaderText", ""));
					bundle.putString("gameResponseText", answer.optString("gameResponseText", ""));
					bundle.putInt("points", answer.optInt("points", 0));
					callback.done(true, bundle, null);
				} catch (Exception e1) {
					// A parse failure gives false with an empty bundle, because the JSONObject
					// constructor throws before any put runs.
					QL.with(this).e("Could not read the game activity answer", e1);
					callback.done(false, bundle, e1);
				}
			}
		});
	}

	@Override
	public void getGameLeaderboard(QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// Only the token is sent. The full board and a search share the same answer parser.
		call(RPC_GET_GAME_LEADERBOARD, params, false, getLeaderboardCompletionCallback(callback));
	}

	@Override
	public void searchGameLeaderboard(QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback, String searchCriteria) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// Null criteria become an empty string, so the second parameter is always present.
		params.add(searchCriteria == null ? "" : searchCriteria);
		call(RPC_SEARCH_GAME_LEADERBOARD, params, false, getLeaderboardCompletionCallback(callback));
	}

	/**
	 * Answer: {"LeaderboardAttendees": [row, ...], "myScore", "myRank"}; each row becomes a QPLeaderboardAttendee (not
	 * stored); the user's score and rank go in the bundle ("gameMyScore", "gameMyRank").
	 */
	protected NetworkCompletionCallback getLeaderboardCompletionCallback(final QMGamificationCallback<ArrayList<QPLeaderboardAttendee>> callback) {
		// Each call gets a new callback bound to its own QMGamificationCallback. An error hands
		// back a null list, not an empty one.
		return new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (callback == null) {
					return;
				}
				Bundle bundle = new Bundle();
				if (e != null) {
					callback.done(null, bundle, e);
					return;
				}
				ArrayList<QPLeaderboardAttendee> attendees = new ArrayList<QPLeaderboardAttendee>();
				try {
					JSONObject answer = new JSONObject(result);
					// Score and rank go into the bundle before the rows are read, so they are
					// still there if a bad row later sends control to the catch.
					bundle.putString("gameMyScore", answer.optString("myScore", ""));
					bundle.putString("gameMyRank", answer.optString("myRank", ""));
					// optJSONArray gives null when LeaderboardAttendees is missing or not an
					// array, and the loop condition then yields an empty list rather than an
					// error.
					JSONArray rows = answer.optJSONArray("LeaderboardAttendees");
					// One QPDBContext is built for the whole list, from the current app id and
					// selected locale.
					QPDBContext dbContext = new QPDBContext(mQPQuickEvent.getAppId(), mQPQuickEvent.getQPEventLocaleManager().getSelectedLocale());
					for (int i = 0; rows != null && i < rows.length(); i++) {
						QPLeaderboardAttendee attendee = new QPLeaderboardAttendee(dbContext);
						// getJSONObject throws on an entry that is not an object. One bad row
						// therefore fails the whole answer with a null list instead of being
						// skipped.
						attendee.setWithJSONObject(rows.getJSONObject(i));
						attendees.add(attendee);
					}
					callback.done(attendees, bundle, null);
				} catch (Exception e1) {
					QL.with(this).e("Could not read the leaderboard", e1);
					callback.done(null, bundle, e1);
				}
			}
		};
	}

	/**
	 * The RPC name selects both the URL and the method in the JSON body. cacheRequired goes into
	 * NetworkContext.forAttendee together with an empty string.
	 */
	private void call(String method, ArrayList<Object> params, boolean cacheRequired, NetworkCompletionCallback completionCallback) {
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(method), NetworkContext.forAttendee(mQPQuickEvent, "", cacheRequired),
				QPJsonRequestBody.forMethod(method, params), null, completionCallback);
	}

	private String getToken() {
		return mQPQuickEvent.getQPUserManager().getUserAuthenticationToken();
	}

	/**
	 * The shared instance is fetched once and kept in the field for later calls.
	 */
	protected NetworkManagerInterface getNetworkManager() {
		if (networkManager == null) {
			networkManager = NetworkManager.getInstance();
		}
		return networkManager;
	}
}
