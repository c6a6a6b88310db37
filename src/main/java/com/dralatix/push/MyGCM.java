package com.dralatix.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.QPSharedPreferenceUtilityCore;
import com.dralatix.webservice.JSONRPCWebService;

/**
 * Push registration: asks GCM for the device's registration id and hands it to the conference server,
 * which sends the event's push messages to it.
 */
public class MyGCM {

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/** The JSON-RPC method taking [registrationId, deviceType, appId, attendeeId, email]. */
	public static final String RPC_METHOD_REGISTER_DEVICE = "registerDevice";

	/** Application-wide preference set once the server has the registration (read by TheStartActivity). */
	public static final String PREF_HAS_REGISTERED_PUSH = "applicationHasRegisteredPush";

	private static final String DEVICE_TYPE = "android";
	private static final String PREFERENCES = "MyGCM";
	private static final String KEY_REGISTRATION_ID = "registrationId";

	private MyGCM() {
	}

	/**
	 * Registers the device for push messages: asks GCM for a registration id (it arrives to MyC2dmReceiver
	 * or GCMIntentService, which hand it on to {@link #registerWithQS}), or sends the one the device has already
	 * to the server.
	 *
	 * @param senderId the GCM sender id, {@link #SENDER_ID} when null
	 */
	public static void register(Context context, String senderId) {
		try {
			GCMRegistrar.checkDevice(context);
		} catch (UnsupportedOperationException e) {
			QL.with(MyGCM.class).key("[Push]").i("Push messages are not available on this device: " + e.getMessage());
			return;
		}
		String registrationId = getRegistrationId(context);
		if (TextUtils.isEmpty(registrationId)) {
			GCMRegistrar.register(context, TextUtils.isEmpty(senderId) ? SENDER_ID : senderId);
		} else {
			registerWithQS(context, registrationId, QPUserManagerCore.sharedUserManager().getUserAttendeeId(), "", "");
		}
	}

	/**
	 * Sends the registration id to the conference server in the background, for the event of appId (the
	 * container's when empty), and marks the push registration done when the server took it.
	 */
	public static void registerWithQS(Context context, final String registrationId, final String attendeeId,
			final String email, final String appId) {
		if (TextUtils.isEmpty(registrationId)) {
			return;
		}
		final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
					String eventAppId = TextUtils.isEmpty(appId) ? multiEventManager.getContainerAppId() : appId;
					QPQuickEvent quickEvent = multiEventManager.getSnapEventByAppId(eventAppId);
					if (quickEvent == null) {
						quickEvent = multiEventManager.getContainerQuickEvent();
					}
					String url = quickEvent.getRPCUrl(RPC_METHOD_REGISTER_DEVICE);
					new JSONRPCWebService(null).callMethod(url, RPC_METHOD_REGISTER_DEVICE, registrationId, DEVICE_TYPE,
							eventAppId, attendeeId == null ? "" : attendeeId, email == null ? "" : email);
					new QPSharedPreferenceUtilityCore(appContext).putBooleanSharedPreferences(null, PREF_HAS_REGISTERED_PUSH, true);
					QL.with(MyGCM.class).key("[Push]").i("Device registered with the server for " + eventAppId);
				} catch (Exception e) {
					QL.with(MyGCM.class).key("[Push]").e("Could not register the device with the server: " + e.getMessage());
				}
			}
		}, "MyGCM-registerWithQS").start();
	}

	/**
	 * Keeps the registration id GCM gave the device.
	 */
	public static void setRegistrationId(Context context, String registrationId) {
		getPreferences(context).edit().putString(KEY_REGISTRATION_ID, registrationId == null ? "" : registrationId).commit();
	}

	/**
	 * The registration id kept by {@link #setRegistrationId}, or "" when the device has none.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(KEY_REGISTRATION_ID, "");
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
