/*
 * Checks that opening the tell-a-friend screen on a reset event starts a chooser wrapping an
 * ACTION_SEND email whose subject is a fixed string and whose body equals the component's
 * shareBody field.
 */
package com.dralatix.conference.tellafriend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.tellafriend.view.TellAFriendActivity;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TellAFriendTest {

    @Test
    public void tellAFriendComposesAnEmailWithTheEventsText() throws Exception {
        QPQuickEvent event = AppTestSupport.reset();
        Intent open = event.getQPComponentsById().get("tellafriend").getMainViewIntent(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(TellAFriendActivity.class, open).setup();

        // The activity is only set up, with nothing tapped, so the chooser starts during creation;
        // the email itself is the chooser's EXTRA_INTENT extra, which the assertions read.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("Join me at NAPA Expo 2015", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(event.getQPComponentsById().get("tellafriend").getFieldWithKey("shareBody"),
                email.getStringExtra(Intent.EXTRA_TEXT));
    }
}
