package com.dralatix;

import static org.junit.Assert.assertTrue;

import com.dralatix.conference.StartWalk;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.server.ConferenceServer;

import org.junit.After;
import org.junit.Before;

/** A test on a new application (AppTestSupport.reset()) with the conference-server replacement running. */
public abstract class ServerTestBase {

    protected QPQuickEvent mEvent;
    protected ConferenceServer mServer;

    @Before
    public void startServer() throws Exception {
        // The server is started before the reset, so it is already running when the new
        // application is built.
        mServer = ConferenceServer.start();
        mEvent = AppTestSupport.reset();
    }

    @After
    public void stopServer() {
        mServer.stop();
    }

    /** Logs the user on through the event's log-on component, as the login screen does. */
    protected void logIn(String user, String password) throws Exception {
        // A one-element array lets the callback write the result. It stays false if the callback
        // has not run by the time settle returns, and the assert below then fails.
        final boolean[] done = new boolean[1];
        mEvent.getQPUserManager().getLogOnComponent().logOn((success, e) -> done[0] = success, user, password, true, null);
        StartWalk.settle();
        assertTrue(done[0]);
        // The logged-in flag is set separately, after a successful log-on.
        mEvent.getQPUserManager().setUserLoggedIn(true, "");
    }
}
