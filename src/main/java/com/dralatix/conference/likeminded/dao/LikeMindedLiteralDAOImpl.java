/*
 * Reads like-minded settings from the LikeMindedLiterals table in ConferenceDB. Each literal is
 * addressed by its key, because the model uses the key column as its object id.
 */
package com.dralatix.conference.likeminded.dao;

import android.database.Cursor;

import com.dralatix.conference.likeminded.model.QPLikeMindedLiteral;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class LikeMindedLiteralDAOImpl extends LikeMindedLiteralDAO {

	public LikeMindedLiteralDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPLikeMindedLiteral init() {
		return new QPLikeMindedLiteral(getDbContext());
	}

	@Override
	public QPLikeMindedLiteral init(Cursor cursor) {
		return new QPLikeMindedLiteral(getDbContext(), cursor);
	}

	@Override
	public QPLikeMindedLiteral init(Cursor cursor, int offset) {
		return new QPLikeMindedLiteral(getDbContext(), cursor, offset);
	}

	@Override
	public QPLikeMindedLiteral init(String objectId) {
		return new QPLikeMindedLiteral(getDbContext(), objectId);
	}

	@Override
	public QPLikeMindedLiteral init(long _id) {
		return new QPLikeMindedLiteral(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPLikeMindedLiteral.TABLE_NAME)
			.setOrderBy(QPLikeMindedLiteral.Key)
			.execute();
	}

	@Override
	public QPLikeMindedLiteral getLiteralByKey(String key) {
		// Builds the literal through init(String), whose object id is the key.
		return init(key);
	}

	@Override
	public String getLiteralStringByKey(String key) {
		QPLikeMindedLiteral literal = getLiteralByKey(key);
		String value = literal.getValue();
		// The literal is invalidated once its value is read, since only the string leaves this
		// method; a missing value becomes an empty string.
		literal.invalidate();
		return value == null ? "" : value;
	}
}
