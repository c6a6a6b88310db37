/*
 * Receives legacy C2DM broadcasts and routes them by action. A REGISTRATION intent stores the new
 * registration id and reports it to the server with the current attendee id. A RECEIVE intent
 * turns a push into a notification. A pushed message is shown only when its appId is the container
 * event's app or an event that MySnapEventDAO lists, so pushes for other apps are logged and then
 * dropped. Intents with any other action are ignored.
 */
package com.dralatix.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPLocaleManagerCore;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.NotificationUtility;

public class MyC2dmReceiver extends BroadcastReceiver {
	
	static final String TAG = MyC2dmReceiver.class.getName();
	private static final int NOTIFICATION_ID = 45; 
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION")) {
			handleRegistration(context, intent);
		} else if (intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE")) {
			handleMessage(context, intent);
		}
	}
	
	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id");
		String error = intent.getStringExtra("error");
		intent.getStringExtra("unregistered");

		QL.with(this).d("****RECIEVED PUSH REGISTREATION");
		
		// The registration and error extras are checked separately, so an intent that carries both
		// stores the id and also reaches the error handling.
		if (registration != null) {
			MyGCM.setRegistrationId(context, registration);
		
			String userEmail = "";
			
			MyGCM.registerWithQS(context, registration, QPUserManagerCore.sharedUserManager().getUserAttendeeId(), userEmail, "");
		}

		if (error != null) {
			if ("SERVICE_NOT_AVAILABLE".equals(error)) {
				
			} else {
				QL.with(this).i("Received error: " + error);
			}
		}
	}
	
	private void handleMessage(Context context, Intent intent){
		
		String appId = intent.getExtras().getString("appId");
		// Globals are set up for the appId named in the push, before the container-app context
		// below is built.
		QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(context, new QPContext(appId));
		globalsXMLParser.initGeneralProperties(context);
		
		String message = intent.getExtras().getString("message");
				
		QL.with(this).key("[Push]").i("Push for appId "+appId+", Message is "+message);
		

		QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
		String containerAppId = multiEventManager.getContainerAppId();
		QPContext qpContext = new QPContext(containerAppId);
		
		// The new locale manager is built for the container app and is not stored; only its
		// construction happens here.
		new QPLocaleManagerCore(qpContext);
		MySnapEventDAO mySnapEventDAO = multiEventManager.getMySnapEventDAO();
		
		boolean isAppInMySnapEvent = mySnapEventDAO.isMySnapEvent(appId);
		
		// For example, a push whose appId equals the container event's appId is shown, as is one
		// that MySnapEventDAO reports as a MySnapEvent. Any other appId gets no notification.
		if(QPMultiEventManagerImpl.getInstance().getContainerQuickEvent().getAppId().equals(appId) || isAppInMySnapEvent){
			// The localizer receives the resource's LABEL_NOTIFICATIONS_FROM text and the app name
			// along with the label key.
			String title = L.getString(L.LABEL_NOTIFICATIONS_FROM, context.getString(R.string.LABEL_NOTIFICATIONS_FROM), context.getString(R.string.AppName));
			String message2 = intent.getExtras().getString("message");
			
			QL.with(this).d("***DISPLAYING PUSH MESSAGE");
			Intent notificationIntent = NotificationUtility.getNotificationIntent(context, NotificationUtility.NOTIFICATION_GLOBAL_ANNOUNCEMENT);
			NotificationUtility.showNotification(context, NOTIFICATION_ID, title, message2, notificationIntent);
		}
	}
}
