package com.dralatix.snap;

import android.text.TextUtils;

/**
 * Reads the status ("active", "locked", "inactive"...) and platforms ("android,ios") the server gives an event.
 */
public class SnapEventStatusUtil {

	public static final String STATUS_ACTIVE = "active";
	public static final String STATUS_LOCKED = "locked";
	public static final String PLATFORM_ANDROID = "android";

	private static SnapEventStatusUtil sInstance;

	public static synchronized SnapEventStatusUtil getInstance() {
		if (sInstance == null) {
			sInstance = new SnapEventStatusUtil();
		}
		return sInstance;
	}

	protected SnapEventStatusUtil() {
	}

	/** Whether the event can be opened: active, or locked (opened with its password). */
	public boolean isActive(String status) {
		return TextUtils.isEmpty(status) || STATUS_ACTIVE.equalsIgnoreCase(status.trim()) || isLocked(status);
	}

	/** Whether the event needs a password. */
	public boolean isLocked(String status) {
		return status != null && STATUS_LOCKED.equalsIgnoreCase(status.trim());
	}

	/** Whether the event is published for Android (no platforms listed: every platform). */
	public boolean isEnabledOnThisPlatform(String platforms) {
		if (TextUtils.isEmpty(platforms)) {
			return true;
		}
		for (String platform : platforms.split(",")) {
			if (PLATFORM_ANDROID.equalsIgnoreCase(platform.trim())) {
				return true;
			}
		}
		return false;
	}
}
