/*
 * Maps one row of the MyNotes table in UserInfoDB. Each row holds the note's own id, the attendee,
 * the object and type it is attached to, its text, a time in seconds and a qmActive flag. The full
 * constructor fills every column. save fills a missing note id and a missing qmActive before
 * handing off to the base class, so instances built any other way get both too. Only rows with
 * qmActive 1 are listed.
 */
package com.dralatix.conference.mynotes.model;

import android.database.Cursor;

import com.dralatix.conference.mynotes.QPMyNotesComponent;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.UUID;

public class QPMyNote extends QPObject {

    /**
     * Key of the note's own generated id, separate from objectId, which names the item the note is
     * about.
     */
    public static final String MyNoteId = "myNoteId";
    public static final String AttendeeId = "attendeeId";
    public static final String ObjectId = "objectId";
    public static final String ObjectType = "objectType";
    public static final String Note = "note";
    public static final String Time = "time";
    public static final String QmActive = "qmActive";

    public static final String TABLE_NAME = "MyNotes";

    @Override
    public String getDbName() {
        return "UserInfoDB";
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    public QPMyNote(QPDBContext qpDbContext) {
        super(qpDbContext);
    }

    public QPMyNote(QPDBContext qpDbContext, Cursor cursor) {
        super(qpDbContext, cursor);
    }

    public QPMyNote(QPDBContext qpDbContext, Cursor cursor, int offset) {
        super(qpDbContext, cursor, offset);
    }

    public QPMyNote(QPDBContext qpDbContext, String objectId) {
        super(qpDbContext, objectId);
    }

    public QPMyNote(QPDBContext qpDbContext, long id) {
        super(qpDbContext, id);
    }

    public QPMyNote(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
        super(qpDbContext, dataMapper);
    }

    /**
     * Builds an unsaved note; a null objectId becomes an empty string and a null noteType becomes
     * GENERAL_TYPE, so neither column is null for notes made here.
     */
    public QPMyNote(QPDBContext qpDbContext, String attendeeId, String objectId, QPMyNotesComponent.FROM_TYPE noteType, String note) {
        super(qpDbContext);
        // A random UUID string gives the note an id before it has ever been saved.
        setMyNoteId(UUID.randomUUID().toString());
        setAttendeeId(attendeeId);
        setMyNoteObjectId(objectId == null ? "" : objectId);
        // The column holds the enum constant's name, e.g. GENERAL_TYPE, not its ordinal.
        setObjectType((noteType == null ? QPMyNotesComponent.FROM_TYPE.GENERAL_TYPE : noteType).name());
        setNote(note);
        // Whole seconds: the milliseconds are divided by 1000 with truncation, so 5999 ms becomes
        // 5.
        setTime(System.currentTimeMillis() / 1000);
        setQmActive(1);
    }

    @Override
    public QPDatabaseQuery getAllQuery(String... parameters) {
        return new QPDatabaseQuery(getDbContext(), getDbName())
                .setSelect("*")
                .setFrom(TABLE_NAME)
                .setWhereClause("qmActive", "1");
    }

    @Override
    public void insertJSONArray(JSONArray jsonArray) {
        if (jsonArray == null) {
            return;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            new QPMyNote(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
        }
    }

    @Override
    public void insertJSONObject(JSONObject jsonObject) {
        setWithJSONObject(jsonObject);
        save();
    }

//    ------------------------------------------------------------
//    region JAVA ACCESS METHODS/FUNCTIONS
//    ------------------------------------------------------------

    public String getMyNoteId() {
        return getDataMapper().getString(MyNoteId);
    }

    public void setMyNoteId(String myNoteId) {
        getDataMapper().setValue(MyNoteId, myNoteId);
    }

    public String getAttendeeId() {
        return getDataMapper().getString(AttendeeId);
    }

    public void setAttendeeId(String attendeeId) {
        getDataMapper().setValue(AttendeeId, attendeeId);
    }

    public String getMyNoteObjectId() {
        return getDataMapper().getString(ObjectId);
    }

    public void setMyNoteObjectId(String myNoteObjectId) {
        getDataMapper().setValue(ObjectId, myNoteObjectId);
    }

    public String getObjectType() {
        return getDataMapper().getString(ObjectType);
    }

    public void setObjectType(String objectType) {
        getDataMapper().setValue(ObjectType, objectType);
    }

    public String getNote() {
        return getDataMapper().getString(Note);
    }

    public void setNote(String note) {
        getDataMapper().setValue(Note, note);
    }

    public long getTime() {
        return getDataMapper().getLong(Time);
    }

    /**
     * An int argument such as setTime(5) binds to this long overload, because Java prefers
     * widening over boxing to Integer.
     */
    public void setTime(long time) {
        getDataMapper().setValue(Time, time);
    }

    public int getQmActive() {
        return getDataMapper().getInt(QmActive);
    }

    public void setQmActive(int qmActive) {
        getDataMapper().setValue(QmActive, qmActive);
    }

//    ------------------------------------------------------------
//    endregion JAVA ACCESS METHODS/FUNCTIONS
//    ------------------------------------------------------------

    /**
     * Sets the time of the note (seconds since 1970).
     */
    public void setTime(Integer time) {
        // Null is stored as null; any other value is widened to long, so both overloads store the
        // same type.
        getDataMapper().setValue(Time, time == null ? null : time.longValue());
    }

    @Override
    public boolean save() {
        // Fills a note id for instances that reach save without one, such as those built with the
        // one-argument constructor.
        if (getMyNoteId() == null) {
            setMyNoteId(UUID.randomUUID().toString());
        }
        // Tests whether the key is present, not its value, so an explicit qmActive of 0 is kept
        // and only a missing flag defaults to active.
        if (!getDataMapper().has(QmActive)) {
            setQmActive(1);
        }
        return super.save();
    }

}
