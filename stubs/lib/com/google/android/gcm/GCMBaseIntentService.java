// Stand-in for the GCM client library's com.google.android.gcm.GCMBaseIntentService: no push service here,
// the intents the GCM broadcast would deliver are handed to the callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the GCM intents (registration results and messages) and hands them to the callbacks.
 */
public abstract class GCMBaseIntentService extends IntentService {

    private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";

    private final String[] mSenderIds;

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService-" + (senderIds.length > 0 ? senderIds[0] : ""));
        mSenderIds = senderIds;
    }

    protected String[] getSenderIds(Context context) {
        return mSenderIds;
    }

    protected abstract void onMessage(Context context, Intent intent);

    protected void onDeletedMessages(Context context, int total) {
    }

    protected boolean onRecoverableError(Context context, String errorId) {
        return true;
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
            String registrationId = intent.getStringExtra("registration_id");
            String error = intent.getStringExtra("error");
            String unregistered = intent.getStringExtra("unregistered");
            if (registrationId != null) {
                // The id is passed on without being stored, unlike the GCM library's service,
                // which saves it for GCMRegistrar.
                onRegistered(context, registrationId);
            } else if (unregistered != null) {
                onUnregistered(context, unregistered);
            } else if (error != null) {
                // When onRecoverableError returns true, this stub only skips onError; the GCM
                // library also schedules a registration retry with backoff.
                if (!"SERVICE_NOT_AVAILABLE".equals(error) || !onRecoverableError(context, error)) {
                    onError(context, error);
                }
            }
        } else if (INTENT_FROM_GCM_MESSAGE.equals(action)) {
            String messageType = intent.getStringExtra("message_type");
            if ("deleted_messages".equals(messageType)) {
                String total = intent.getStringExtra("total_deleted");
                int count = 0;
                try {
                    count = total == null ? 0 : Integer.parseInt(total);
                } catch (NumberFormatException e) {
                    count = 0;
                }
                onDeletedMessages(context, count);
            } else {
                onMessage(context, intent);
            }
        }
    }
}
