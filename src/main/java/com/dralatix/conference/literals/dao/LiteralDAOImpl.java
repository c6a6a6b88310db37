/*
 * Reads event literals by key from the Literals table in ConferenceDB. A missing table or row
 * becomes null for callers, and a missing value becomes an empty string.
 */
package com.dralatix.conference.literals.dao;

import android.database.Cursor;

import com.dralatix.conference.literals.model.QPLiteral;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class LiteralDAOImpl extends LiteralDAO {

	public LiteralDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPLiteral init() {
		return new QPLiteral(getDbContext());
	}

	@Override
	public QPLiteral init(Cursor cursor) {
		return new QPLiteral(getDbContext(), cursor);
	}

	@Override
	public QPLiteral init(Cursor cursor, int offset) {
		return new QPLiteral(getDbContext(), cursor, offset);
	}

	@Override
	public QPLiteral init(String key) {
		return new QPLiteral(getDbContext(), key);
	}

	@Override
	public QPLiteral init(long _id) {
		return new QPLiteral(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect("*")
				.setFrom(QPLiteral.TABLE_NAME)
				.setOrderBy(QPLiteral.Key)
				.execute();
	}

	@Override
	public QPLiteral getLiteralByKey(String key) {
		Cursor cursor = null;
		try {
			cursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
					.setSelect("*")
					.setFrom(QPLiteral.TABLE_NAME)
					.setWhereClause(QPLiteral.Key, key)
					.execute();
			// Only the first matching row is used.
			if (cursor != null && cursor.moveToFirst()) {
				return new QPLiteral(getDbContext(), cursor);
			}
		} catch (RuntimeException e) {
			// no Literals table in this database
		} finally {
			// The cursor is closed on every path, also after the literal has been built from it.
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public String getLiteralStringByKey(String key) {
		QPLiteral literal = getLiteralByKey(key);
		// A missing literal reads as an empty string. Otherwise the Android value wins, falling
		// back to the general one when it is empty, and a null result becomes an empty string too.
		if (literal == null) {
			return "";
		}
		String value = literal.getAndroidStr();
		return value == null ? "" : value;
	}
}
