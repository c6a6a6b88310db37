// Stand-in for the GCM client library's com.google.android.gcm.GCMRegistrar: there is no push service here, so
// registering hands the app's REGISTRATION receivers a locally made registration id, as the GCM service would.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * Registers the device with the push service and keeps the registration id it got.
 */
public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";
    private static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String EXTRA_REGISTRATION_ID = "registration_id";

    private GCMRegistrar() {
    }

    /**
     * Checks that the device can use the push service.
     * @throws UnsupportedOperationException when it cannot
     */
    public static void checkDevice(Context context) {
        if (context == null) {
            throw new UnsupportedOperationException("No context to register for push messages");
        }
    }

    /**
     * The registration id the device got, or "" when it has none yet.
     */
    public static String getRegistrationId(Context context) {
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    /**
     * Asks for a registration id; it arrives to the app's receivers of com.google.android.c2dm.intent.REGISTRATION
     * as the extra "registration_id". (The service's broadcast needs its SEND permission, which the app does not
     * hold, so the receivers the manifest declares are handed the intent directly.)
     */
    public static void register(Context context, String... senderIds) {
        if (senderIds == null || senderIds.length == 0) {
            throw new IllegalArgumentException("No sender id to register with");
        }
        String registrationId = getRegistrationId(context);
        if (TextUtils.isEmpty(registrationId)) {
            registrationId = "local-" + UUID.randomUUID().toString();
            getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
        }
        Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_REGISTRATION_ID, registrationId);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            context.sendBroadcast(intent);
            return;
        }
        for (ResolveInfo info : receivers) {
            try {
                BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
                receiver.onReceive(context.getApplicationContext(), intent);
            } catch (Exception e) {
                Log.w(TAG, "Could not hand the registration to " + info.activityInfo.name, e);
            }
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
