/*
 * Runs DatabaseUpdateService against the local server from ServerTestBase (mServer, with mEvent as
 * the app's event) and checks what it writes. New server rows should land in the speakers listing
 * and the stored dbUpdate time should follow the server's vintage. Nothing should change when the
 * server is unreachable or has no newer data, and a bad application XML download should not
 * replace the event's XML. Each test seeds the server, then runUpdate starts the service and polls
 * its private mRunning flag while idling the main looper. Assertions read the results back through
 * the speaker and last-update DAOs.
 */
package com.dralatix.quickstart.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;

import com.dralatix.ServerTestBase;
import com.dralatix.conference.StartWalk;
import com.dralatix.conference.speakers.dao.SpeakerDAOImpl;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.data.dao.LastServerUpdateDAOImpl;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.server.ConferenceServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpdateServiceTest extends ServerTestBase {

    private LastServerUpdateDAO mLastServerUpdate;

    @Before
    public void setUp() throws Exception {
        // Built on the base class's event context and locale manager, the same pair the speaker
        // lookups below use.
        mLastServerUpdate = new LastServerUpdateDAOImpl(mEvent.getQPContext(), mEvent.getQPEventLocaleManager());
    }

    private long lastUpdate() {
        // Stored vintage for the dbUpdate type in "en"; 0 when no time was ever set, as the
        // unreachable-server test expects.
        return mLastServerUpdate.getLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), "en");
    }

    private boolean hasSpeaker(String speakerId) {
        Cursor cursor = new SpeakerDAOImpl(mEvent.getQPContext(), mEvent.getQPEventLocaleManager()).getListingData();
        boolean found = false;
        // Walks every row; |= keeps found true once any row's speakerId matches. An empty cursor
        // gives false because moveToFirst returns false.
        for (boolean more = cursor.moveToFirst(); more; more = cursor.moveToNext()) {
            found |= speakerId.equals(cursor.getString(cursor.getColumnIndex("speakerId")));
        }
        cursor.close();
        return found;
    }

    /** Runs the update service the home screen starts, until it is done. */
    private void runUpdate() throws InterruptedException {
        // startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<DatabaseUpdateService> service = Robolectric.buildService(DatabaseUpdateService.class).create().startCommand(0, 1);
        // At most 200 rounds of 20 ms, about 4 seconds, each idling the main looper so posted work
        // runs. The loop stops early once mRunning turns false.
        for (int i = 0; i < 200 && isRunning(service.get()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle delivers anything posted after the flag dropped, before the service is
        // destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
    }

    private static boolean isRunning(DatabaseUpdateService service) {
        try {
            // The private field is read by reflection; if it cannot be found or read, the error is
            // rethrown as IllegalStateException.
            Field running = DatabaseUpdateService.class.getDeclaredField("mRunning");
            running.setAccessible(true);
            return running.getBoolean(service);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addSpeakerOnTheServer() throws Exception {
        // Puts row S9 into the server's Speakers table, keyed on speakerId, for the update to pick
        // up.
        mServer.putRow("Speakers", "speakerId", new JSONObject().put("speakerId", "S9").put("firstName", "Jane")
                .put("lastName", "Porter").put("company", "NAPA Echlin").put("qmActive", 1));
    }

    @Test
    public void aSpeakerAddedOnTheServerIsInTheListAfterTheUpdate() throws Exception {
        addSpeakerOnTheServer();

        runUpdate();

        assertTrue(hasSpeaker("S9"));
        // After a successful run the stored time equals the server's vintage.
        assertEquals(mServer.getVintage(), lastUpdate());
    }

    @Test
    public void nothingIsAppliedWhenTheServerHasNoNewerData() throws Exception {
        addSpeakerOnTheServer();
        // Recording the server's own vintage as already applied makes the server look no newer, so
        // S9 must not arrive.
        mLastServerUpdate.setLastServerUpdate(null, LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.dbUpdate.name(), "en", mServer.getVintage());

        runUpdate();

        assertFalse(hasSpeaker("S9"));
        assertEquals(mServer.getVintage(), lastUpdate());
    }

    @Test
    public void anUnreachableServerLeavesTheDataAndTheLastUpdateAsTheyWere() throws Exception {
        addSpeakerOnTheServer();
        mServer.stop();
        // The stopped server's URL is set as the server URL property, so the service still targets
        // it and its requests fail.
        System.setProperty(ConferenceServer.SERVER_URL_PROPERTY, mServer.getUrl());

        runUpdate();

        assertFalse(hasSpeaker("S9"));
        // 0 is the unset value, showing the failed run stored no time.
        assertEquals(0, lastUpdate());
    }

    /** An app XML update whose download is not an application XML leaves the event's downloaded application XML in place. */
    @Test
    public void anInvalidAppXmlDownloadKeepsTheApplicationXml() throws Exception {
        File xml = new QPFileManagerCore(RuntimeEnvironment.getApplication()).getFile(mEvent.getQPContext(),
                QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, QMGlobalsXMLParser.APPLICATION_XML);
        // Seeds the event's application XML with the globals asset, so there is a valid file to
        // keep.
        Files.copy(RuntimeEnvironment.getApplication().getAssets().open(QMGlobalsXMLParser.GLOBALS_ASSET), xml.toPath());
        // The download endpoint answers 200 with the 7-byte body "not xml", so the fetched file is
        // not an application XML.
        mServer.serve("/appxml/", exchange -> {
            exchange.sendResponseHeaders(200, 7);
            exchange.getResponseBody().write("not xml".getBytes());
            exchange.close();
        });
        // checkDBUpdates now reports an available XML update at that endpoint, stamped with the
        // server vintage, sending the service into its XML download.
        mServer.register("checkDBUpdates", (s, params) -> new JSONObject().put("isXMLUpdateAvailable", true)
                .put("xmlDownloadUrl", s.getUrl() + "/appxml/application.xml").put("xmlDownloadVintageTime", s.getVintage()));

        runUpdate();
        // A further settle lets work queued by the update finish before the file is checked.
        StartWalk.settle();

        // verify passing shows that the seeded XML is still the file at that path.
        assertTrue(QMGlobalsXMLParser.verify(xml));
    }
}
