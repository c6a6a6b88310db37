package com.dralatix.quickstart.localization;

import android.database.Cursor;

import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

import java.util.ArrayList;

/**
 * Reads the event's UI strings (table UiStrings: key, value) in the selected locale.
 */
public abstract class UIStringDAO extends QPBaseDAO<QPUiString> {

	public UIStringDAO(QPContext qpContext, QPLocaleAccessor accessor) {
		super(qpContext, accessor);
	}

	public abstract ArrayList<QPUiString> convertToList(Cursor uistrings);

	/** The value of the UI string with this key (matched case-insensitively), or "" when there is none. */
	public abstract String getValue(String key);
}
