/*
 * Component for the attendee's own settings: it opens MyProfileFragment inside a
 * QPFragmentActivity and makes the profile RPC calls. Each RPC method puts the user's
 * authentication token first in its parameter list. All of them go through the same call(), which
 * uses the method's RPC URL unless an explicit URL is given. Calls that only succeed or fail
 * report a Boolean through booleanCallback, while the photo upload reports the photo's URL.
 */
package com.dralatix.conference.settings;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.dralatix.conference.settings.view.MyProfileFragment;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The settings of the logged in attendee: their profile (saved with "updateMyProfile" [token, {field: value}])
 * and profile photo ("uploadMyProfilePhoto" [token, base64 JPEG/PNG, {post args}] answers the photo's new URL;
 * "removeMyProfilePhoto" [token]).
 */
public class QPSettingsComponent extends QPSingleViewComponent {

	public static final String RPC_UPDATE_MY_PROFILE = "updateMyProfile";
	public static final String RPC_UPLOAD_MY_PROFILE_PHOTO = "uploadMyProfilePhoto";
	public static final String RPC_REMOVE_MY_PROFILE_PHOTO = "removeMyProfilePhoto";

	/**
	 * Set through setNetworkManager, or filled from the NetworkManager singleton on first use.
	 */
	private NetworkManagerInterface mNetworkManager;

	public QPSettingsComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Settings";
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

	/** The address photos are uploaded to (the "uploadUrl" field); empty: the conference server. */
	public String getPhotoUploadURL() {
		// A missing field comes back as an empty string, never null.
		String url = getFieldWithKey("uploadUrl");
		return url == null ? "" : url;
	}

	/** Saves the attendee's profile fields with the server. */
	public void saveMyProfile(final QMCallback<Boolean> callback, Map<String, String> profile, QMCallback<Integer> progressCallback) {
		// The profile map becomes a JSON object keyed by field name; the parameters are [token,
		// profile].
		List<Object> params = new ArrayList<Object>();
		params.add(getToken());
		params.add(new JSONObject(profile));
		call(RPC_UPDATE_MY_PROFILE, params, progressCallback, booleanCallback(callback));
	}

	/** Uploads the attendee's new profile photo; the callback gets the photo's URL. */
	public void updateMyProfilePhoto(final QMCallback<String> callback, Context context, String uploadUrl, byte[] photo,
			Map<String, String> postArgs, QMCallback<Integer> progressCallback) {
		List<Object> params = new ArrayList<Object>();
		params.add(getToken());
		// NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON string.
		params.add(Base64.encodeToString(photo, Base64.NO_WRAP));
		// A null postArgs still sends an empty object, which keeps the parameter list at three
		// entries.
		params.add(postArgs == null ? new JSONObject() : new JSONObject(postArgs));
		// An empty uploadUrl becomes null, which makes call() use the RPC URL of
		// uploadMyProfilePhoto.
		String url = TextUtils.isEmpty(uploadUrl) ? null : uploadUrl;
		call(RPC_UPLOAD_MY_PROFILE_PHOTO, url, params, progressCallback, new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				// This callback is called without a null check, so it must be non-null here,
				// unlike in the Boolean calls.
				if (e != null) {
					callback.done(null, e);
				} else {
					String photoUrl = result;
					try {
						// The result may be a JSON object or the URL itself: {"photoUrl": "p.jpg"}
						// gives p.jpg, an object without photoUrl gives the whole result text, and
						// text that is not JSON, or null, is passed on unchanged.
						photoUrl = new JSONObject(result).optString("photoUrl", result);
					} catch (Exception notAnObject) {
						// the result is the URL itself
					}
					callback.done(photoUrl, null);
				}
			}
		});
	}

	/** Removes the attendee's profile photo. */
	public void removeMyProfilePhoto(final QMCallback<Boolean> callback, QMCallback<Integer> progressCallback) {
		List<Object> params = new ArrayList<Object>();
		params.add(getToken());
		call(RPC_REMOVE_MY_PROFILE_PHOTO, params, progressCallback, booleanCallback(callback));
	}

	private String getToken() {
		return getQPQuickEvent().getQPUserManager().getUserAuthenticationToken();
	}

	/**
	 * A null callback is allowed; success is e == null, and the exception is passed along.
	 */
	private NetworkCompletionCallback booleanCallback(final QMCallback<Boolean> callback) {
		return new NetworkCompletionCallback() {
			@Override
			public void done(String result, NetworkManagerException e) {
				if (callback != null) {
					callback.done(e == null, e);
				}
			}
		};
	}

	private void call(String method, List<Object> params, QMCallback<Integer> progressCallback, NetworkCompletionCallback callback) {
		call(method, null, params, progressCallback, callback);
	}

	private void call(String method, String url, List<Object> params, QMCallback<Integer> progressCallback, NetworkCompletionCallback callback) {
		// Every call uses an attendee context with an empty callback key and no caching.
		getNetworkManager().callRPCMethodName(url == null ? getQPQuickEvent().getRPCUrl(method) : url, NetworkContext.forAttendee(getQPQuickEvent(), "", false),
				QPJsonRequestBody.forMethod(method, params), progressCallback, callback);
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return QPFragmentActivity.class;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced, then the base intent bundle is merged in, and its keys
		// overwrite keys of the same name in the caller's bundle.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return MyProfileFragment.newInstance(bundle);
	}
}
