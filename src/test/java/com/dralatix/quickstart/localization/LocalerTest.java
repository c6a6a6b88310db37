/*
 * Verifies where the attendees component's empty-list message gets its title word. It comes from
 * the UiStrings table of the event's ConferenceDB while a componentAttendeesTitle row exists. Once
 * that row is deleted and the localer cache is cleared, it falls back to the string resource. The
 * test edits the database directly through QPDatabaseManagerImpl with a QPDBContext for the app id
 * and "en".
 */
package com.dralatix.quickstart.localization;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalerTest {

    @Test
    public void componentTitleComesFromTheShippedUiStringsElseFromTheStringResource() {
        QPQuickEvent event = AppTestSupport.reset();
        Application app = RuntimeEnvironment.getApplication();
        // The component is taken from the reset event's map of components by its registered name.
        QPAttendeesComponent attendees = (QPAttendeesComponent) event.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
        QPDBContext dbContext = new QPDBContext(AppTestSupport.APP_ID, "en");

        QPDatabaseManagerImpl.getInstance(app).getQPDatabase(dbContext, "ConferenceDB")
                .execSQL("UPDATE UiStrings SET value = 'Delegates' WHERE key = 'componentAttendeesTitle'");
        // The table value replaces the title word inside the message.
        assertEquals("There are no Delegates to display", attendees.getListHeaderMessage(app));

        QPDatabaseManagerImpl.getInstance(app).getQPDatabase(dbContext, "ConferenceDB")
                .execSQL("DELETE FROM UiStrings WHERE key = 'componentAttendeesTitle'");
        // Cleared so the next lookup reads the table again instead of reusing the title fetched
        // above.
        event.getLocaler().clearCache();
        assertEquals("There are no Attendees to display", attendees.getListHeaderMessage(app));
    }
}
