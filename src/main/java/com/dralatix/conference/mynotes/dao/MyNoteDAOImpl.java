/*
 * Reads and creates notes kept in the MyNotes table of UserInfoDB. Every init overload wraps a
 * QPMyNote constructor with this DAO's database context, and the component overload first maps a
 * component's name to a FROM_TYPE. The listing queries keep only rows for one attendee whose
 * qmActive is "1". getHeaderText turns a note's stored objectType back into a FROM_TYPE and looks
 * up the linked attendee, speaker, event or exhibitor through the matching component. So
 * objectType must hold a constant's name, which the object query's type.name() filter also
 * assumes.
 */
package com.dralatix.conference.mynotes.dao;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

public class MyNoteDAOImpl extends MyNoteDAO {

    public MyNoteDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
        super(qpContext, qpLocaleAccessor);
    }

    /**
     * The bare, cursor, cursor-and-position, string-id and long-id forms differ only in which
     * QPMyNote constructor they reach.
     */
    @Override
    public QPMyNote init() {
        return new QPMyNote(getDbContext());
    }

    @Override
    public QPMyNote init(Cursor cursor) {
        return new QPMyNote(getDbContext(), cursor);

    }

    @Override
    public QPMyNote init(Cursor cursor, int position) {
        return new QPMyNote(getDbContext(), cursor, position);

    }

    @Override
    public QPMyNote init(String id) {
        return new QPMyNote(getDbContext(), id);
    }

    @Override
    public QPMyNote init(long _id) {
        return new QPMyNote(getDbContext(), _id);
    }

    @Override
    public QPMyNote init(String attendeeId, String objectId, QPMyNotesComponent.FROM_TYPE noteType, String note) {
        return new QPMyNote(getDbContext(), attendeeId, objectId, noteType, note);
    }

    @Override
    public QPMyNote init(String attendeeId, String objectId, QPComponent qpComponent, String note) {
        // Matching is by component name. A null component, or a name that matches none of the four
        // known components, gives GENERAL_TYPE. For example, a component whose name equals
        // QPEventsComponent.getComponentName() yields EVENT_TYPE.
        QPMyNotesComponent.FROM_TYPE noteType = null;
        if (qpComponent == null) {
            noteType = QPMyNotesComponent.FROM_TYPE.GENERAL_TYPE;
        } else if (qpComponent.getName().equals(QPAttendeesComponent.getComponentName())) {
            noteType = QPMyNotesComponent.FROM_TYPE.ATTENDEE_TYPE;
        } else if (qpComponent.getName().equals(QPSpeakersComponent.getComponentName())) {
            noteType = QPMyNotesComponent.FROM_TYPE.SPEAKER_TYPE;
        } else if (qpComponent.getName().equals(QPEventsComponent.getComponentName())) {
            noteType = QPMyNotesComponent.FROM_TYPE.EVENT_TYPE;
        } else if (qpComponent.getName().equals(QPExhibitorsComponent.getComponentName())) {
            noteType = QPMyNotesComponent.FROM_TYPE.EXHIBITOR_TYPE;
        } else {
            noteType = QPMyNotesComponent.FROM_TYPE.GENERAL_TYPE;
        }

        // Hands off to the FROM_TYPE overload so both forms build the note the same way.
        return init(attendeeId, objectId, noteType, note);
    }

    @Override
    public Cursor getListingData() {
        // Filters on the signed-in attendee id from the shared user manager instead of a
        // parameter. Ordering by objectType, then objectId, then newest time first keeps each
        // object's notes together.
        return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("MyNotes")
                .setWhereClause("attendeeId", QPUserManagerCore.sharedUserManager().getUserAttendeeId())
                .setWhereClause("qmActive", "1")
                .setOrderBy("objectType", "objectId", "time DESC")
                .execute();
    }

    @Override
    public Cursor getListingDataForAttendee(String attendeeId) {
        // Orders by type ascending and then newest first. Notes of one type sit together, but
        // notes on different objects of that type can interleave.
        return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("MyNotes")
                .setWhereClause("qmActive", "1")
                .setWhereClause("attendeeId", attendeeId)
                .setOrderByWithOverride("objectType ASC, time DESC", "")
                .execute();
    }

    @Override
    public Cursor getListingDataForAttendeeAndObject(String attendeeId, String objectId, QPMyNotesComponent.FROM_TYPE type) {
        // objectType is compared with the enum constant's name, for example EVENT_TYPE, which is
        // the same text getHeaderText later parses with valueOf. Results come newest first.
        return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
                .setSelect("*")
                .setFrom("MyNotes")
                .setWhereClause("qmActive", "1")
                .setWhereClause("attendeeId", attendeeId)
                .setWhereClause("objectType", type.name())
                .setWhereClause("objectId", objectId)
                .setOrderByWithOverride("time DESC", "")
                .execute();
    }

    @Override
    public ArrayList<QPMyNote> convertToList(Cursor c) {
        ArrayList<QPMyNote> myNotes = new ArrayList<QPMyNote>();
        // An empty cursor yields an empty list. Otherwise the loop moves the cursor one row per
        // step while also passing the index i, so notes come out in cursor order, and the cursor
        // is left past its last row.
        if (c.getCount() > 0) {
            c.moveToFirst();
            for (int i = 0; i < c.getCount(); i++) {
                QPMyNote myNote = init(c, i);
                myNotes.add(myNote);
                c.moveToNext();
            }
        }
        return myNotes;
    }



    @Override
    public String getHeaderText(Context context, QPComponent qpComponent, QPMyNote qMyNote) {
        String headerText;
        // valueOf throws IllegalArgumentException unless objectType is exactly one constant's
        // name.
        QPMyNotesComponent.FROM_TYPE noteType = QPMyNotesComponent.FROM_TYPE.valueOf(qMyNote.getObjectType());
        if (noteType == QPMyNotesComponent.FROM_TYPE.GENERAL_TYPE) {
            // GENERAL_TYPE and the final else share the localized LABEL_GENERAL text, with the
            // app's LABEL_GENERAL string resource passed as the second argument.
            headerText = L.getString(L.LABEL_GENERAL, context.getString(R.string.LABEL_GENERAL));
        } else if (noteType == QPMyNotesComponent.FROM_TYPE.ATTENDEE_TYPE) {
            // The sibling component is fetched by name from the quick event that owns qpComponent
            // and cast to its type. The note's object id then loads the attendee whose title
            // becomes the header. Speakers and events follow the same pattern.
            QPAttendeesComponent attendeesComponent = (QPAttendeesComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
            AttendeeDAO attendeeDAO = attendeesComponent.getQPAttendeeDAO();
            QPAttendee attendee = attendeeDAO.init(qMyNote.getMyNoteObjectId());
            headerText = attendee.getTitle();
        } else if (noteType == QPMyNotesComponent.FROM_TYPE.SPEAKER_TYPE) {
            QPSpeakersComponent speakersComponent = (QPSpeakersComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
            SpeakerDAO speakerDAO = speakersComponent.getSpeakerDAO();
            QPSpeaker speaker = speakerDAO.init(qMyNote.getMyNoteObjectId());
            headerText = speaker.getTitle();
        } else if (noteType == QPMyNotesComponent.FROM_TYPE.EVENT_TYPE) {
            QPEventsComponent eventsComponent = (QPEventsComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
            EventDAO eventDAO = eventsComponent.getEventDAO();
            QPEvent event = eventDAO.init(qMyNote.getMyNoteObjectId());
            headerText = event.getTitle();
        } else if (noteType == QPMyNotesComponent.FROM_TYPE.EXHIBITOR_TYPE) {
            QPExhibitorsComponent exhibitorsComponent = (QPExhibitorsComponent) qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
            ExhibitorDAO exhibitorDAO = exhibitorsComponent.getExhibitorDAO();
            QPExhibitor exhibitor = exhibitorDAO.init(qMyNote.getMyNoteObjectId());
            // Exhibitor headers use the company name rather than a title.
            headerText = exhibitor.getCompany();
        } else {
            headerText = L.getString(L.LABEL_GENERAL, context.getString(R.string.LABEL_GENERAL));
        }
        return headerText;
    }

}
