/*
 * Checks the SQL text QPDatabaseQuery builds with a null context, so no database is touched, and
 * runs one attendee search on the reset event's real data.
 */
package com.dralatix.core.database;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.dralatix.AppTestSupport;
import com.dralatix.conference.attendees.dao.AttendeeDAOImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QPDatabaseQueryTest {

    @Test
    public void buildsWhereJoinOrderAndLikeClauses() {
        String sql = new QPDatabaseQuery(null, "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Attendees")
                .setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroupAttendeeLinks", "attendeeId")
                .setWhereClause("company", "O'Reilly")
                .setWhere("firstName like '%jo%'", "publish = '1'")
                .setOrderBy("sortOrder", QPDatabaseQuery.lowerFunction("lastName"))
                .toSql();

        // The expected SQL shows the builder's rules: * is written as Attendees.*, and the join
        // matches attendeeId in both tables. setWhereClause quotes its value and doubles the
        // embedded quote, while each setWhere string is wrapped in parentheses and joined with
        // AND. The order terms follow in the order given.
        assertEquals("SELECT DISTINCT Attendees.* FROM Attendees"
                + " INNER JOIN AttendeeGroupAttendeeLinks ON AttendeeGroupAttendeeLinks.attendeeId = Attendees.attendeeId"
                + " WHERE company = 'O''Reilly' AND (firstName like '%jo%') AND (publish = '1')"
                + " ORDER BY sortOrder, lower(lastName)", sql);
    }

    @Test
    public void anOverriddenOrderReplacesTheOrderTerms() {
        // The text given to setOrderByWithOverride replaces the earlier order term title entirely;
        // with no setSelect, * is selected.
        String sql = new QPDatabaseQuery(null, "UserInfoDB").setFrom("MyNotes")
                .setOrderBy("title").setOrderByWithOverride("objectType ASC, time DESC", "").toSql();

        assertEquals("SELECT * FROM MyNotes ORDER BY objectType ASC, time DESC", sql);
    }

    @Test
    public void theAttendeeSearchRunsOnTheShippedEvent() {
        QPQuickEvent event = AppTestSupport.reset();
        AttendeeDAOImpl attendees = new AttendeeDAOImpl(event.getQPContext(), event.getQPEventLocaleManager(), event.getQPUserManager());

        // Each search is expected to match exactly one attendee, and init reads that row so its
        // first name can be compared.
        Cursor byName = attendees.getAttendeesFilterByName("mill");
        Cursor byCompany = attendees.getAttendeesFilterByCompany("Chen");

        assertEquals(1, byName.getCount());
        assertEquals("John", attendees.init(byName).getFirstName());
        assertEquals(1, byCompany.getCount());
        assertEquals("Sarah", attendees.init(byCompany).getFirstName());
    }
}
