/*
 * Represents one meeting record in the Meetings table of the UserInfoDB database, with every field
 * held in the inherited data mapper under a column-name key. Each constructor passes straight
 * through to QPObject, covering a fresh object, a cursor row with or without an offset, an object
 * id, a numeric id and an existing mapper. Typed getters and setters read and write the mapper
 * under the constants declared at the top, and a JSON object is loaded in one step through
 * setWithJSONObject. Nested enums name meeting statuses, responses and types. Helper methods map a
 * response string to a localization key or a string resource id, and decide whether the meeting is
 * an invitation for a given attendee.
 */
package com.dralatix.conference.quickmeetings.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPMeeting extends QPObject {

	/**
	 * These names are the data-mapper keys each accessor uses, so changing one changes which
	 * stored column that accessor reads and writes.
	 */
	public static final String MeetingId = "meetingId";
	public static final String OwnerId = "ownerId";
	public static final String OwnerType = "ownerType";
	public static final String AttendeeId = "attendeeId";
	public static final String Title = "title";
	public static final String MeetingDate = "meetingDate";
	public static final String StartTime = "startTime";
	public static final String EndTime = "endTime";
	public static final String Status = "status";
	public static final String Description = "description";
	public static final String Location = "location";
	public static final String Additional1 = "additional1";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";
	
	public static final String TABLE_NAME = "Meetings";

	@Override
	public String getDbName() {
		return "UserInfoDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}
	
	public QPMeeting(QPDBContext qpDbContext) {
		super(qpDbContext);
	}
	
	public QPMeeting(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPMeeting(QPDBContext qPDBContext, Cursor cursor, int offset) {
		super(qPDBContext, cursor, offset);
	}
	
	public QPMeeting(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPMeeting(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id );
	}

	public QPMeeting(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return null;
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) { }

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
	}
	
//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------
	
	public String getMeetingId() {
		return getDataMapper().getString(MeetingId);
	}
	
	public void setMeetingId(String meetingId) {
		getDataMapper().setValue(MeetingId, meetingId);
	}
	
	public String getOwnerId() {
		return getDataMapper().getString(OwnerId);
	}
	
	public void setOwnerId(String ownerId) {
		getDataMapper().setValue(OwnerId, ownerId);
	}
	
	public String getOwnerType() {
		return getDataMapper().getString(OwnerType);
	}
	
	public void setOwnerType(String ownerType) {
		getDataMapper().setValue(OwnerType, ownerType);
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

	public String getMeetingDate() {
		return getDataMapper().getString(MeetingDate);
	}
	
	public void setMeetingDate(String meetingDate) {
		getDataMapper().setValue(MeetingDate, meetingDate);
	}

	/**
	 * Start and end times are kept as strings. The schedule adapter parses them with
	 * Long.parseLong, so they must hold a whole number to be displayed there.
	 */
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

	public String getStatus() {
		return getDataMapper().getString(Status);
	}

	public void setStatus(String status) {
		getDataMapper().setValue(Status, status);
	}
		
	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public void setDescription(String description) {
		getDataMapper().setValue(Description, description);
	}
	
	public String getLocation() {
		return getDataMapper().getString(Location);
	}
	
	public void setLocation(String location) {
		getDataMapper().setValue(Location, location);
	}
	
	public String getAdditional1() {
		return getDataMapper().getString(Additional1);
	}
	
	public void setAdditional1(String additional1) {
		getDataMapper().setValue(Additional1, additional1);
	}
	
	/**
	 * Sort order and the active flag are read and written as integers, unlike the string-valued
	 * fields above.
	 */
	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
	
	public void setSortOrder(int sortOrder) {
		getDataMapper().setValue(SortOrder, sortOrder);
	}
	
	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int quickmActive) {
		getDataMapper().setValue(QmActive, quickmActive);
	}
	//	------------------------------------------------------------
	//	endregion JAVA ACCESS METHODS/FUNCTIONS
	//	------------------------------------------------------------
	
//	------------------------------------------------------------
//	Internal Enumeration Types
//	------------------------------------------------------------
	public static enum MEETING_STATUS {
		Activated,
		Cancelled //cancelled 
	}
	
	public static enum MEETING_RESPONSE {
		/**
		 * Constant names are compared, ignoring case, against stored response strings through
		 * toString, so renaming a constant changes which stored values it matches.
		 */
		Pending,
		Accepted, //affirmative
		Declined, //not accepting meeting
		CancelAcknowledged
	}
	
	public static enum MEETING_TYPE {
		Attendee,
		Exhibitor
	}
//	------------------------------------------------------------

	/**
	 * Localization key for the label matching a meeting response.
	 */
	public String MeetingResponseKey (String response) {
		// Because matching ignores case, accepted and ACCEPTED both give the LABEL_ACCEPTED key. A
		// response matching no constant yields an empty string, and a null response throws
		// NullPointerException at the first comparison.
		if (response.equalsIgnoreCase(MEETING_RESPONSE.Accepted.toString())) {
			return L.LABEL_ACCEPTED.toString();
		} else if (response.equalsIgnoreCase(MEETING_RESPONSE.Pending.toString())) {
			return L.LABEL_PENDING.toString();
		} else if (response.equalsIgnoreCase(MEETING_RESPONSE.Declined.toString())) {
			return L.LABEL_DECLINED.toString();
		} else if (response.equalsIgnoreCase(MEETING_RESPONSE.CancelAcknowledged.toString())) {
			return L.LABEL_ACCEPTED.toString();
		} else {
			return "";
		}
	}

	/**
	 * Follows the same branch order as MeetingResponseKey but yields the string resource that
	 * callers use as fallback text. An unmatched response leaves the result at 0.
	 */
	public int MeetingResponseStringId (String response) {
		int returnStringId = 0;
		if (response.equalsIgnoreCase(MEETING_RESPONSE.Accepted.toString())) {
			returnStringId = R.string.LABEL_ACCEPTED;
		} else if (response.equalsIgnoreCase(MEETING_RESPONSE.Pending.toString())) {
			returnStringId = R.string.LABEL_PENDING;
		} else if (response.equalsIgnoreCase(MEETING_RESPONSE.Declined.toString())) {
			returnStringId = R.string.LABEL_DECLINED;
		} else if (response.equalsIgnoreCase(MEETING_RESPONSE.CancelAcknowledged.toString())) {
			returnStringId = R.string.LABEL_ACCEPTED;
		} else {
		}
		return returnStringId;
	}
	
	
	/**
	 * Returns true only when a non-empty attendee id is given and it differs from the meeting's
	 * own attendee id. For example, if the meeting holds attendee id 7, passing 8 gives true,
	 * while passing 7 or an empty id gives false.
	 */
	public boolean IsInvite (String loggedInAttendeeId) {
		if (!TextUtility.isEmpty(loggedInAttendeeId) && 
				!loggedInAttendeeId.equals(getAttendeeId())) {
			return true;
		}
		return false;
	}

}
