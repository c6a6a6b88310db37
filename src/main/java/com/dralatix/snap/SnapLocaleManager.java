package com.dralatix.snap;

import android.text.TextUtils;

import com.dralatix.conference.languages.data.QPLocale;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Chooses among the locales an event comes in ("en,fr": comma separated codes, with display names alike).
 */
public class SnapLocaleManager {

	private static SnapLocaleManager sInstance;

	public static synchronized SnapLocaleManager getInstance() {
		if (sInstance == null) {
			sInstance = new SnapLocaleManager();
		}
		return sInstance;
	}

	protected SnapLocaleManager() {
	}

	/**
	 * The locale of the event matching the wanted one (the same code, else the same language), or, when
	 * fallBackToFirst, the event's first locale; null when the event names none.
	 */
	public String getSnapEventAvailableLocale(boolean fallBackToFirst, String eventLocales, String wantedLocale) {
		String[] codes = split(eventLocales);
		if (codes.length == 0) {
			return null;
		}
		if (!TextUtils.isEmpty(wantedLocale)) {
			for (String code : codes) {
				if (code.equalsIgnoreCase(wantedLocale)) {
					return code;
				}
			}
			String language = wantedLocale.split("[_-]")[0];
			for (String code : codes) {
				if (code.split("[_-]")[0].equalsIgnoreCase(language)) {
					return code;
				}
			}
		}
		return fallBackToFirst ? codes[0] : null;
	}

	/** The event's locales with their names (the names given, else the locale's own display name). */
	public ArrayList<QPLocale> getAvailableLanguages(String eventLocales, String languageNames) {
		ArrayList<QPLocale> result = new ArrayList<QPLocale>();
		String[] codes = split(eventLocales);
		String[] names = split(languageNames);
		for (int i = 0; i < codes.length; i++) {
			String name;
			if (names.length == codes.length && !names[i].equals(codes[i])) {
				name = names[i];
			} else {
				String[] parts = codes[i].split("[_-]");
				Locale locale = parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
				name = locale.getDisplayName(locale);
			}
			result.add(new QPLocale(codes[i], name));
		}
		return result;
	}

	private static String[] split(String values) {
		if (TextUtils.isEmpty(values)) {
			return new String[0];
		}
		ArrayList<String> list = new ArrayList<String>();
		for (String value : values.split(",")) {
			if (!TextUtils.isEmpty(value.trim())) {
				list.add(value.trim());
			}
		}
		return list.toArray(new String[list.size()]);
	}
}
