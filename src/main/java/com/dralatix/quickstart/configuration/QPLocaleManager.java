package com.dralatix.quickstart.configuration;

/**
 * Keeps the locale chosen for an event (and the one chosen before it).
 */
public interface QPLocaleManager extends QPLocaleAccessor {

	void setSelectedLocale(String locale);

	String getPreviouslySelectedLocale();

	void setPreviouslySelectedLocale(String locale);

	/** The display name of a locale code, e.g. "en" -> "English". */
	String getLocaleName(String locale);
}
