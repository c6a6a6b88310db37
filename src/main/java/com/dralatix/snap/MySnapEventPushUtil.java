package com.dralatix.snap;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.push.MyGCM;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * Registers the device for the push messages of each event the user opens, once per event (and again
 * when the logged in attendee changes).
 */
public class MySnapEventPushUtil {

	private static final String PREFERENCES_NAME = "MySnapEventPushUtil";
	private static MySnapEventPushUtil sInstance;

	public static synchronized MySnapEventPushUtil getInstance() {
		if (sInstance == null) {
			sInstance = new MySnapEventPushUtil();
		}
		return sInstance;
	}

	protected MySnapEventPushUtil() {
	}

	/**
	 * Sends the device's push registration to the server for the event, unless it was sent already for the
	 * same attendee. Does nothing when the device has no registration id yet (it is sent when it arrives).
	 */
	public void registerForPush(QPQuickEvent qpQuickEvent, QPMySnapEvent mySnapEvent) {
		Context context = QMApplication.context;
		if (context == null || qpQuickEvent == null) {
			return;
		}
		String appId = (mySnapEvent != null && !TextUtils.isEmpty(mySnapEvent.getAppId())) ? mySnapEvent.getAppId() : qpQuickEvent.getAppId();
		String attendeeId = qpQuickEvent.getQPUserManager().getUserAttendeeId();
		String registrationId = MyGCM.getRegistrationId(context);
		if (TextUtils.isEmpty(registrationId)) {
			return;
		}
		SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String registered = preferences.getString(appId, null);
		String value = attendeeId == null ? "" : attendeeId;
		if (value.equals(registered)) {
			return;
		}
		MyGCM.registerWithQS(context, registrationId, value, "", appId);
		preferences.edit().putString(appId, value).commit();
	}
}
