/*
 * Reads and builds exchange records in UserInfoDB, where attendeeId is the owner of the exchange
 * and attendeeObjectId the attendee it was made with. The pair lookup answers whether two
 * attendees are linked, for example to decide whether contact details may be shown, and the
 * contacts query reaches into ConferenceDB's Attendees to list the people themselves.
 */
package com.dralatix.conference.contactexchange.dao;

import android.database.Cursor;

import com.dralatix.conference.contactexchange.model.QPMyContactExchange;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The contacts the user has exchanged (UserInfoDB MyContactExchanges) and the attendees they point at.
 */
public class MyContactExchangeDAO extends QPBaseDAO<QPMyContactExchange> {

	public MyContactExchangeDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPMyContactExchange init() {
		return new QPMyContactExchange(getDbContext());
	}

	@Override
	public QPMyContactExchange init(Cursor cursor) {
		return new QPMyContactExchange(getDbContext(), cursor);
	}

	@Override
	public QPMyContactExchange init(Cursor cursor, int offset) {
		return new QPMyContactExchange(getDbContext(), cursor, offset);
	}

	@Override
	public QPMyContactExchange init(String objectId) {
		return new QPMyContactExchange(getDbContext(), objectId);
	}

	@Override
	public QPMyContactExchange init(long _id) {
		return new QPMyContactExchange(getDbContext(), _id);
	}

	/**
	 * The exchange between the user (attendeeId) and the other attendee (attendeeObjectId); it does not exist
	 * when they have not exchanged contacts.
	 */
	public QPMyContactExchange init(String attendeeObjectId, String attendeeId) {
		// All three conditions must hold, so only an active row of this exact owner and other
		// attendee matches.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMyContactExchange.TABLE_NAME)
			.setWhereClause(QPMyContactExchange.AttendeeObjectId, attendeeObjectId)
			.setWhereClause(QPMyContactExchange.AttendeeId, attendeeId)
			.setWhereClause(QPMyContactExchange.QmActive, "1")
			.execute();
		// The model is built from the cursor, which this method then closes; callers receive only
		// the model.
		QPMyContactExchange exchange = init(cursor);
		cursor.close();
		return exchange;
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("*")
			.setFrom(QPMyContactExchange.TABLE_NAME)
			.setWhereClause(QPMyContactExchange.QmActive, "1")
			.execute();
	}

	/**
	 * The attendees the given attendee has exchanged contacts with (rows of Attendees), by name.
	 */
	public Cursor getMyContactExchangeContacts(String attendeeId) {
		// Runs against ConferenceDB, but the subquery reads UserInfoDB.MyContactExchanges, so both
		// databases must be reachable from one connection. The id is escaped before it goes
		// between quotes, and sorting on lowercased last and then first name puts "adams" before
		// "Baker".
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Attendees.*")
			.addDistinct()
			.setFrom("Attendees")
			.setWhere(String.format("Attendees.attendeeId IN (SELECT attendeeObjectId FROM UserInfoDB.%s WHERE attendeeId = '%s' AND qmActive = 1)",
					QPMyContactExchange.TABLE_NAME, QPDatabaseQuery.escape(attendeeId)))
			.setWhereClause("Attendees.qmActive", "1")
			.setOrderBy(QPDatabaseQuery.lowerFunction("Attendees.lastName"), QPDatabaseQuery.lowerFunction("Attendees.firstName"))
			.execute();
	}

	/**
	 * True when the given attendee has exchanged contacts with anyone.
	 */
	public boolean hasExchangedContacts(String attendeeId) {
		// Only _id is selected because only the row count matters; the cursor is closed before
		// returning.
		Cursor cursor = new QPDatabaseQuery(getDbContext(), "UserInfoDB")
			.setSelect("_id")
			.setFrom(QPMyContactExchange.TABLE_NAME)
			.setWhereClause(QPMyContactExchange.AttendeeId, attendeeId)
			.setWhereClause(QPMyContactExchange.QmActive, "1")
			.execute();
		boolean hasContacts = cursor.getCount() > 0;
		cursor.close();
		return hasContacts;
	}
}
