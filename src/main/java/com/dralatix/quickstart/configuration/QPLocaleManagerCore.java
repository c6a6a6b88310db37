/*
 * Stores the chosen and the previous locale of one event in the "QPLocaleManager" shared
 * preferences. Each key carries the event's app id as a suffix, so events keep separate values.
 * When no locale has been chosen, the event's default from the globals is used. Display names come
 * from the loaded event's own locale list, or else from java.util.Locale.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QPContext;

import java.util.Locale;
import java.util.Map;

/**
 * Keeps the locale chosen for an event in the app's shared preferences ("QPLocaleManager", by app id).
 * Until one is chosen, the event's default locale from the globals is used.
 */
public class QPLocaleManagerCore implements QPLocaleManager {

	private static final String PREFERENCES_NAME = "QPLocaleManager";
	/**
	 * Key prefixes. The app id is appended, e.g. "selectedLocale_" plus an id "conf1" gives
	 * "selectedLocale_conf1".
	 */
	private static final String KEY_SELECTED = "selectedLocale_";
	private static final String KEY_PREVIOUS = "previouslySelectedLocale_";

	private final QPContext qpContext;

	public QPLocaleManagerCore(QPContext qpContext) {
		this.qpContext = qpContext;
	}

	/**
	 * A stored empty string counts as unset, so the globals' default is returned, which is "en"
	 * when the globals name none.
	 */
	@Override
	public String getSelectedLocale() {
		String locale = getString(KEY_SELECTED);
		if (TextUtils.isEmpty(locale)) {
			locale = QPMultiEventManagerImpl.getInstance().getDefaultLocale(getAppId());
		}
		return locale;
	}

	@Override
	public void setSelectedLocale(String locale) {
		putString(KEY_SELECTED, locale);
	}

	@Override
	public String getPreviouslySelectedLocale() {
		return getString(KEY_PREVIOUS);
	}

	@Override
	public void setPreviouslySelectedLocale(String locale) {
		putString(KEY_PREVIOUS, locale);
	}

	/**
	 * The event's locales map is searched in reverse, from code to the key returned as the name.
	 * When no loaded event lists the code, "pt_BR" or "pt-BR" splits into Locale("pt", "BR") and
	 * is named in that locale's own language.
	 */
	@Override
	public String getLocaleName(String locale) {
		if (TextUtils.isEmpty(locale)) {
			return "";
		}
		// Uses only an already loaded event and never triggers a parse of the globals.
		QPQuickEvent event = QPMultiEventManagerImpl.getInstance().getLoadedQuickEvent(getAppId());
		if (event != null) {
			for (Map.Entry<String, String> entry : event.getLocales().entrySet()) {
				if (locale.equals(entry.getValue())) {
					return entry.getKey();
				}
			}
		}
		String[] parts = locale.split("[_-]");
		Locale javaLocale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
		return javaLocale.getDisplayName(javaLocale);
	}

	private String getAppId() {
		// A missing context or app id yields "", so the key falls back to the bare prefix shared
		// by all such callers.
		return qpContext == null || qpContext.getAppId() == null ? "" : qpContext.getAppId();
	}

	private SharedPreferences getPreferences() {
		Context context = QMApplication.context;
		// Returns null before the application context exists. Reads then return null and writes
		// are dropped.
		return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	private String getString(String key) {
		SharedPreferences preferences = getPreferences();
		return preferences == null ? null : preferences.getString(key + getAppId(), null);
	}

	private void putString(String key, String value) {
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			// commit writes synchronously. Passing a null value removes the key, so a later read
			// falls back to the default.
			preferences.edit().putString(key + getAppId(), value).commit();
		}
	}
}
