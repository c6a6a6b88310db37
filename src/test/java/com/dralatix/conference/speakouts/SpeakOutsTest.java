/*
 * Logs in as A1, opens the Speakouts component from its main view intent, and posts a speak out
 * from the new-post screen. It then checks the SpeakOuts table on the test server and the list
 * after a refresh.
 */
package com.dralatix.conference.speakouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event's conversation: the speak outs from the conference server, and posting one. */
@RunWith(RobolectricTestRunner.class)
public class SpeakOutsTest extends ServerTestBase {

    @Before
    public void setUp() throws Exception {
        logIn("john.miller@example.com", "miller1");
    }

    /**
     * Builds the activity class the intent names, using that intent, then settles so the screen
     * has loaded before it is returned.
     */
    private Activity open(String componentName) throws Exception {
        QPComponent component = mEvent.getQPComponentsByName().get(componentName);
        Intent intent = component.getMainViewIntent(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        StartWalk.settle();
        return activity;
    }

    @Test
    public void speakOutPostedIsOnTheServerAndInTheListAfterRefresh() throws Exception {
        Activity list = open("Speakouts");
        // A speak out already on the server shows before posting, so the list is loaded from there
        // when it opens.
        assertTrue(StartWalk.visibleTexts(list.getWindow().getDecorView()).contains("The filter demo at booth X1 is worth a visit."));
        shadowOf(list).clickMenuItem(R.id.new_post);
        Activity post = StartWalk.follow(list, false);
        ((EditText) post.findViewById(R.id.content)).setText("Meet me at the NAPA booth at noon");
        shadowOf(post).clickMenuItem(R.id.send);
        StartWalk.settle();

        assertEquals(1, mServer.rows("SELECT * FROM SpeakOuts WHERE attendeeId = 'A1' AND content = 'Meet me at the NAPA booth at noon'").size());
        // The list opened before posting is refreshed through its menu rather than reopened, so
        // the new post must arrive through the refresh.
        shadowOf(list).clickMenuItem(R.id.refresh);
        StartWalk.settle();
        assertTrue(StartWalk.visibleTexts(list.getWindow().getDecorView()).contains("Meet me at the NAPA booth at noon"));
    }
}
