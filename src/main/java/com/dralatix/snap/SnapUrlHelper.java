package com.dralatix.snap;

import android.text.TextUtils;

import com.dralatix.core.data.model.QPSnapEvent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds the query the container adds to an event address (a scanned QR code) when it asks the server about
 * the event: "?platform=android&containerAppId=..&password=..".
 */
public class SnapUrlHelper {

	public static final String PLATFORM = "android";

	private static SnapUrlHelper sInstance;

	public static synchronized SnapUrlHelper getInstance() {
		if (sInstance == null) {
			sInstance = new SnapUrlHelper();
		}
		return sInstance;
	}

	protected SnapUrlHelper() {
	}

	/**
	 * @param containerEvent the container's own event (its app id is sent when it is known)
	 * @param isFirstParameter whether the query starts the address's parameters ("?") or adds to them ("&")
	 * @param password the event's password, "" when it has none
	 */
	public String getSnapEventDownloadUrl(QPSnapEvent containerEvent, boolean isFirstParameter, String password) {
		StringBuilder query = new StringBuilder(isFirstParameter ? "?" : "&");
		query.append("platform=").append(PLATFORM);
		String appId = containerEvent == null ? null : containerEvent.getAppId();
		if (!TextUtils.isEmpty(appId)) {
			query.append("&containerAppId=").append(encode(appId));
		}
		if (!TextUtils.isEmpty(password)) {
			query.append("&password=").append(encode(password));
		}
		return query.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
