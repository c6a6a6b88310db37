/*
 * Reads attendees from the "Attendees" table of "ConferenceDB" and builds QPAttendee objects from
 * cursors, ids or JSON. Every query here requires qmActive = 1 and publish = 1. The filter methods
 * build LIKE patterns with the search text placed between % wildcards, so a match can fall
 * anywhere in the field. Most filters escape the text with escapeSqlLiteral first, and two of them
 * leave out the signed-in user, whose attendee id comes from the user manager.
 */
package com.dralatix.conference.attendees.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import org.json.JSONObject;

public class AttendeeDAOImpl extends AttendeeDAO {

	/**
	 * Supplies the current user's attendee id for the filters that exclude that user.
	 */
	private QPUserManagerInterface mQPUserManager;
	
	public AttendeeDAOImpl(QPContext dbContext, QPLocaleAccessor localeAccessor, QPUserManagerInterface qpUserManager){
		super(dbContext, localeAccessor);
		this.mQPUserManager = qpUserManager;
	}

	// Doubles single quotes so the value stays inside its quoted SQL literal
	private static String escapeSqlLiteral(String value) {
		// "O'Brien" becomes "O''Brien"; null is returned as null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public QPAttendee init() {
		return new QPAttendee(getDbContext());
	}

	@Override
	public QPAttendee init(Cursor cursor) {
		return new QPAttendee(getDbContext(), cursor);
	}

	@Override
	public QPAttendee init(Cursor cursor, int position) {
		return new QPAttendee(getDbContext(), cursor, position);
	}

	@Override
	public QPAttendee init(String objectId) {
		return new QPAttendee(getDbContext(), objectId);
	}

	@Override
	public QPAttendee init(long _id) {
		return new QPAttendee(getDbContext(), _id);
	}	

	@Override
	public QPAttendee init(JSONObject jsonObject){
		QPAttendee qpAttendee = new QPAttendee(getDbContext());
		// Starts from an empty attendee tied to the database and then fills its fields from the
		// JSON.
		qpAttendee.setWithJSONObject(jsonObject);
		return qpAttendee;
	}
	
	
	@Override
	public Cursor getListingData() {
		
		// Orders by sortOrder first, then by lower-cased last and first name, so the case of a
		// name does not change its place.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom("Attendees")
			.setWhereClause("qmActive", "1")
			.setWhereClause("publish", "1")
			.setOrderBy(
				"sortOrder", 
				QPDatabaseQuery.lowerFunction("lastName"),
				QPDatabaseQuery.lowerFunction("firstName") )
			.execute();
				
		return cursor;
	}

	@Override
	public QPAttendee getAttendeeFrom(String columnId, String value) {

		// Adds a third equality test on the chosen column, and the result is wrapped as an
		// attendee by the cursor overload of init.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.setFrom("Attendees")
		.setWhereClause("qmActive", "1")
		.setWhereClause("publish", "1")
		.setWhereClause(columnId, value)
		.execute();

		return init(cursor);
	}

	@Override
	public Cursor getAttendeesAvailableForMessagingFilterByName(String name) {

		// Apostrophes become double quotes so they cannot close the quoted literal
		String filterName = name.replaceAll("'", "\"");
		
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom("Attendees")
			.setWhereClause("qmActive", "1")
			.setWhereClause("publish", "1")
			.setWhereClause("allowMessage", "1")
			.setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", "firstName", filterName, "lastName" ,filterName, "firstName", "lastName", filterName))
			.setOrderBy(
					QPDatabaseQuery.lowerFunction("lastName"),
					QPDatabaseQuery.lowerFunction("firstName"),
					QPDatabaseQuery.lowerFunction("company")
					)
			.execute();

		return cursor;
	}
	@Override
	public Cursor getAttendeesFilterByName(String name) {
		String filterName = escapeSqlLiteral(name);
				
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom("Attendees")
			.setWhereClause("qmActive", "1")
			.setWhereClause("publish", "1")
			.setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", "firstName", filterName, "lastName" ,filterName, "firstName", "lastName", filterName))
			.setOrderBy(
					QPDatabaseQuery.lowerFunction("lastName"),
					QPDatabaseQuery.lowerFunction("firstName"),
					QPDatabaseQuery.lowerFunction("company")
					)
			.execute();

		return cursor;
	}

