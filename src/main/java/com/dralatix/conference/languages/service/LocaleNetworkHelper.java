/*
 * Fetches an event's locales over JSON-RPC and keeps the parsed list. getAvailableLocales sends
 * the app id. When a response arrives, parseLocales turns it into QPLocale objects, which replace
 * mLoadedLocales, and then the optional callback learns whether this succeeded. The network
 * manager can be injected, and otherwise it is the shared NetworkManager instance.
 */
package com.dralatix.conference.languages.service;

import com.dralatix.conference.languages.data.QPLocale;
import com.dralatix.core.networking.NetworkCompletionCallback;
import com.dralatix.core.networking.NetworkContext;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.networking.NetworkManagerInterface;
import com.dralatix.core.networking.retrofit.QPJsonRequestBody;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the conference server which locales an event is available in (JSON-RPC "getLocaleList", params
 * [appId]; the result is an array of {"locale": code, "name": display name}).
 */
public class LocaleNetworkHelper {

	public static final String RPC_METHOD_GET_LOCALE_LIST = "getLocaleList";

	private final QPQuickEvent mQPQuickEvent;
	/**
	 * The network manager is taken lazily. setNetworkManager must be called before the first
	 * request to take effect over the shared instance.
	 */
	private NetworkManagerInterface mNetworkManager;
	/**
	 * The list starts empty and is replaced, not appended to, on each successful load.
	 */
	private ArrayList<QPLocale> mLoadedLocales = new ArrayList<QPLocale>();

	public LocaleNetworkHelper(QPQuickEvent qpQuickEvent) {
		mQPQuickEvent = qpQuickEvent;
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

	/** The locales the last successful getAvailableLocales call brought. */
	public ArrayList<QPLocale> getLoadedLocales() {
		return mLoadedLocales;
	}

	public void getAvailableLocales(final QMCallback<Boolean> callback) {
		ArrayList<Object> params = new ArrayList<Object>();
		params.add(mQPQuickEvent.getAppId());
		// The RPC params are [appId].
		getNetworkManager().callRPCMethodName(mQPQuickEvent.getRPCUrl(RPC_METHOD_GET_LOCALE_LIST), NetworkContext.forAttendee(mQPQuickEvent, "", false),
				QPJsonRequestBody.forMethod(RPC_METHOD_GET_LOCALE_LIST, params), null,
				new NetworkCompletionCallback() {
					@Override
					public void done(String result, NetworkManagerException e) {
						// On a network error, the callback gets false and the error, and the
						// previously loaded locales are kept.
						if (e != null) {
							if (callback != null) {
								callback.done(false, e);
							}
							return;
						}
						try {
							// The list is replaced only after a full parse, so a malformed
							// response leaves the earlier list in place.
							mLoadedLocales = parseLocales(result);
							if (callback != null) {
								callback.done(true, null);
							}
						} catch (Exception parseError) {
							if (callback != null) {
								callback.done(false, parseError);
							}
						}
					}
				});
	}

	/**
	 * An object item takes its code from "locale", falling back to "code", and its name from
	 * "name", falling back to the code. For example, {"code":"fr"} gives locale "fr" named "fr".
	 * Any other item is turned into a string code, and its name is that language's display name in
	 * the device's locale: "de" gives "German" on an English device. An unparsable result throws.
	 */
	static ArrayList<QPLocale> parseLocales(String result) throws Exception {
		ArrayList<QPLocale> locales = new ArrayList<QPLocale>();
		JSONArray array = new JSONArray(result);
		for (int i = 0; i < array.length(); i++) {
			Object item = array.get(i);
			if (item instanceof JSONObject) {
				JSONObject obj = (JSONObject) item;
				String code = obj.optString("locale", obj.optString("code"));
				locales.add(new QPLocale(code, obj.optString("name", code)));
			} else {
				String code = String.valueOf(item);
				locales.add(new QPLocale(code, new java.util.Locale(code).getDisplayLanguage()));
			}
		}
		return locales;
	}
}
