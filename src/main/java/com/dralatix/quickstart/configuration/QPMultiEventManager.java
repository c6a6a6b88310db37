package com.dralatix.quickstart.configuration;

import com.dralatix.core.data.dao.MySnapEventDAO;

/**
 * Keeps the app's events: the container (snap) app's own event and the event currently open.
 */
public interface QPMultiEventManager {

	/** The app id the app runs as now: the current event's, else the container's. */
	String getAppId();

	String getContainerAppId();

	QPQuickEvent getContainerQuickEvent();

	QPQuickEvent getCurrentQuickEvent();

	String getCurrentQuickEventId();

	/** The loaded event with this app id (read from the globals first if needed), or null. */
	QPQuickEvent getSnapEventByAppId(String appId);

	/** Whether the event with this app id (the current one when null) is loaded. */
	boolean isQuickEventAvailable(String appId);

	/** Whether the app is a container of several events (a snap app) rather than one event. */
	boolean isSnapAppContainerEnabled();

	/** Whether an event is open (always so when the container is disabled). */
	boolean isInSnapEvent();

	QPLocaleManager getQPEventLocaleManager(String appId);

	/** The events the user has added to the container. */
	MySnapEventDAO getMySnapEventDAO();
}
