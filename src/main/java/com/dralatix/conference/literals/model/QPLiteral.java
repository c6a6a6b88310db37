package com.dralatix.conference.literals.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A literal of the event: a configured text (a URL, an HTML page, an id) by key, with an Android-specific
 * value that wins over the general one when it is set.
 */
public class QPLiteral extends QPObject {

	public static final String TABLE_NAME = "Literals";

	public static final String Key = "key";
	public static final String Str = "str";
	public static final String AndroidStr = "androidStr";

	public QPLiteral(QPDBContext dbContext) {
		super(dbContext);
	}

	public QPLiteral(QPDBContext dbContext, Cursor cursor) {
		super(dbContext, cursor);
	}

	public QPLiteral(QPDBContext dbContext, Cursor cursor, int columnOffset) {
		super(dbContext, cursor, columnOffset);
	}

	public QPLiteral(QPDBContext dbContext, String key) {
		super(dbContext, key);
	}

	public QPLiteral(QPDBContext dbContext, long _id) {
		super(dbContext, _id);
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	protected String getObjectIdColumnName() {
		return Key;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... strings) {
		return new QPDatabaseQuery(getDbContext(), getDbName()).setSelect("*").setFrom(TABLE_NAME);
	}

	@Override
	public void insertJSONObject(JSONObject obj) {
		setWithJSONObject(obj);
		save();
	}

	@Override
	public void insertJSONArray(JSONArray arr) {
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj != null) {
				new QPLiteral(getDbContext()).insertJSONObject(obj);
			}
		}
	}

	public String getKey() {
		return getDataMapper().getString(Key);
	}

	public String getStr() {
		return getDataMapper().getString(Str);
	}

	/** The Android value of the literal, else its general value. */
	public String getAndroidStr() {
		String android = getDataMapper().getString(AndroidStr);
		return TextUtils.isEmpty(android) ? getStr() : android;
	}
}
