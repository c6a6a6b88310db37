/*
 * Tests the database file manager and the database manager on a reset app. It covers building a
 * database from packaged SQL when its file is absent, replacing a database with a downloaded file,
 * and reopening a closed cached database. In the swap test the instance registers itself on the
 * event bus, and its two @Subscribe methods record swap events in mEvents in arrival order. count
 * runs a count(*) query through QPDatabaseQuery and tells which database content is live.
 */
package com.dralatix.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dralatix.AppTestSupport;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.events.OnDatabaseSwapCompleteEvent;
import com.dralatix.core.database.events.OnDatabaseSwapStartEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QPDatabaseFileManagerTest {

    /**
     * Filled only after register(this), in arrival order, which lets the swap test require the
     * start event before the complete event.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Subscribe
    public void onSwapStart(OnDatabaseSwapStartEvent event) {
        mEvents.add(event);
    }

    @Subscribe
    public void onSwapComplete(OnDatabaseSwapCompleteEvent event) {
        mEvents.add(event);
    }

    private static int count(QPDBContext dbContext, String table) {
        // Column 0 is read without moving the cursor, so execute must return a cursor already on
        // its first row; closing it leaves no cursor open between counts.
        Cursor cursor = new QPDatabaseQuery(dbContext, "ConferenceDB").setSelect("count(*)").setFrom(table).execute();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    @Test
    public void createsAMissingDatabaseFromTheShippedSql() {
        AppTestSupport.reset();
        QPDatabaseFileManager fileManager = new QPDatabaseFileManager(RuntimeEnvironment.getApplication());
        // The event id 'newevent' has no database file yet, so ensureDatabaseAvailability has to
        // build one; the packaged content holds 6 events.
        QPDBContext dbContext = new QPDBContext("newevent", "en");
        assertFalse(fileManager.getDBFile(dbContext, "ConferenceDB").exists());

        fileManager.ensureDatabaseAvailability(dbContext, "ConferenceDB");

        assertTrue(fileManager.getDBFile(dbContext, "ConferenceDB").exists());
        assertEquals(6, count(dbContext, "Events"));
    }

    @Test
    public void swapReplacesTheDatabaseWithTheDownloadedOneAndPostsBothEvents() {
        AppTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        QPDBContext dbContext = new QPDBContext(AppTestSupport.APP_ID, "en");
        // The first count opens the current database with its 6 events, so the swap must bring it
        // down to the 1 event written below.
        assertEquals(6, count(dbContext, "Events"));
        QPDatabaseManagerImpl manager = QPDatabaseManagerImpl.getInstance(app);
        assertFalse(manager.isSwapDatabaseAvailable(dbContext));

        // Writes a database with a single event row at the temporary path the manager checks,
        // which makes isSwapDatabaseAvailable turn true.
        File downloaded = manager.getTemporaryDatabaseFile(dbContext, "ConferenceDB");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(downloaded, null);
        db.execSQL("CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, eventId TEXT, title TEXT)");
        db.execSQL("INSERT INTO Events (eventId, title) VALUES ('E9', 'Closing Party')");
        db.close();
        assertTrue(manager.isSwapDatabaseAvailable(dbContext));
        // Registered only now, so the two recorded events come from this swap alone.
        QPEventBus.getInstance().register(this);

        manager.swapDatabase(dbContext);

        assertEquals(2, mEvents.size());
        assertTrue(mEvents.get(0) instanceof OnDatabaseSwapStartEvent);
        assertTrue(mEvents.get(1) instanceof OnDatabaseSwapCompleteEvent);
        // After the swap the temporary file is gone and queries see the one downloaded row.
        assertFalse(downloaded.exists());
        assertEquals(1, count(dbContext, "Events"));
    }

    /** A cached database that was closed opens again for the next query, and stays open for the ones after it. */
    @Test
    public void aClosedDatabaseIsOpenedAgainForTheNextQueries() {
        AppTestSupport.reset();
        QPDBContext dbContext = new QPDBContext(AppTestSupport.APP_ID, "en");
        assertEquals(6, count(dbContext, "Events"));
        QPDatabaseManagerImpl manager = QPDatabaseManagerImpl.getInstance(RuntimeEnvironment.getApplication());
        // Closes the cached database directly; the next count must still work, and the manager
        // must hand out an open instance afterwards.
        manager.getQPDatabase(dbContext, "ConferenceDB").close();

        assertEquals(6, count(dbContext, "Events"));
        assertTrue(manager.getQPDatabase(dbContext, "ConferenceDB").isOpen());
    }
}