	@Override
	public Cursor getAttendeesFilterByCompany(String company) {
		String filterCompany = escapeSqlLiteral(company);

		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.setFrom("Attendees")
		.setWhereClause("qmActive", "1")
		.setWhereClause("publish", "1")
		.setWhere(String.format("%s like '%%%s%%'", "company", filterCompany))
		.setOrderBy(
				QPDatabaseQuery.lowerFunction("lastName"),
				QPDatabaseQuery.lowerFunction("firstName"),
				QPDatabaseQuery.lowerFunction("company")
				)
		.execute();

		return cursor;
	}
	
	@Override
	public Cursor getAttendeesFilterByNameAndCompany(String name) {
		String filterName = escapeSqlLiteral(name);
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.setFrom("Attendees")
		.setWhereClause("qmActive", "1")
		.setWhereClause("publish", "1")
		.setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%') or %s like '%%%s%%')", "firstName", filterName, "lastName" ,filterName, "firstName", "lastName", filterName, "company", filterName))
		.setOrderBy(
				QPDatabaseQuery.lowerFunction("lastName"),
				QPDatabaseQuery.lowerFunction("firstName"),
				QPDatabaseQuery.lowerFunction("company")
				)
		.execute();

		return cursor;
	}

	@Override
	public String[] getColumnNames() {
		// Returns a new array of 21 column names on each call.
		return new String[] { "_id", "qmActive", "attendeeId", "firstName", "lastName", "sortOrder", "publish", "company", "title", "email", "phone", "bio", "website", "category", "smallImageUrl", "mediumImageUrl", "largeImageUrl", "allowEmail", "allowPhone", "allowMessage", "pinId" };
	}
	

	@Override
	public Cursor getAttendeesFilterByNameWithoutCurrentUser(String name) {
		// Looked up on every call, so the exclusion follows whichever user is signed in at that
		// moment.
		String currentAttendeeId = mQPUserManager.getUserAttendeeId();
		String filterName = escapeSqlLiteral(name);
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom("Attendees")
			.setWhereClause("qmActive", "1")
			.setWhereClause("publish", "1")
			.setWhere(String.format("%s != '%s'", "attendeeId", currentAttendeeId))
			.setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%'))", "firstName", filterName, "lastName" ,filterName, "firstName", "lastName", filterName))
			.setOrderBy(
					QPDatabaseQuery.lowerFunction("lastName"),
					QPDatabaseQuery.lowerFunction("firstName"),
					QPDatabaseQuery.lowerFunction("company")
					)
			.execute();
		
	}
	
	@Override
	public Cursor getUniversalAttendeesFilter(String name) {
		String currentAttendeeId = mQPUserManager.getUserAttendeeId();
		String filterName = escapeSqlLiteral(name);
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom("Attendees")
			.setWhereClause("qmActive", "1")
			.setWhereClause("publish", "1")
			.setWhere(String.format("%s != '%s'", "attendeeId", currentAttendeeId))
			.setWhere(String.format("(%s like '%%%s%%' or %s like '%%%s%%' or (%s||' '||%s like '%%%s%%') or %s like '%%%s%%')", "firstName", filterName, "lastName" ,filterName, "firstName", "lastName", filterName, "company", filterName))
			.setOrderBy(
					QPDatabaseQuery.lowerFunction("lastName"),
					QPDatabaseQuery.lowerFunction("firstName"),
					QPDatabaseQuery.lowerFunction("company")
					)
			.execute();

		return cursor;
	}
}
