/*
 * Maps one row of the MySchedule table in UserInfoDB. Each row holds a schedule entry's id, the
 * object and type it refers to, the attendee, a title, and a date, start time and end time stored
 * as strings. It also holds a userAdded number and a qmActive flag. Instances are filled through
 * the base constructors or through JSON import, which saves one fresh instance per array element.
 * A delete overload removes rows by myScheduleId rather than by this object's own row, and a
 * nested enum pairs each pager tab with its labels.
 */
package com.dralatix.conference.myschedule.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.localization.L;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An event or a meeting in the user's schedule.
 */
public class QPMySchedule extends QPObject {

	/**
	 * Key of the schedule entry's id; delete(String) matches rows on this column.
	 */
	public static final String MyScheduleId = "myScheduleId";
	public static final String ObjectId = "objectId";
	public static final String ObjectType = "objectType";
	public static final String AttendeeId = "attendeeId";
	public static final String Title = "title";
	/**
	 * Date, start and end times are kept as strings, so their format is whatever the source
	 * supplied and is not checked here.
	 */
	public static final String Date = "date";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String UserAdded = "userAdded";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "MySchedule";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPMySchedule(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPMySchedule(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMySchedule(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPMySchedule(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMySchedule(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPMySchedule(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Parameters are ignored; only rows whose qmActive equals "1" are selected.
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
			// One new instance per element, so no value from one element carries into the next;
			// non-object elements arrive as null from optJSONObject.
			new QPMySchedule(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getMyScheduleId() {
		return getDataMapper().getString(MyScheduleId);
	}

	public void setMyScheduleId(String myScheduleId) {
		getDataMapper().setValue(MyScheduleId, myScheduleId);
	}

	public String getMyScheduleObjectId() {
		return getDataMapper().getString(ObjectId);
	}

	public void setMyScheduleObjectId(String myScheduleObjectId) {
		getDataMapper().setValue(ObjectId, myScheduleObjectId);
	}

	public String getObjectType() {
		return getDataMapper().getString(ObjectType);
	}

	public void setObjectType(String objectType) {
		getDataMapper().setValue(ObjectType, objectType);
	}

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public void setTitle(String title) {
		getDataMapper().setValue(Title, title);
	}

	public String getDate() {
		return getDataMapper().getString(Date);
	}

	public void setDate(String date) {
		getDataMapper().setValue(Date, date);
	}

	public String getStartTime() {
		return getDataMapper().getString(StartTime);
	}

	public void setStartTime(String startTime) {
		getDataMapper().setValue(StartTime, startTime);
	}

	public String getEndTime() {
		return getDataMapper().getString(EndTime);
	}

	public void setEndTime(String endTime) {
		getDataMapper().setValue(EndTime, endTime);
	}

	public int getUserAdded() {
		return getDataMapper().getInt(UserAdded);
	}

	public void setUserAdded(int userAdded) {
		getDataMapper().setValue(UserAdded, userAdded);
	}

	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		getDataMapper().setValue(QmActive, qmActive);
	}

//	------------------------------------------------------------
//	endregion JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	/**
	 * Deletes the rows of the given schedule id.
	 */
	public boolean delete(String myScheduleId) {
		// Null falls back to the no-argument delete of the base class.
		if (myScheduleId == null) {
			return delete();
		}
		try {
			// Deletes every row of this table whose myScheduleId equals the argument, which can be
			// more than one row and need not include this object's own row.
			getDatabase().delete(TABLE_NAME, MyScheduleId, myScheduleId);
			// Drops the row id key from this object's values, even when this object's own row was
			// not among those matched.
			getDataMapper().getValues().remove(ID);
			return true;
		} catch (Exception e) {
			// Any exception from the delete is logged with its message and reported as false; the
			// row id is then left in place, since the removal above was skipped.
			QL.with(this).e("Unable to delete from " + TABLE_NAME + ": " + e.getMessage());
			return false;
		}
	}

//	------------------------------------------------------------
//	Internal Enumeration Types
//	------------------------------------------------------------
	/**
	 * The tabs of the schedule and meetings pager, named after their fragment classes.
	 */
	public static enum MY_SCHEDULE_AND_MEETINGS_TAB {
		/**
		 * Each constant takes a localization key and a fixed English label.
		 */
		MyScheduleAndMeetingsListFragment(L.LABEL_MY_SCHEDULE, "My Schedule"),
		MeetingInvitationsAndResponsesListFragment(L.LABEL_MEETING_INVITES_TITLE, "Meeting Invitations");

		/**
		 * Key into the localization table L for the tab title.
		 */
		private final L mLabelStringKey;
		/**
		 * Plain English label kept beside the key; nothing here chooses between the two.
		 */
		private final String mLabel;

		private MY_SCHEDULE_AND_MEETINGS_TAB(L labelStringKey, String label) {
			mLabelStringKey = labelStringKey;
			mLabel = label;
		}

		public L getLabelStringKey() {
			return mLabelStringKey;
		}

		public String getLabel() {
			return mLabel;
		}
	}

}
