/*
 * Data access for the UiStrings table of localized interface strings. The init overloads wrap the
 * database context into QPUiString objects from nothing, a cursor, a cursor and index, a string id
 * or a row id. getValue looks a value up by key, while the listing and list conversion methods
 * return null.
 */
package com.dralatix.quickstart.localization;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

public class UIStringDAOImpl extends UIStringDAO {

	public static final String Key = "key";
	public static final String Value = "value";

	public static final String TABLE_NAME = "UiStrings";

	public UIStringDAOImpl(QPContext qpContext, QPLocaleAccessor accessor) {
		super(qpContext, accessor);
	}

  @Override
	public QPUiString init() {
		return new QPUiString(getDbContext());
	}

  @Override
	public QPUiString init(Cursor cursor) {
		return new QPUiString(getDbContext(), cursor);
	}

  @Override
  public QPUiString init(Cursor cursor, int i) {
    return new QPUiString(getDbContext(), cursor, i);
  }

	@Override
	public QPUiString init(String id) {
		return new QPUiString(getDbContext(), id);
	}

	@Override
	public QPUiString init(long _id) {
		return new QPUiString(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return null;
	}

    @Override
    public ArrayList<QPUiString> convertToList(Cursor uistrings) {
        return null;
    }

    @Override
	public String getValue(String key) {
		Cursor uiStringsCursor = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.setFrom(TABLE_NAME)
		.setWhereLowerClause(Key, key)
		.execute();
		String value = "";
		if(uiStringsCursor != null) {
			if(uiStringsCursor.moveToFirst()) {
				value = uiStringsCursor.getString(uiStringsCursor.getColumnIndex(Value));
			}
		}
		if(uiStringsCursor != null) {
			uiStringsCursor.close();
		}
		return value;
	}
}
