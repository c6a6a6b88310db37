/*
 * Maps one row of the UI strings table of the event's ConferenceDB onto the QPObject base class.
 * It supplies that table, the database name and the key column as the id column, and loads rows
 * from JSON one object at a time, saving each one.
 */
package com.dralatix.quickstart.localization;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One UI string of the event: a key and its text in the event's locale.
 */
public class QPUiString extends QPObject {

	/**
	 * The names come from UIStringDAOImpl, so this object and the DAO work on the same table and
	 * columns.
	 */
	public static final String TABLE_NAME = UIStringDAOImpl.TABLE_NAME;
	public static final String Key = UIStringDAOImpl.Key;
	public static final String Value = UIStringDAOImpl.Value;

	public QPUiString(QPDBContext dbContext) {
		super(dbContext);
	}

	public QPUiString(QPDBContext dbContext, Cursor cursor) {
		super(dbContext, cursor);
	}

	public QPUiString(QPDBContext dbContext, Cursor cursor, int columnOffset) {
		super(dbContext, cursor, columnOffset);
	}

	public QPUiString(QPDBContext dbContext, String key) {
		super(dbContext, key);
	}

	public QPUiString(QPDBContext dbContext, long _id) {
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
		// The key column, not a numeric column, serves as the object id column of these rows.
		return Key;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... strings) {
		// Any arguments are ignored: the query selects every column of every row of the table.
		return new QPDatabaseQuery(getDbContext(), getDbName()).setSelect("*").setFrom(TABLE_NAME);
	}

	@Override
	public void insertJSONObject(JSONObject obj) {
		setWithJSONObject(obj);
		save();
	}

	@Override
	public void insertJSONArray(JSONArray arr) {
		// Each element gets its own new QPUiString built on the same database context; an element
		// that is not a JSON object makes optJSONObject return null and is skipped.
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = arr.optJSONObject(i);
			if (obj != null) {
				QPUiString uiString = new QPUiString(getDbContext());
				uiString.insertJSONObject(obj);
			}
		}
	}

	public String getKey() {
		return getDataMapper().getString(Key);
	}

	public String getValue() {
		return getDataMapper().getString(Value);
	}
}
