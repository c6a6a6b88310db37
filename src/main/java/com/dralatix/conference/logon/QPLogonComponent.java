package com.dralatix.conference.logon;

import android.content.Context;

import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.conference.logon.view.LoginActivity;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The log on of the event: the login screen, and the "login" call to the conference server (params
 * [username, password]; the result holds the attendee's "attendeeId", "token" and optional "category"),
 * whose answer logs the user in.
 */
public class QPLogonComponent extends QPSingleViewComponent {

	public static final String RPC_METHOD_LOGIN = "login";

	private NetworkManagerInterface mNetworkManager;

	public QPLogonComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Logon";
	}

	public void setNetworkManager(NetworkManagerInterface networkManager) {
		mNetworkManager = networkManager;
	}

	protected NetworkManagerInterface getNetworkManager() {
		if (mNetworkManager == null) {
			mNetworkManager = NetworkManager.getInstance();
		}
		return mNetworkManager;
	}

	/**
	 * Logs the user on with the server. On success the user manager keeps the attendee id, token and category
	 * (the caller marks the user logged in); the callback gets true, or false with the failure.
	 *
	 * @param keepCredentials whether the user's attendee id and token are kept for this event
	 */
	public void logOn(final QMCallback<Boolean> callback, String username, String password, final boolean keepCredentials,
			final QMCallback<Integer> progressCallback) {
		final QPQuickEvent event = getQPQuickEvent();
		NetworkContext networkContext = new NetworkContext();
		networkContext.setAppId(event.getAppId());
		networkContext.attendeeId = "";
		networkContext.callbackKey = "";
		networkContext.cacheRequired = false;

		QPJsonRequestBody requestBody = new QPJsonRequestBody();
		requestBody.method = RPC_METHOD_LOGIN;
		requestBody.id = "1";
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(username == null ? "" : username.trim());
		params.add(password == null ? "" : password);
		requestBody.params = params;

		getNetworkManager().callRPCMethodName(event.getRPCUrl(RPC_METHOD_LOGIN), networkContext, requestBody, progressCallback,
				new NetworkCompletionCallback() {
					@Override
					public void done(String result, NetworkManagerException e) {
						if (e != null) {
							callback.done(false, e);
							return;
						}
						try {
							JSONObject answer = new JSONObject(result);
							String attendeeId = answer.optString("attendeeId", "");
							if (attendeeId.length() == 0) {
								callback.done(false, new Exception("The server gave no attendee for this login"));
								return;
							}
							if (keepCredentials) {
								QPUserManagerInterface userManager = event.getQPUserManager();
								userManager.setUserAttendeeId(attendeeId, "");
								userManager.setUserAuthenticationToken(answer.optString("token", ""), "");
								userManager.setUserCategory(answer.optString("category", ""), "");
							}
							callback.done(true, null);
						} catch (Exception parseError) {
							callback.done(false, parseError);
						}
					}
				});
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return LoginActivity.class;
	}
}
