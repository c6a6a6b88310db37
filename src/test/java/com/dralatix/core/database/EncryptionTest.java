/*
 * Runs the full start from the launcher with the encryption resource turned on by a configuration
 * qualifier, and expects it to end on the home activity. It then asks the encryption helper for
 * the database key twice and expects the same non-empty value both times. The conference server is
 * stopped in finally, so a failing assertion does not leave it running.
 */
package com.dralatix.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.TextUtils;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.start.MainEventActivity;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.server.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Database encryption on (R.bool.enableEncryption is true for the qualifier mcc001, values-mcc001): the start opens the
 * databases with the key the helper keeps (the sqlcipher stand-in accepts it and enciphers nothing).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "mcc001")
public class EncryptionTest {

    @Test
    public void withEncryptionOnTheStartReachesTheHomeScreenWithTheKeptKey() throws Exception {
        AppTestSupport.reset();
        // Guards the setup: if the qualifier did not turn encryption on, the test would pass
        // without exercising encryption.
        assertTrue(RuntimeEnvironment.getApplication().getResources().getBoolean(R.bool.enableEncryption));
        ConferenceServer server = ConferenceServer.start();
        try {
            Activity home = StartWalk.walkFromLauncher(false);

            assertTrue(home.getClass().getName(), home instanceof MainEventActivity);
            QPDBContext db = new QPDBContext(AppTestSupport.APP_ID, "en");
            String key = QPDatabaseEncryptionHelper.retrieveEncryptionCode(RuntimeEnvironment.getApplication(), db);
            assertFalse(TextUtils.isEmpty(key));
            assertEquals(key, QPDatabaseEncryptionHelper.retrieveEncryptionCode(RuntimeEnvironment.getApplication(), db));
        } finally {
            server.stop();
        }
    }
}
