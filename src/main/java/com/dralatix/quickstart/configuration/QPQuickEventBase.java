package com.dralatix.quickstart.configuration;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The configured properties of an event (a "quick event"), as its XML in the globals gives them.
 */
public abstract class QPQuickEventBase {

	/** The size of a page of icons on the home screen of a phone and of a tablet. */
	public static final int HOME_NUMBER_OF_COLUMNS = 3;
	public static final int HOME_NUMBER_OF_ROWS = 4;
	public static final int HOME_TABLET_NUMBER_OF_COLUMNS = 4;
	public static final int HOME_TABLET_NUMBER_OF_ROWS = 4;

	/** The kinds of container (snap) app. */
	public enum SNAPAPP_TYPE {
		SnapApp_Basic, SnapApp_Advanced
	}

	protected final String appId;
	private String appShortName = "";
	private String appType = SNAPAPP_TYPE.SnapApp_Basic.toString();
	private String eventDate = "";
	private String eventLocation = "";
	private String timezone = "";
	private String singleEventAppId;
	private String defaultLocale = "en";
	private String splash;
	private boolean globalLogin = false;
	private boolean localeEnabled = false;
	private boolean settingsEnabled = false;
	private boolean bannerAdEnabled = false;
	private LinkedHashMap<String, String> locales = new LinkedHashMap<String, String>();
	private Map<String, String> classMappings = new HashMap<String, String>();

	protected QPQuickEventBase(String appId) {
		this.appId = appId;
	}

	/** The SNAPAPP_TYPE name of an app type as the XML writes it, SnapApp_Basic when unknown. */
	public static String getSnapAppTypeByString(String appType) {
		if (!TextUtils.isEmpty(appType)) {
			for (SNAPAPP_TYPE type : SNAPAPP_TYPE.values()) {
				if (type.toString().equalsIgnoreCase(appType) || type.toString().equalsIgnoreCase("SnapApp_" + appType)) {
					return type.toString();
				}
			}
		}
		return SNAPAPP_TYPE.SnapApp_Basic.toString();
	}

	public String getAppId() {
		return appId;
	}

	public String getAppShortName() {
		return appShortName;
	}

	public void setAppShortName(String appShortName) {
		this.appShortName = appShortName;
	}

	public String getAppType() {
		return appType;
	}

	public void setAppType(String appType) {
		this.appType = appType;
	}

	public String getEventDate() {
		return eventDate;
	}

	public void setEventDate(String eventDate) {
		this.eventDate = eventDate;
	}

	public String getEventLocation() {
		return eventLocation;
	}

	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String timezone) {
		this.timezone = timezone;
	}

	/** The app id of the one event a single-event container opens. */
	public String getSingleEventAppId() {
		return TextUtils.isEmpty(singleEventAppId) ? appId : singleEventAppId;
	}

	public void setSingleEventAppId(String singleEventAppId) {
		this.singleEventAppId = singleEventAppId;
	}

	public String getDefaultLocale() {
		return defaultLocale;
	}

	public void setDefaultLocale(String defaultLocale) {
		if (!TextUtils.isEmpty(defaultLocale)) {
			this.defaultLocale = defaultLocale;
		}
	}

	public String getSplashName() {
		return splash;
	}

	public void setSplashName(String splash) {
		this.splash = splash;
	}

	public boolean isGlobalLogin() {
		return globalLogin;
	}

	public void setGlobalLogin(boolean globalLogin) {
		this.globalLogin = globalLogin;
	}

	public boolean isLocaleEnabled() {
		return localeEnabled;
	}

	public void setLocaleEnabled(boolean localeEnabled) {
		this.localeEnabled = localeEnabled;
	}

	public boolean isSettingsEnabled() {
		return settingsEnabled;
	}

	public void setSettingsEnabled(boolean settingsEnabled) {
		this.settingsEnabled = settingsEnabled;
	}

	public boolean isBannerAdEnabled() {
		return bannerAdEnabled;
	}

	public void setBannerAdEnabled(boolean bannerAdEnabled) {
		this.bannerAdEnabled = bannerAdEnabled;
	}

	/** The event's locales: display name -> locale code, in the configured order. */
	public LinkedHashMap<String, String> getLocales() {
		return locales;
	}

	public void setLocales(LinkedHashMap<String, String> locales) {
		this.locales = locales;
	}

	/**
	 * The locale the snap app shows the event in: the system's language when the event has it, else the
	 * event's default locale.
	 */
	public String getSnapAppAvailableLocale() {
		String system = java.util.Locale.getDefault().getLanguage();
		if (locales.containsValue(system)) {
			return system;
		}
		return defaultLocale;
	}

	/** Data type name -> class name of the optional data sets the event has (e.g. "Attendee Groups"). */
	public Map<String, String> getClassMappings() {
		return classMappings;
	}

	public void setClassMappings(Map<String, String> classMappings) {
		this.classMappings = classMappings;
	}
}
