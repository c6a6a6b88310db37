package com.dralatix.utility;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * The notification utility simplifies the process of alerting the user of important information 
 * using the notification bar. Notifications should only be used when deemed worthy of user
 * interruption and to inform the user of a process other then the current component view
 * being interacted with. This class contains notification type constants which are mapped to
 * intents by getNotificationIntent. Notifications can be dismissed using the notification id.
 * 
 * The notification utility also simplifies the creation of an ongoing progress notification.
 */
public class NotificationUtility {
    public static final int NOTIFICATION_DEFAULT = 0;

    public static final int NOTIFICATION_GLOBAL_ANNOUNCEMENT = 4;
    public static final int NOTIFICATION_MESSAGE_INBOX = 5;

	/**
	 * Alerts the user of important information via a 
	 * notification item in the phones notification system. 
	 * @param ctx The application context
	 * @param notificationID The id of the notification being sent to the users status bar.
	 * @param title The title of the notification item in the status bar.
	 * @param message The message to given the user inside of the notification item. 
	 * @param notificationIntent The intent to launch when the notification is selected.
	 */
	public static void showNotification(Context ctx, int notificationID, String title, String message, Intent notificationIntent) {
		showNotification(ctx, null, notificationID, R.drawable.icon, title, message, notificationIntent);
	}
	
	
	/**
	 * Alerts the user of important information via a 
	 * notification item in the phones notification system. 
	 * @param ctx The application context
	 * @param tag The notification tag. If null or empty, the snap event tag is used when in a snap event.
	 * @param notificationID The id of the notification being sent to the users status bar.
	 * @param title The title of the notification item in the status bar.
	 * @param message The message to given the user inside of the notification item. 
	 * @param notificationIntent The intent to launch when the notification is selected.
	 */
	public static void showNotification(Context ctx, String tag, int notificationID, String title, String message, Intent notificationIntent) {
		showNotification(ctx, tag, notificationID, R.drawable.icon, title, message, notificationIntent);
	}
	/**
	 * The tag is scoped to the current event, so equal ids in different events do not replace each
	 * other.
	 */
	public static String getSnapEventTag() {
		return "com.dralatix.snap." + QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
	}
	/**
	 * Alerts the user of important information via a 
	 * notification item in the phones notification system. 
	 * @param ctx The application context
	 * @param tag The notification tag. If null or empty, the snap event tag is used when in a snap event.
	 * @param notificationID The id of the notification being sent to the users status bar.
	 * @param icon The resource id of the notification icon
	 * @param title The title of the notification item in the status bar.
	 * @param message The message to given the user inside of the notification item. 
	 * @param notificationIntent The intent to launch when the notification is selected. If null, a default intent is used.
	 */
	public static void showNotification(Context ctx, String tag, int notificationID, int icon, String title, String message, Intent notificationIntent) {
		setGlobalsContextIfItIsBlank(ctx);
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		
		PendingIntent contentIntent = null;
		
		if (notificationIntent == null) {
			// -1 falls to the default case, which returns an empty Intent, so a content intent is
			// always created on this path.
			notificationIntent = getNotificationIntent(ctx, -1);
		}
		
		if (notificationIntent != null) {
			// The notification id doubles as the request code, so notifications with different ids
			// keep separate pending intents. FLAG_UPDATE_CURRENT refreshes the extras of an
			// existing one with the same id.
			contentIntent = PendingIntent.getActivity(ctx, notificationID, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		}

		NotificationCompat.Builder mBuilder = 
			        new NotificationCompat.Builder(ctx)
			        .setContentTitle(title)
			        .setContentText(message)
			        .setSmallIcon(icon)
			        .setContentIntent(contentIntent)
			        .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		
		Notification notification = mBuilder.build();
		// The notification is removed when tapped. Re-posting the same id does not sound or
		// vibrate again.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
		
		// An explicit tag wins, then the snap event tag, then no tag. Cancelling must use the same
		// tag and id.
		if (!TextUtils.isEmpty(tag)) {
			notificationManager.notify(tag, notificationID, notification);
		} else {
			if (QPMultiEventManagerImpl.getInstance().isInSnapEvent()) {
				notificationManager.notify(NotificationUtility.getSnapEventTag(), notificationID, notification);
			} else {
				notificationManager.notify(notificationID, notification);
			}
		}
	}
	public static Intent getNotificationIntent(Context ctx, int notificationType) {
		Intent intent = null;
		switch (notificationType) {
			case NOTIFICATION_GLOBAL_ANNOUNCEMENT:
				intent = new Intent();
				break;
            case NOTIFICATION_MESSAGE_INBOX:
                //Get open snapevent
                String currentSnapEventId = QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
                QPQuickEvent qpSnapEvent = QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(currentSnapEventId);
                // Returns null when the event has no messaging component.
                QPComponent messagingComponent = (QPComponent) qpSnapEvent.getQPComponentsByName().get(QPMessagingComponent.getComponentName());
                if(messagingComponent != null) {
                    // The extras open the Inbox folder of that event's messaging component.
                    // REORDER_TO_FRONT brings an existing instance forward instead of stacking a
                    // new one.
                    intent = messagingComponent.getMainViewIntent(ctx);
                    Bundle bundle = new Bundle();
                    bundle.putString("folder", "Inbox");
                    bundle.putString("snapAppId", qpSnapEvent.getAppId());
                    bundle.putString("component_id", messagingComponent.getComponentId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    intent.putExtras(bundle);
                }
                break;
	        default:
	        	intent = new Intent();
	        	break;
		}
		
		return intent;
	}
	
	/**
	 * Dismisses the notification with id 66 under the snap event tag, when in a snap event
	 * @param ctx
	 */
	public static void reset(Context ctx) {
		// Does nothing outside a snap event.
		if (QPMultiEventManagerImpl.getInstance().isInSnapEvent()) {
			resetForTag(ctx, NotificationUtility.getSnapEventTag());
		}
	}

	public static void resetForTag(Context ctx, String tag) {
		dismissNotification(ctx, tag, 66);
	}
	/**
	 * Dismisses a notification, using the snap event tag when in a snap event
	 * @param ctx
	 * @param notificationId The id of the notification to dismiss
	 */
	public static void dismissNotification(Context ctx, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// Mirrors the tag choice of showNotification when no tag is given.
		if (QPMultiEventManagerImpl.getInstance().isInSnapEvent()) {
			notificationManager.cancel(NotificationUtility.getSnapEventTag(), notificationId);
		} else {
			notificationManager.cancel(notificationId);
		}
	}

	/**
	 * Dismisses a tagged notification
	 * @param ctx
	 * @param tag The tag of the notification to dismiss
	 * @param notificationId The id of the notification to dismiss
	 */
	public static void dismissNotification(Context ctx, String tag, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(tag, notificationId);
	}
	
	/**
	 * Checks the globals context static variable to see if it is null. If so,
	 * it sets it to a passed in application context
	 * @param pApplicationContext a valid application context
	 */
	private static void setGlobalsContextIfItIsBlank(Context pApplicationContext) {
		
		// Only the first context is kept. Later calls never replace it.
		if(QMApplication.context == null) {
			QMApplication.context = pApplicationContext;
		}
	}

	/**
	 * Posts a notification under one tag and id. Each update rebuilds it from the same builder and
	 * re-posts it, replacing the previous one.
	 */
	public static class ProgressNotification {
	    private NotificationManager notificationManager;
	    private int notificationId;
	    private String mTag;
	    private NotificationCompat.Builder mBuilder;
	    private Notification notification;

	    /**
	     * Enables the creation and management of an ongoing progress notification
	     * @param ctx
	     * @param tag
	     * @param notificationID
	     * @param title
	     * @param notificationIntent The intent to launch, only used pre-honeycomb
	     */
		public ProgressNotification(Context ctx, String tag, int notificationID, String title, Intent notificationIntent) {
	    	NotificationUtility.setGlobalsContextIfItIsBlank(ctx);
	        notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
	        this.notificationId = notificationID;
	        mTag = tag;
	        mBuilder = new NotificationCompat.Builder(ctx);
	        notification = mBuilder
	                .setContentTitle(title)
	                .setSmallIcon(R.drawable.icon)
	                .setProgress(100, 0, true)
	                .build();
    		new Intent();
    		notification.flags |= Notification.FLAG_ONGOING_EVENT;
    		// A content intent is attached only below Honeycomb.
    		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    			PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
    					notificationIntent == null ? NotificationUtility.getNotificationIntent(ctx, NOTIFICATION_GLOBAL_ANNOUNCEMENT) : notificationIntent, 0);
                mBuilder.setContentIntent(contentIntent);
    		}
    		if (TextUtils.isEmpty(tag) && QPMultiEventManagerImpl.getInstance().isInSnapEvent()) {
    			mTag = NotificationUtility.getSnapEventTag();
    		} else {
    			mTag = "";
    		}
    		notificationManager.notify(mTag, notificationId, mBuilder.build());
	    }

	    public void updatePendingIntent(Context ctx, Intent intent) {
	    	intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
            mBuilder.setContentIntent(contentIntent);
            notificationManager.notify(mTag,
                    notificationId, mBuilder.build());
        }

        public void updatePendingIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            notificationManager.notify(mTag,
                    notificationId, mBuilder.build());
        }

	    public void updateProgress(int percentage) {
	        // percentage is out of 100 and switches the bar to determinate.
	        mBuilder.setProgress(100, percentage, false);
	        notificationManager.notify(mTag,
	                notificationId, mBuilder.build());
	    }

	    public void updateTitle(String title) {
	        mBuilder.setContentTitle(title);
	        notificationManager.notify(mTag,
	                notificationId, mBuilder.build());
	    }
	    
	    public void updateContentText(String text) {
	        mBuilder.setContentText(text);
	        notificationManager.notify(mTag,
	                notificationId, mBuilder.build());
	    }

	    public void cancel() {
	    	// Uses the same tag chosen in the constructor, so it removes the posted notification.
	    	notificationManager.cancel(mTag, notificationId);
	    }
	}
}
