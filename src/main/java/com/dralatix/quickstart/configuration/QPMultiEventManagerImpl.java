package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.MySnapEventDAOImpl;
import com.dralatix.utility.QPSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtilityCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's QPMultiEventManager (one per process): the events read from the globals by app id, the
 * container's app id and whether the container is enabled, and the current event (kept in the shared
 * preferences "QPMultiEventManager").
 */
public class QPMultiEventManagerImpl implements QPMultiEventManager {

	private static final String PREFERENCES_NAME = "QPMultiEventManager";
	private static final String KEY_CURRENT_EVENT = "currentQuickEventId";
	private static final String DEFAULT_LOCALE = "en";

	private static QPMultiEventManagerImpl sInstance;

	private final Map<String, QPQuickEvent> mQuickEvents = new HashMap<String, QPQuickEvent>();
	private final Map<String, String> mDefaultLocales = new HashMap<String, String>();
	private String mContainerAppId;
	private String mDefaultAppId;
	private boolean mContainerEnabled = false;
	private boolean mGeneralPropertiesLoaded = false;
	private String mCurrentQuickEventId;
	private boolean mLoading = false;

	public static synchronized QPMultiEventManagerImpl getInstance() {
		if (sInstance == null) {
			sInstance = new QPMultiEventManagerImpl();
		}
		return sInstance;
	}

	protected QPMultiEventManagerImpl() {
	}

	// ---- general properties (set by QMGlobalsXMLParser) ----

	public synchronized void setGeneralProperties(String containerAppId, boolean containerEnabled, String defaultAppId,
			Map<String, String> defaultLocales) {
		mContainerAppId = containerAppId;
		mContainerEnabled = containerEnabled;
		mDefaultAppId = TextUtils.isEmpty(defaultAppId) ? containerAppId : defaultAppId;
		mDefaultLocales.putAll(defaultLocales);
		mGeneralPropertiesLoaded = true;
	}

	/** Reads the general part of the globals once, when nothing has read it yet. */
	private void ensureGeneralProperties() {
		if (!mGeneralPropertiesLoaded && QMApplication.context != null) {
			new QMGlobalsXMLParser(QMApplication.context, new QPContext(null)).initGeneralProperties(QMApplication.context);
		}
	}

	/** The default locale of the event in the globals, "en" when the globals name none. */
	public String getDefaultLocale(String appId) {
		ensureGeneralProperties();
		String locale = appId == null ? null : mDefaultLocales.get(appId);
		return TextUtils.isEmpty(locale) ? DEFAULT_LOCALE : locale;
	}

	/** Whether the globals configure an event with this app id. */
	public boolean isConfiguredAppId(String appId) {
		ensureGeneralProperties();
		return appId != null && (mDefaultLocales.containsKey(appId) || appId.equals(mContainerAppId));
	}

	// ---- events ----

	public synchronized void putQuickEvent(QPQuickEvent quickEvent) {
		mQuickEvents.put(quickEvent.getAppId(), quickEvent);
	}

	public synchronized void removeQuickEvent(String appId) {
		mQuickEvents.remove(appId);
	}

	/** The event with this app id if it is loaded, without reading the globals. */
	public synchronized QPQuickEvent getLoadedQuickEvent(String appId) {
		return appId == null ? null : mQuickEvents.get(appId);
	}

	@Override
	public QPQuickEvent getSnapEventByAppId(String appId) {
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		QPQuickEvent event = getLoadedQuickEvent(appId);
		if (event == null && !mLoading && QMApplication.context != null && isConfiguredAppId(appId)) {
			mLoading = true;
			try {
				new QMGlobalsXMLParser(QMApplication.context, new QPContext(appId)).start(QMApplication.context);
			} finally {
				mLoading = false;
			}
			event = getLoadedQuickEvent(appId);
		}
		return event;
	}

	@Override
	public boolean isQuickEventAvailable(String appId) {
		String id = TextUtils.isEmpty(appId) ? getCurrentQuickEventId() : appId;
		return getLoadedQuickEvent(id) != null;
	}

	@Override
	public String getContainerAppId() {
		ensureGeneralProperties();
		return mContainerAppId;
	}

	@Override
	public QPQuickEvent getContainerQuickEvent() {
		return getSnapEventByAppId(getContainerAppId());
	}

	@Override
	public boolean isSnapAppContainerEnabled() {
		ensureGeneralProperties();
		return mContainerEnabled;
	}

	@Override
	public String getCurrentQuickEventId() {
		if (mCurrentQuickEventId == null) {
			SharedPreferences preferences = getPreferences();
			if (preferences != null) {
				mCurrentQuickEventId = preferences.getString(KEY_CURRENT_EVENT, null);
			}
			if (TextUtils.isEmpty(mCurrentQuickEventId)) {
				ensureGeneralProperties();
				// without a container the app opens its one event straight away
				mCurrentQuickEventId = mContainerEnabled ? null : mDefaultAppId;
			}
		}
		return mCurrentQuickEventId;
	}

	public void setCurrentQuickEventId(String appId) {
		mCurrentQuickEventId = appId;
		SharedPreferences preferences = getPreferences();
		if (preferences != null) {
			preferences.edit().putString(KEY_CURRENT_EVENT, appId).commit();
		}
	}

	/** Leaves the current event (back to the container); without a container its one event stays current. */
	public void resetCurrentSnapEvent() {
		setCurrentQuickEventId(null);
		mCurrentQuickEventId = null;
	}

	@Override
	public QPQuickEvent getCurrentQuickEvent() {
		return getSnapEventByAppId(getCurrentQuickEventId());
	}

	@Override
	public String getAppId() {
		String current = getCurrentQuickEventId();
		return TextUtils.isEmpty(current) ? getContainerAppId() : current;
	}

	@Override
	public boolean isInSnapEvent() {
		String current = getCurrentQuickEventId();
		if (TextUtils.isEmpty(current)) {
			return false;
		}
		return !isSnapAppContainerEnabled() || !current.equals(getContainerAppId());
	}

	@Override
	public QPLocaleManager getQPEventLocaleManager(String appId) {
		QPQuickEvent event = getLoadedQuickEvent(appId);
		if (event != null) {
			return event.getQPEventLocaleManager();
		}
		return new QPLocaleManagerCore(new QPContext(appId));
	}

	/** The selected locale of the container. */
	public String getSelectedLocale() {
		return getQPEventLocaleManager(getContainerAppId()).getSelectedLocale();
	}

	@Override
	public MySnapEventDAO getMySnapEventDAO() {
		String containerAppId = getContainerAppId();
		return new MySnapEventDAOImpl(new QPContext(containerAppId), getQPEventLocaleManager(containerAppId));
	}

	public QPSharedPreferenceUtility getQPSharedPreferenceUtility() {
		return new QPSharedPreferenceUtilityCore(QMApplication.context);
	}

	private SharedPreferences getPreferences() {
		Context context = QMApplication.context;
		return context == null ? null : context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
