package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.core.user.QPUserManagerInterface;
import com.dralatix.conference.languages.service.LocaleNetworkHelper;
import com.dralatix.conference.literals.dao.LiteralDAO;
import com.dralatix.conference.literals.dao.LiteralDAOImpl;
import com.dralatix.conference.messaging.QPMessagingComponent;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.update.DataUpdateNetworkHelper;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.data.dao.LastServerUpdateDAOImpl;
import com.dralatix.core.tools.download.FileDownloader;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.quickstart.localization.UIStringDAOImpl;
import com.dralatix.utility.DrawableUtility;

import dagger.ObjectGraph;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * One event of the app, as the globals configure it: its components (by name and by id, and the ordered
 * list the home screen shows), its context and locale, its UI strings, style sheet and layout, and the
 * address of the conference server its components call.
 */
public class QPQuickEvent extends QPQuickEventBase {

	/** System property that overrides the server address of the globals (e.g. http://127.0.0.1:8080). */
	public static final String SERVER_URL_PROPERTY = "dralatix.server.url";
	/** Shared preferences (and key) that override the server address of the globals. */
	public static final String SERVER_PREFERENCES = "QPServerSettings";
	public static final String SERVER_URL_KEY = "serverUrl";
	/** The path of the JSON-RPC endpoint on the server; the method name is appended. */
	public static final String RPC_PATH = "/jsonrpc/";

	private final Context mContext;
	private final QPContext mQPContext;
	private final QPLocaleManager mLocaleManager;
	private final Localer mLocaler;
	private final ObjectGraph mObjectGraph;
	private final QPComponentFactory mComponentFactory;

	private String mServerUrl = "";
	private QPStyleSheet mStyleSheet;
	private QPLayout mLayout = new QPLayout();

	private final ArrayList<QPComponent> mComponents = new ArrayList<QPComponent>();
	private final Map<String, QPComponent> mComponentsByName = new HashMap<String, QPComponent>();
	private final Map<String, QPComponent> mComponentsById = new HashMap<String, QPComponent>();
	private final Map<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer> mHomeScreenContainers =
			new HashMap<HOME_SCREEN_CONTAINER_POSITION_TYPE, QMHomeScreenContainer>();

	private QPUserManagerInterface mUserManager;
	private LiteralDAO mLiteralDAO;
	private LastServerUpdateDAO mLastServerUpdateDAO;
	private FileDownloader mFileDownloader;
	private DataUpdateNetworkHelper mDataUpdateNetworkHelper;
	private LocaleNetworkHelper mLocaleNetworkHelper;

	public QPQuickEvent(Context context, String appId, ObjectGraph objectGraph) {
		super(appId);
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mQPContext = new QPContext(appId);
		mLocaleManager = new QPLocaleManagerCore(mQPContext);
		mLocaler = new Localer(new UIStringDAOImpl(mQPContext, mLocaleManager));
		mObjectGraph = objectGraph;
		mComponentFactory = new QPComponentFactory();
		mStyleSheet = new QPStyleSheet();
		mStyleSheet.init();
	}

	public Context getContext() {
		return mContext;
	}

	public QPContext getQPContext() {
		mQPContext.setLocale(mLocaleManager.getSelectedLocale());
		return mQPContext;
	}

	public QPLocaleManager getQPEventLocaleManager() {
		return mLocaleManager;
	}

	public Localer getLocaler() {
		return mLocaler;
	}

	public ObjectGraph getObjectGraph() {
		return mObjectGraph;
	}

	public QPComponentFactory getQPComponentFactory() {
		return mComponentFactory;
	}

	// ---- components ----

	/** The configured components, in the order of the home screen. */
	public ArrayList<QPComponent> getQPComponents() {
		return mComponents;
	}

	public Map<String, QPComponent> getQPComponentsByName() {
		return mComponentsByName;
	}

	public Map<String, QPComponent> getQPComponentsById() {
		return mComponentsById;
	}

	/** Adds a configured component (shown on the home screen when it is visible and has an icon). */
	public void addQPComponent(QPComponent component) {
		mComponents.add(component);
		registerQPComponent(component);
	}

	/** Makes a component reachable by its name and id without listing it on the home screen. */
	public void registerQPComponent(QPComponent component) {
		if (!TextUtils.isEmpty(component.getName()) && !mComponentsByName.containsKey(component.getName())) {
			mComponentsByName.put(component.getName(), component);
		}
		mComponentsById.put(component.getComponentId(), component);
	}

	/** Sorts the home screen components by their layout order. */
	public void sortQPComponents() {
		Collections.sort(mComponents, new Comparator<QPComponent>() {
			@Override
			public int compare(QPComponent lhs, QPComponent rhs) {
				return lhs.getPosition() - rhs.getPosition();
			}
		});
	}

