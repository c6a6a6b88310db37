/*
 * Implements the lead DAO over the MyLeadGenerations table in UserInfoDB. The init overloads wrap
 * QPMyLeadGeneration constructors, and each query keeps only active leads.
 * getMyLeadGenerationContacts reads attendees from ConferenceDB whose ids appear among the user's
 * active leads. hasLeadGenerations only counts rows.
 */
package com.dralatix.conference.leadgeneration.dao;

import android.database.Cursor;

import com.dralatix.conference.leadgeneration.model.QPMyLeadGeneration;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MyLeadGenerationDAOImpl extends MyLeadGenerationDAO {

	public MyLeadGenerationDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPMyLeadGeneration init() {
		return new QPMyLeadGeneration(getDbContext());
	}

	@Override
	public QPMyLeadGeneration init(Cursor cursor) {
		return new QPMyLeadGeneration(getDbContext(), cursor);
	}

	@Override
	public QPMyLeadGeneration init(Cursor cursor, int offset) {
		return new QPMyLeadGeneration(getDbContext(), cursor, offset);
	}

	@Override
	public QPMyLeadGeneration init(String objectId) {
		return new QPMyLeadGeneration(getDbContext(), objectId);
	}

	@Override
	public QPMyLeadGeneration init(long _id) {
		return new QPMyLeadGeneration(getDbContext(), _id);
	}

	@Override
	public QPMyLeadGeneration init(String attendeeObjectId, String attendeeId) {
		// All three conditions must match: the lead's attendee, the owning user and qmActive = 1.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMyLeadGeneration.TABLE_NAME)
			.setWhereClause(QPMyLeadGeneration.AttendeeObjectId, attendeeObjectId)
			.setWhereClause(QPMyLeadGeneration.AttendeeId, attendeeId)
			.setWhereClause(QPMyLeadGeneration.QmActive, "1")
			.execute();
		// The object is built from the cursor before it is closed, because init(cursor) reads from
		// it.
		QPMyLeadGeneration lead = init(cursor);
		cursor.close();
		return lead;
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMyLeadGeneration.TABLE_NAME)
			.setWhereClause(QPMyLeadGeneration.QmActive, "1")
			.execute();
	}

	@Override
	public Cursor getMyLeadGenerationContacts(String attendeeId) {
		// The query runs on ConferenceDB and reaches the lead table through the qualified name
		// UserInfoDB.MyLeadGenerations. attendeeId is escaped because it is formatted straight
		// into the SQL text. Results are distinct active attendees, ordered by last name and then
		// first name, case-insensitively.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Attendees.*")
			.addDistinct()
			.setFrom("Attendees")
			.setWhere(String.format("Attendees.attendeeId IN (SELECT attendeeObjectId FROM UserInfoDB.%s WHERE attendeeId = '%s' AND qmActive = 1)",
					QPMyLeadGeneration.TABLE_NAME, QPDatabaseQuery.escape(attendeeId)))
			.setWhereClause("Attendees.qmActive", "1")
			.setOrderBy(QPDatabaseQuery.lowerFunction("Attendees.lastName"), QPDatabaseQuery.lowerFunction("Attendees.firstName"))
			.execute();
	}

	@Override
	public boolean hasLeadGenerations(String attendeeId) {
		// Only _id is selected, since only the row count matters. The cursor is closed before the
		// result is returned.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("_id")
			.setFrom(QPMyLeadGeneration.TABLE_NAME)
			.setWhereClause(QPMyLeadGeneration.AttendeeId, attendeeId)
			.setWhereClause(QPMyLeadGeneration.QmActive, "1")
			.execute();
		boolean hasLeads = cursor.getCount() > 0;
		cursor.close();
		return hasLeads;
	}
}
