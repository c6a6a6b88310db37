/*
 * Handles Google Cloud Messaging callbacks from GCMBaseIntentService. On registration it stores
 * the new registration id through MyGCM and then sends it to the server together with the current
 * attendee id. On each incoming message it reads the "message" extra and posts a notification. The
 * unregistration, deleted-message and error callbacks only log, and recoverable errors are left to
 * the base class.
 */
package com.dralatix.push;

import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.NotificationUtility;

public class GCMIntentService extends GCMBaseIntentService {
	
	/**
	 * Fixed id used for every notification this service posts; it differs from the 45 used by
	 * MyC2dmReceiver.
	 */
	private static final int NOTIFICATION_ID = 55; 
	
	public GCMIntentService(){
		super("YOUR_GCM_SENDER_ID");
	}
	
	@Override
	protected void onRegistered(Context context, String registrationId) {
		QL.with(this).i("Device registered: regId = " + registrationId);
		MyGCM.setRegistrationId(context, registrationId);
		// The id is stored locally before it is sent, and the two trailing string arguments are
		// passed empty.
		MyGCM.registerWithQS(context, registrationId, QPUserManagerCore.sharedUserManager().getUserAttendeeId(), "", "");
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		QL.with(this).i("Device registered: regId = " + registrationId);	
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		QL.with(this).i("Received message");
		
		String message = intent.getExtras().getString("message");
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		QL.with(this).i("Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		QL.with(this).i("Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		return super.onRecoverableError(context, errorId);
	}	
	
	private static void generateNotification(Context context, String message) {
		// The title is the localized LABEL_NOTIFICATIONS_FROM label, filled in with the app name
		// from resources.
		String title = L.getString(L.LABEL_NOTIFICATIONS_FROM, "" + context.getResources().getString(R.string.AppName));
        Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
        NotificationUtility.showNotification(context, NOTIFICATION_ID, title, message, notificationIntent);	
	}
}
