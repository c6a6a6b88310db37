package com.dralatix;

import android.app.Application;

import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.networking.NetworkManager;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Starts each test on a new application: the app's singletons, which outlive a test in Robolectric's
 * sandbox, are dropped, and the globals are read as TheStartActivity reads them.
 */
public final class AppTestSupport {

    public static final String APP_ID = "napaexpo2015";

    private AppTestSupport() {
    }

    public static QPQuickEvent reset() {
        // The singletons are dropped before the globals are read, so the parser below fills new
        // instances, not the ones an earlier test left in the sandbox.
        clear(QPMultiEventManagerImpl.class, "sInstance");
        clear(NetworkManager.class, "sInstance");
        clear(QPEventBus.class, "sInstance");
        QPDatabaseManagerImpl.clearInstance();
        Application app = RuntimeEnvironment.getApplication();
        // Reads the globals as the app does at start; this must follow the clears above, or the
        // test would see the previous test's event.
        new QMGlobalsXMLParser(app, new QPContext(null)).start(app);
        // The returned event is the one configured for APP_ID in the globals just read.
        return QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(APP_ID);
    }

    private static void clear(Class<?> type, String field) {
        try {
            Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field fails the test at once instead of leaving an old
            // singleton alive.
            throw new IllegalStateException(e);
        }
    }
}
