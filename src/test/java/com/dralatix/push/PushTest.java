/*
 * Checks push handling under Robolectric, with setUp calling AppTestSupport.reset so each test
 * begins from the state it sets up. The registration test walks the app from the launcher against
 * a local ConferenceServer and compares the stored device row with the id MyGCM kept; the server
 * is stopped in a finally block even when an assertion fails. The message tests feed intents
 * straight to GCMIntentService or to MyC2dmReceiver. They then read the posted notifications back
 * through the shadow notification manager, keyed by the current snap event tag and an id.
 */
package com.dralatix.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.server.ConferenceServer;
import com.dralatix.server.PushMethods;
import com.dralatix.utility.NotificationUtility;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push: the registration at first start, and messages shown as notifications tagged with the current event. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Action string of incoming push messages; both message tests build their intents with it.
     */
    private static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Before
    public void setUp() {
        AppTestSupport.reset();
    }

    @Test
    public void firstStartRegistersTheDeviceWithTheServer() throws Exception {
        ConferenceServer server = ConferenceServer.start();
        try {
            StartWalk.walkFromLauncher(false);
            StartWalk.settle();

            List<JSONObject> devices = PushMethods.devices(server);
            // Exactly one device row is expected, and the whole list is the failure message so a
            // mismatch shows what the server stored.
            assertEquals(devices.toString(), 1, devices.size());
            // The server's registrationId must equal the one kept locally, and the row's appId
            // must be this app's.
            assertEquals(MyGCM.getRegistrationId(RuntimeEnvironment.getApplication()), devices.get(0).getString("registrationId"));
            assertEquals(AppTestSupport.APP_ID, devices.get(0).getString("appId"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void messageToGCMIntentServicePostsANotificationWithItsText() throws Exception {
        Intent message = new Intent(RECEIVE).putExtra("message", "The Expo hall opens at 10");
        // startCommand(0, 1) passes flags 0 and start id 1, delivering the message intent as the
        // service's start command.
        Robolectric.buildService(GCMIntentService.class, message).create().startCommand(0, 1);
        StartWalk.settle();

        // The notification is found under the current snap event tag with id 55.
        Notification notification = notifications().getNotification(NotificationUtility.getSnapEventTag(), 55);
        assertEquals("The Expo hall opens at 10", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Both the collapsed text and the expanded big text carry the whole message.
        assertEquals("The Expo hall opens at 10", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void c2dmMessageIsShownOnlyForAnEventOfMyEvents() {
        Context context = RuntimeEnvironment.getApplication();

        // A message whose appId is not among my events must post nothing, so the lookup under tag
        // and id 45 stays null.
        new MyC2dmReceiver().onReceive(context, new Intent(RECEIVE).putExtra("appId", "otherevent").putExtra("message", "Not mine"));
        assertNull(notifications().getNotification(NotificationUtility.getSnapEventTag(), 45));

        // The same receiver, handed this app's own id, posts the message under that tag and id 45.
        new MyC2dmReceiver().onReceive(context, new Intent(RECEIVE).putExtra("appId", AppTestSupport.APP_ID).putExtra("message", "Doors open"));
        assertEquals("Doors open", notifications().getNotification(NotificationUtility.getSnapEventTag(), 45).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /**
     * Shadow of the application's NotificationManager, used to look posted notifications up by tag
     * and id.
     */
    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }
}
