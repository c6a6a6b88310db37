package com.dralatix.conference.languages.data;

import java.util.Locale;

/**
 * A locale an event is available in: its code (e.g. "en") and its display name (e.g. "English").
 */
public class QPLocale {

	private String locale;
	private String name;

	public QPLocale(String locale, String name) {
		this.locale = locale;
		this.name = name;
	}

	/** The language of the device, e.g. "en". */
	public static String getSystemLocale() {
		return Locale.getDefault().getLanguage();
	}

	public String getLocale() {
		return locale;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
