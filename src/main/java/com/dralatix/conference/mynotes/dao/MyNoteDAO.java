package com.dralatix.conference.mynotes.dao;

import android.content.Context;
import android.database.Cursor;

import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.conference.mynotes.model.QPMyNote;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * Note-specific access on top of QPBaseDAO. It covers creating notes by type or by source
 * component, listing cursors per attendee and per object, and resolving section header text.
 * Subclasses supply the queries. The note type is the QPMyNotesComponent.FROM_TYPE enum.
 */
public abstract class MyNoteDAO extends QPBaseDAO<QPMyNote> {

    public MyNoteDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
        super(qpContext, qpLocaleAccessor);
    }

    /**
     * Creates a note whose type is derived from the given component
     * @param attendeeId
     * @param objectId
     * @param componentType
     * @param note
     * @return
     */
    public abstract QPMyNote init(String attendeeId, String objectId, QPComponent componentType, String note);

    /**
     * Creates a note of the given type for the given object
     * @param attendeeId
     * @param objectId
     * @param noteType
     * @param note
     * @return
     */
    public abstract QPMyNote init(String attendeeId, String objectId, QPMyNotesComponent.FROM_TYPE noteType, String note);

    /**
     * Gets data for listing view, single user
     * @return
     */
    public abstract Cursor getListingDataForAttendee(String attendeeId);

    /**
     * Gets data for given attendee, object and note type
     * @param attendeeId
     * @param objectId
     * @param type
     * @return
     */
    public abstract Cursor getListingDataForAttendeeAndObject(String attendeeId, String objectId, QPMyNotesComponent.FROM_TYPE type);

    /**
     * Gets the section header text for the given note
     * @param context
     * @param qpComponent
     * @param qMyNote
     * @return
     */
    public abstract String getHeaderText(Context context, QPComponent qpComponent, QPMyNote qMyNote);

}
