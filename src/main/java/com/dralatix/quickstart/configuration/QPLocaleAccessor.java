package com.dralatix.quickstart.configuration;

/**
 * Gives the locale an event's content is read in.
 */
public interface QPLocaleAccessor {

	String getSelectedLocale();
}