	/** The first component the home screen shows, or null. */
	public QPComponent getComponentFirstVisible() {
		for (QPComponent component : mComponents) {
			if (component.isVisible() && !TextUtils.isEmpty(component.getIcon())) {
				return component;
			}
		}
		return null;
	}

	public boolean isMessagingAvailable() {
		return mComponentsByName.containsKey(QPMessagingComponent.getComponentName());
	}

	// ---- home screen ----

	public QPStyleSheet getStyleSheet() {
		return mStyleSheet;
	}

	public void setStyleSheet(QPStyleSheet styleSheet) {
		mStyleSheet = styleSheet;
	}

	public QPLayout getLayout() {
		return mLayout;
	}

	public void setLayout(QPLayout layout) {
		mLayout = layout;
	}

	public QMHomeScreenContainer getHomeScreenContainerByPosition(HOME_SCREEN_CONTAINER_POSITION_TYPE position) {
		return mHomeScreenContainers.get(position);
	}

	public void putHomeScreenContainer(QMHomeScreenContainer container) {
		mHomeScreenContainers.put(container.getContainerPosition(), container);
	}

	/** The splash image: the configured one, else "image_splash" (an artifact of the event or a drawable). */
	public Drawable getSplash() {
		String name = TextUtils.isEmpty(getSplashName()) ? "image_splash" : getSplashName();
		try {
			return DrawableUtility.getDrawable(mContext, name, this);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The folder (with a trailing separator) of the event's downloaded images. */
	public String getArtifactsFolder() {
		File folder = new QPFileManagerCore(mContext).getFolder(getQPContext(), QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts);
		return folder.getAbsolutePath() + File.separator;
	}

	// ---- helpers of the event ----

	public QPUserManagerInterface getQPUserManager() {
		if (mUserManager == null) {
			mUserManager = new QPUserManagerCore(new QPContext(appId));
		}
		return mUserManager;
	}

	public LiteralDAO getLiteralDAO() {
		if (mLiteralDAO == null) {
			mLiteralDAO = new LiteralDAOImpl(mQPContext, mLocaleManager);
		}
		return mLiteralDAO;
	}

	public LastServerUpdateDAO getLastServerUpdateDAO() {
		if (mLastServerUpdateDAO == null) {
			mLastServerUpdateDAO = new LastServerUpdateDAOImpl(mQPContext, mLocaleManager);
		}
		return mLastServerUpdateDAO;
	}

	public FileDownloader getFileDownloader() {
		if (mFileDownloader == null) {
			mFileDownloader = new FileDownloader();
		}
		return mFileDownloader;
	}

	public DataUpdateNetworkHelper getDataUpdateNetworkHelper() {
		if (mDataUpdateNetworkHelper == null) {
			mDataUpdateNetworkHelper = new DataUpdateNetworkHelper(this);
		}
		return mDataUpdateNetworkHelper;
	}

	public LocaleNetworkHelper getLocaleNetworkHelper() {
		if (mLocaleNetworkHelper == null) {
			mLocaleNetworkHelper = new LocaleNetworkHelper(this);
		}
		return mLocaleNetworkHelper;
	}

	// ---- server ----

	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl == null ? "" : serverUrl;
	}

	/**
	 * The server address: the system property {@value #SERVER_URL_PROPERTY}, else the shared preference
	 * {@value #SERVER_URL_KEY} of {@value #SERVER_PREFERENCES}, else the address in the globals.
	 */
	public String getServerUrl() {
		String url = System.getProperty(SERVER_URL_PROPERTY);
		if (TextUtils.isEmpty(url) && mContext != null) {
			SharedPreferences preferences = mContext.getSharedPreferences(SERVER_PREFERENCES, Context.MODE_PRIVATE);
			url = preferences.getString(SERVER_URL_KEY, null);
		}
		if (TextUtils.isEmpty(url)) {
			url = mServerUrl;
		}
		while (url.endsWith("/")) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	/** The address a JSON-RPC request for the method is posted to: server + {@value #RPC_PATH} + method. */
	public String getRPCUrl(String method) {
		return getServerUrl() + RPC_PATH + method;
	}

	// ---- configuration ----

	/** Whether the file is an application XML the globals parser can read an event from. */
	public boolean parseVerification(String xmlPath) {
		return QMGlobalsXMLParser.verify(new File(xmlPath));
	}

	/**
	 * Forgets the event's cached strings and takes it out of the loaded events, so the next screen that
	 * needs it reads its configuration again.
	 */
	public void reset() {
		mLocaler.clearCache();
		QPMultiEventManagerImpl.getInstance().removeQuickEvent(appId);
	}
}
