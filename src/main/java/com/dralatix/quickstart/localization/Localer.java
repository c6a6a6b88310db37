package com.dralatix.quickstart.localization;

import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives the event's UI strings in its selected locale: the value the ConferenceDB table UiStrings holds for
 * a key, else the default string (the app's own R.string text). Values found are kept in memory, by
 * locale, until {@link #clearCache()}.
 */
public class Localer {

	private static final String TAG = Localer.class.getSimpleName();

	private final UIStringDAO uiStringDAO;
	private final Map<String, String> cache = new HashMap<String, String>();

	public Localer(UIStringDAO uiStringDAO) {
		this.uiStringDAO = uiStringDAO;
	}

	public String getString(L key, String defaultString) {
		return getString(key.toString(), defaultString);
	}

	public String getString(L key, String defaultString, String... replacements) {
		return getString(key.toString(), defaultString, replacements);
	}

	public String getString(String key, String defaultString) {
		if (TextUtils.isEmpty(key)) {
			return defaultString;
		}
		String value = lookUp(key);
		return TextUtils.isEmpty(value) ? defaultString : value;
	}

	public String getString(String key, String defaultString, String... replacements) {
		String value = getString(key, defaultString);
		if (value != null && replacements != null && replacements.length > 0) {
			value = L.format(value, replacements);
		}
		return value;
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private String lookUp(String key) {
		// the values are kept by locale: a language change brings the event's data in the new one
		String cacheKey = uiStringDAO == null || uiStringDAO.getDbContext() == null ? key
				: uiStringDAO.getDbContext().getLocale() + "/" + key;
		synchronized (cache) {
			if (cache.containsKey(cacheKey)) {
				return cache.get(cacheKey);
			}
		}
		String value = null;
		if (uiStringDAO != null) {
			try {
				value = uiStringDAO.getValue(key);
			} catch (RuntimeException e) {
				// no database or no UiStrings table yet: the default string is used
				Log.d(TAG, "No UI string for " + key + ": " + e.getMessage());
				return null;
			}
		}
		synchronized (cache) {
			cache.put(cacheKey, value);
		}
		return value;
	}
}
