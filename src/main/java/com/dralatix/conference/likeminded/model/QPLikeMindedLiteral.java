/*
 * Persists like-minded settings as key and value rows of LikeMindedLiterals in ConferenceDB,
 * filled from server JSON and saved row by row.
 */
package com.dralatix.conference.likeminded.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A setting of the like-minded feature, a value under a key (e.g. likeMindedSurveySession).
 */
public class QPLikeMindedLiteral extends QPObject {

	public static final String Key = "key";
	public static final String Value = "value";

	public static final String TABLE_NAME = "LikeMindedLiterals";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * The key serves as the object id, so building a literal from a key string and saving one both
	 * address the row by its key.
	 */
	@Override
	protected String getObjectIdColumnName() {
		return Key;
	}

	public QPLikeMindedLiteral(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPLikeMindedLiteral(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPLikeMindedLiteral(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPLikeMindedLiteral(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPLikeMindedLiteral(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPLikeMindedLiteral(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME);
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Entries that are not JSON objects are skipped. Each object gets a fresh instance, so one
		// row's fields never carry over to the next.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPLikeMindedLiteral(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Copies the JSON fields in and saves at once.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getKey() {
		return getDataMapper().getString(Key);
	}

	public String getValue() {
		return getDataMapper().getString(Value);
	}
}
