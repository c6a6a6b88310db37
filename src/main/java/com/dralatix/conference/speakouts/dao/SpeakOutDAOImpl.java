/*
 * Queries the SpeakOuts table of UserInfoDB and builds QPSpeakOut objects through the init
 * overloads. It has a base query for active rows, one for general posts with the newest first, and
 * a count check.
 */
package com.dralatix.conference.speakouts.dao;

import android.database.Cursor;

import com.dralatix.conference.speakouts.model.QPSpeakOut;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class SpeakOutDAOImpl extends QPSpeakOutDAO {

	public SpeakOutDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPSpeakOut init() {
		return new QPSpeakOut(getDbContext());
	}

	@Override
	public QPSpeakOut init(Cursor cursor) {
		return new QPSpeakOut(getDbContext(), cursor);
	}

	@Override
	public QPSpeakOut init(Cursor cursor, int offset) {
		return new QPSpeakOut(getDbContext(), cursor, offset);
	}

	@Override
	public QPSpeakOut init(String objectId) {
		return new QPSpeakOut(getDbContext(), objectId);
	}

	@Override
	public QPSpeakOut init(long _id) {
		return new QPSpeakOut(getDbContext(), _id);
	}

	private QPDatabaseQuery getActiveQuery() {
		// ifnull makes a missing qmActive count as active, unlike the strict match on 1 used for
		// speakers and sponsors.
		return new QPDatabaseQuery(getDbContext(), QPSpeakOut.DB_NAME)
			.setSelect("*")
			.setFrom(QPSpeakOut.TABLE_NAME)
			.setWhere("ifnull(" + QPSpeakOut.QmActive + ", 1) = 1");
	}

	private QPDatabaseQuery getGeneralQuery() {
		// ifnull maps null to '', so rows with no objectId and rows with an empty one both count
		// as general. sentTime is text, and the cast makes the order numeric: "1000" comes before
		// "999", where text order would put "999" first.
		return getActiveQuery()
			.setWhere("ifnull(" + QPSpeakOut.ObjectId + ", '') = ''")
			.setOrderBy("CAST(" + QPSpeakOut.SentTime + " AS INTEGER) DESC");
	}

	@Override
	public Cursor getListingData() {
		return getGeneralQuery().execute();
	}

	@Override
	public boolean hasSpeakOuts() {
		Cursor cursor = getActiveQuery().setSelect("count(*)").execute();
		// moveToFirst is false on an empty cursor, so the short-circuit skips getInt and the
		// answer is false.
		boolean hasSpeakOuts = cursor.moveToFirst() && cursor.getInt(0) > 0;
		cursor.close();
		return hasSpeakOuts;
	}

	@Override
	public Cursor getAllGeneralSpeakOutsWithLimit(int limit) {
		return getGeneralQuery().setLimit(limit).execute();
	}
}
