package com.dralatix.conference.myschedule;

import android.text.TextUtils;

/**
 * How the user's schedule is kept, from the component's "myScheduleType" setting:
 * local: on the device only; oneWay_restricted: set by the server, read only;
 * twoWay_full: synchronised with the server both ways; twoWay_restricted: synchronised, read only.
 */
public enum MY_SCHEDULE_TYPE {
	local,
	oneWay_restricted,
	twoWay_full,
	twoWay_restricted;

	/**
	 * The type named by the setting (case ignored); local when the setting is missing or unknown.
	 */
	public static MY_SCHEDULE_TYPE parseType(String type) {
		if (!TextUtils.isEmpty(type)) {
			for (MY_SCHEDULE_TYPE scheduleType : values()) {
				if (scheduleType.name().equalsIgnoreCase(type.trim())) {
					return scheduleType;
				}
			}
		}
		return local;
	}
}
