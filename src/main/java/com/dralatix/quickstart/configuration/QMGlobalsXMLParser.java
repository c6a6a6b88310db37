/*
 * Builds the in-memory configuration of the app's events from the bundled globals XML and stores
 * it in the manager returned by QPMultiEventManagerImpl.getInstance(). start() first applies the
 * general section, then picks the events to read. It looks up each event in a downloaded
 * application XML before the globals, and turns it into a QPQuickEvent with its locales, style
 * sheet, class mappings, layout, home screen containers and component tree. Each event is put in
 * the manager before its components are made, missing Home and Container components are added, and
 * top-level components get onPostSetup once all of them exist.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dralatix.application.QMApplication;
import com.dralatix.core.QPContext;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_POSITION_TYPE;
import com.dralatix.quickstart.configuration.QMHomeScreenContainer.HOME_SCREEN_CONTAINER_TYPE;
import com.dralatix.quickstart.configuration.event.QPListItem;

import dagger.ObjectGraph;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the app's globals (assets/globals.xml) into the QPMultiEventManager: the general properties
 * (container app id, whether the container is enabled, the event opened by default, the server address)
 * and each event (its properties, locales, style sheet, layout, home screen containers and components).
 * An event whose application XML was downloaded (application.xml in the event's folder) is read from it.
 *
 * <pre>
 * &lt;globals&gt;
 *   &lt;general containerAppId=".." containerEnabled="false" defaultAppId=".." serverUrl="http://.."/&gt;
 *   &lt;event appId=".." shortName=".." defaultLocale="en" globalLogin="false" ...&gt;
 *     &lt;locales&gt;&lt;locale code="en" name="English"/&gt;&lt;/locales&gt;
 *     &lt;styleSheet primaryRGBColor="#.." .../&gt;
 *     &lt;layout type="icons|drawer" background=".."/&gt;
 *     &lt;classMappings&gt;&lt;classMapping name=".." className=".."/&gt;&lt;/classMappings&gt;
 *     &lt;homeScreenContainers&gt;&lt;container position="left" type="componentsListing"&gt;&lt;top type="image" ref=".."/&gt;&lt;/container&gt;&lt;/homeScreenContainers&gt;
 *     &lt;components&gt;
 *       &lt;component id=".." name="Events" title="Sessions" stringKey=".." icon=".." order="1" visible="true" requireLogin="false" url=".."&gt;
 *         &lt;field key=".." value=".."/&gt; &lt;listItem name=".." title=".."&gt;&lt;field .../&gt;&lt;/listItem&gt; &lt;component .../&gt;
 *       &lt;/component&gt;
 *     &lt;/components&gt;
 *   &lt;/event&gt;
 * &lt;/globals&gt;
 * </pre>
 */
public class QMGlobalsXMLParser {

	private static final String TAG = QMGlobalsXMLParser.class.getSimpleName();

	/** The globals in the app's assets. */
	public static final String GLOBALS_ASSET = "globals.xml";
	/** The name of a downloaded application XML in an event's folder. */
	public static final String APPLICATION_XML = "application.xml";
	/** The system property that, when set, replaces the globals' containerEnabled (the tests turn the container on with it). */
	public static final String CONTAINER_ENABLED_PROPERTY = "dralatix.containerEnabled";

	private final Context mContext;
	private final QPContext mQPContext;

	public QMGlobalsXMLParser(Context context, QPContext qpContext) {
		// The application context is kept when there is one, so the parser holds no activity; it
		// is also stored in the static QMApplication.context if that is still unset.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mQPContext = qpContext;
		if (QMApplication.context == null) {
			QMApplication.context = mContext;
		}
	}

	// ---- public jobs ----

	/**
	 * Reads the globals: the general properties, then the event of the QPContext (or, when it has no app
	 * id, the container's event and the current event). Returns whether every event asked for was read.
	 */
	public boolean start(Context context) {
		// An unreadable globals asset ends the job with false before anything is written to the
		// manager.
		Document globals = readGlobals();
		if (globals == null) {
			return false;
		}
		// Runs before the ids are chosen, since the container id is read back from the manager
		// below.
		applyGeneralProperties(globals);
		QPMultiEventManagerImpl manager = QPMultiEventManagerImpl.getInstance();

		List<String> appIds = new ArrayList<String>();
		String appId = mQPContext == null ? null : mQPContext.getAppId();
		if (!TextUtils.isEmpty(appId)) {
			appIds.add(appId);
		} else {
			appIds.add(manager.getContainerAppId());
			String current = manager.getCurrentQuickEventId();
			if (!TextUtils.isEmpty(current) && !appIds.contains(current)) {
				appIds.add(current);
			}
		}

		boolean success = true;
		for (String id : appIds) {
			// An empty id, such as a manager without a container id, is skipped without counting
			// as a failure.
			if (TextUtils.isEmpty(id)) {
				continue;
			}
			Element eventElement = findConfiguredEventElement(globals, id);
			if (eventElement == null) {
				Log.w(TAG, "No event " + id + " in the globals");
				success = false;
				continue;
			}
			// A runtime failure in one event is logged and turns the result false, but the
			// remaining ids are still read.
			try {
				// The general serverUrl is the fallback for events that have none of their own.
				parseEvent(eventElement, id, getServerUrl(globals));
			} catch (RuntimeException e) {
				Log.e(TAG, "Could not read the event " + id, e);
				success = false;
			}
		}
		return success;
	}

	/** Reads only the general properties of the globals (container, default event, default locales). */
	public void initGeneralProperties(Context context) {
		Document globals = readGlobals();
		if (globals != null) {
			applyGeneralProperties(globals);
		}
	}

	/**
	 * The folder of the QPContext's event holding its application XML (the event's files, which the developer
	 * tools copy out): the downloaded XML when there is one, else a copy of the globals put there.
	 */
	public File getSnapEventXMLPathOrDefault() {
		// downloaded is null when the QPContext has no app id or the file manager throws; then the
		// copy goes into the app's files folder.
		File downloaded = getDownloadedApplicationXML(mQPContext == null ? null : mQPContext.getAppId());
		if (downloaded != null && downloaded.exists()) {
			return downloaded.getParentFile();
		}
		// Reached when there is no downloaded XML: the asset is copied next to where that XML
		// would be, overwriting any earlier copy.
		File copy = new File(downloaded == null ? mContext.getFilesDir() : downloaded.getParentFile(), GLOBALS_ASSET);
		try {
			InputStream in = mContext.getAssets().open(GLOBALS_ASSET);
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// The loop ends when read returns -1 at the end of the asset.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			// A failed copy is only logged; the folder is still returned, and the copy in it may
			// be absent or partial.
			Log.e(TAG, "Could not copy the globals", e);
		}
		return copy.getParentFile();
	}

	/** Whether the file is an XML document with an event (as its root or inside it). */
	public static boolean verify(File xml) {
		// A missing file, or one that cannot be parsed, counts as false; any event element passes,
		// since no app id is asked for.
		if (xml == null || !xml.exists()) {
			return false;
		}
		try {
			InputStream in = new FileInputStream(xml);
			try {
				Document document = newDocumentBuilder().parse(in);
				return findEventElement(document, null) != null;
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "Not an application XML: " + xml.getAbsolutePath(), e);
			return false;
		}
	}

	// ---- the globals ----

	private Document readGlobals() {
		try {
			InputStream in = mContext.getAssets().open(GLOBALS_ASSET);
			try {
				// The asset is parsed anew on every call; nothing is cached between start() and
				// initGeneralProperties().
				return newDocumentBuilder().parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Could not read " + GLOBALS_ASSET, e);
			return null;
		}
	}

	private static DocumentBuilder newDocumentBuilder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, node names are compared exactly as written, prefix
		// included.
		factory.setNamespaceAware(false);
		return factory.newDocumentBuilder();
	}

	private Element getGeneral(Document globals) {
		return firstChild(globals.getDocumentElement(), "general");
	}

	private String getServerUrl(Document globals) {
		Element general = getGeneral(globals);
		// getAttribute gives an empty string for a missing attribute, so a general section without
		// serverUrl yields an empty fallback, not null.
		return general == null ? "" : general.getAttribute("serverUrl");
	}

	private void applyGeneralProperties(Document globals) {
		Element general = getGeneral(globals);
		Map<String, String> defaultLocales = new HashMap<String, String>();
		// Default locales are keyed by appId, with "en" when the attribute is empty; a repeated
		// appId keeps the last event's value.
		for (Element event : children(globals.getDocumentElement(), "event")) {
			defaultLocales.put(event.getAttribute("appId"), attribute(event, "defaultLocale", "en"));
		}
		String containerAppId = general == null ? null : general.getAttribute("containerAppId");
		String defaultAppId = general == null ? null : general.getAttribute("defaultAppId");
		List<Element> events = children(globals.getDocumentElement(), "event");
		// Fallback chain: with no defaultAppId, the first event's appId is used, and with no
		// containerAppId, the default is used. For example, events A and B with an empty general
		// section give default A and container A.
		if (TextUtils.isEmpty(defaultAppId) && !events.isEmpty()) {
			defaultAppId = events.get(0).getAttribute("appId");
		}
		if (TextUtils.isEmpty(containerAppId)) {
			containerAppId = defaultAppId;
		}
		// The system property, when set, overrides the attribute; otherwise a missing attribute,
		// or anything but "true" (case ignored), parses as false.
		boolean containerEnabled = Boolean.parseBoolean(System.getProperty(CONTAINER_ENABLED_PROPERTY,
				general == null ? "false" : general.getAttribute("containerEnabled")));
		QPMultiEventManagerImpl.getInstance().setGeneralProperties(containerAppId, containerEnabled, defaultAppId, defaultLocales);
	}

	private Element findConfiguredEventElement(Document globals, String appId) {
		// A downloaded XML is preferred; if it is absent, unparsable or holds no matching event,
		// the globals' event is used.
		File downloaded = getDownloadedApplicationXML(appId);
		if (downloaded != null && downloaded.exists()) {
			try {
				InputStream in = new FileInputStream(downloaded);
				try {
					Element event = findEventElement(newDocumentBuilder().parse(in), appId);
					if (event != null) {
						return event;
					}
				} finally {
					in.close();
				}
			} catch (Exception e) {
				Log.w(TAG, "Could not read " + downloaded.getAbsolutePath() + ", using the globals", e);
			}
		}
		return findEventElement(globals, appId);
	}

	private static Element findEventElement(Document document, String appId) {
		Element root = document.getDocumentElement();
		if (root == null) {
			return null;
		}
		// A document whose root is an event is returned whole, without comparing its appId.
		if ("event".equals(root.getNodeName())) {
			return root;
		}
		for (Element event : children(root, "event")) {
			// A null appId accepts the first event; otherwise the first event with an equal appId
			// wins and later duplicates are ignored.
			if (appId == null || appId.equals(event.getAttribute("appId"))) {
				return event;
			}
		}
		return null;
	}

	private File getDownloadedApplicationXML(String appId) {
		if (TextUtils.isEmpty(appId)) {
			return null;
		}
		try {
			// The path is built in the event's root folder; the file may not exist, which callers
			// check.
			return new QPFileManagerCore(mContext).getFile(new QPContext(appId), QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.AppRoot, APPLICATION_XML);
		} catch (RuntimeException e) {
			// A file manager failure is treated as having no downloaded XML.
			return null;
		}
	}

	// ---- an event ----

	private void parseEvent(Element eventElement, String appId, String serverUrl) {
		ObjectGraph objectGraph = QMApplication.getObjectGraph();
		// Attributes missing from the element give empty strings, and the boolean ones then parse
		// as false; only serverUrl and shortName have fallbacks, the global server and the appId.
		QPQuickEvent event = new QPQuickEvent(mContext, appId, objectGraph);
		event.setServerUrl(attribute(eventElement, "serverUrl", serverUrl));
		event.setAppShortName(attribute(eventElement, "shortName", appId));
		event.setAppType(QPQuickEventBase.getSnapAppTypeByString(eventElement.getAttribute("appType")));
		event.setEventDate(eventElement.getAttribute("eventDate"));
		event.setEventLocation(eventElement.getAttribute("eventLocation"));
		event.setTimezone(eventElement.getAttribute("timezone"));
		event.setSingleEventAppId(eventElement.getAttribute("singleEventAppId"));
		event.setDefaultLocale(eventElement.getAttribute("defaultLocale"));
		event.setSplashName(eventElement.getAttribute("splash"));
		event.setGlobalLogin(Boolean.parseBoolean(eventElement.getAttribute("globalLogin")));
		event.setLocaleEnabled(Boolean.parseBoolean(eventElement.getAttribute("localeEnabled")));
		event.setSettingsEnabled(Boolean.parseBoolean(eventElement.getAttribute("settingsEnabled")));
		event.setBannerAdEnabled(Boolean.parseBoolean(eventElement.getAttribute("bannerAdEnabled")));

		LinkedHashMap<String, String> locales = new LinkedHashMap<String, String>();
		for (Element locale : children(firstChild(eventElement, "locales"), "locale")) {
			String code = locale.getAttribute("code");
			// Locales map display name to code, in document order. A locale without a name is
			// listed under its code, and a repeated name keeps its first position but takes the
			// later code.
			locales.put(attribute(locale, "name", code), code);
		}
		if (locales.isEmpty()) {
			// With no locales listed, one "English" entry points at the default locale set above.
			locales.put("English", event.getDefaultLocale());
		}
		event.setLocales(locales);

		event.setStyleSheet(parseStyleSheet(firstChild(eventElement, "styleSheet")));

		Map<String, String> classMappings = new HashMap<String, String>();
		for (Element mapping : children(firstChild(eventElement, "classMappings"), "classMapping")) {
			// A repeated classMapping name keeps the last className.
			classMappings.put(mapping.getAttribute("name"), mapping.getAttribute("className"));
		}
		event.setClassMappings(classMappings);

		QPLayout layout = new QPLayout();
		Element layoutElement = firstChild(eventElement, "layout");
		if (layoutElement != null) {
			// Type and background fall back to icons and image_main_bg; without a layout element,
			// only the background is set.
			layout.setType(attribute(layoutElement, "type", QPLayout.TYPE_ICONS));
			layout.setBackground(attribute(layoutElement, "background", "image_main_bg"));
			layout.setIcon(layoutElement.getAttribute("icon"));
		} else {
			layout.setBackground("image_main_bg");
		}
		event.setLayout(layout);

		for (Element containerElement : children(firstChild(eventElement, "homeScreenContainers"), "container")) {
			// An unknown position or type makes valueOf throw; since the event is not yet put in
			// the manager, start() then logs it as unread.
			event.putHomeScreenContainer(parseHomeScreenContainer(containerElement));
		}

		// the event is known before its components are made: their set up may look it up
		QPMultiEventManagerImpl.getInstance().putQuickEvent(event);

		List<Element> componentElements = children(firstChild(eventElement, "components"), "component");
		List<QPComponent> made = new ArrayList<QPComponent>();
		int index = 0;
		// index counts every component element, including ones the factory rejects, so a missing
		// order equals the element's position plus one; the third element gets order 3.
		for (Element componentElement : componentElements) {
			QPComponent component = parseComponent(componentElement, event, objectGraph, index++);
			if (component != null) {
				event.addQPComponent(component);
				made.add(component);
			}
		}
		// Home is added for every event and Container only for the container event, each only when
		// no component of that name exists yet.
		ensureComponent(event, objectGraph, "Home", made);
		if (appId.equals(QPMultiEventManagerImpl.getInstance().getContainerAppId())) {
			ensureComponent(event, objectGraph, "Container", made);
		}
		// Sorting follows the additions, so added components take their place too.
		event.sortQPComponents();

		// made holds only top-level and added components, so child components get no onPostSetup.
		// Each call runs after every component exists, and one failure is logged while the rest
		// still run.
		for (QPComponent component : made) {
			try {
				component.onPostSetup(mContext);
			} catch (RuntimeException e) {
				Log.e(TAG, "Post set up of " + component.getName() + " failed", e);
			}
		}
	}

	private void ensureComponent(QPQuickEvent event, ObjectGraph objectGraph, String name, List<QPComponent> made) {
		if (!event.getQPComponentsByName().containsKey(name)) {
			QPComponent component = event.getQPComponentFactory().createQPComponent(mContext, event, objectGraph, name);
			if (component != null) {
				component.setComponentId(name);
				component.setHasLayout(false);
				event.registerQPComponent(component);
				made.add(component);
			}
		}
	}

	private QPComponent parseComponent(Element element, QPQuickEvent event, ObjectGraph objectGraph, int index) {
		String name = element.getAttribute("name");
		// The factory may return null for an unknown name or class; the element and all its
		// children are then skipped.
		QPComponent component = event.getQPComponentFactory().createQPComponent(mContext, event, objectGraph, name,
				element.getAttribute("className"));
		if (component == null) {
			return null;
		}
		// id and title default to name, and platformType defaults to android; visible defaults to
		// true and requireLogin to false.
		String id = attribute(element, "id", name);
		component.setComponentId(id);
		component.setTitle(attribute(element, "title", name));
		component.setStringKey(element.getAttribute("stringKey"));
		component.setUrl(element.getAttribute("url"));
		component.setPlatformType(attribute(element, "platformType", "android"));
		component.setRequireLogin(Boolean.parseBoolean(element.getAttribute("requireLogin")));
		component.setVisible(Boolean.parseBoolean(attribute(element, "visible", "true")));

		// A missing or non-numeric order falls back to index + 1; the layout is stored in the
		// event's layout under the component id.
		QMLayout layout = new QMLayout(element.getAttribute("icon"), parseInt(element.getAttribute("order"), index + 1),
				element.getAttribute("background"));
		// Only a component with an icon counts as having a layout.
		component.setHasLayout(!TextUtils.isEmpty(layout.getIcon()));
		event.getLayout().putComponentLayout(id, layout);
		component.setLayout(layout);

		Map<String, String> fields = new HashMap<String, String>();
		for (Element field : children(element, "field")) {
			// A field's value attribute wins over its text content; a repeated key keeps the last
			// value.
			fields.put(field.getAttribute("key"), field.hasAttribute("value") ? field.getAttribute("value") : field.getTextContent());
		}
		component.setFields(fields);

		for (Element itemElement : children(element, "listItem")) {
			QPListItem item = new QPListItem(itemElement.getAttribute("name"), attribute(itemElement, "title", itemElement.getAttribute("name")));
			for (Element field : children(itemElement, "field")) {
				// List item fields read only the value attribute, unlike component fields.
				item.setField(field.getAttribute("key"), field.getAttribute("value"));
			}
			component.addToComponentGeneralListItem(item);
		}

		ArrayList<QPComponent> listItems = new ArrayList<QPComponent>();
		int itemIndex = 0;
		for (Element childElement : children(element, "component")) {
			// itemIndex advances only for accepted children, so list indexes have no gaps. For
			// example, children X (rejected) and Y give Y index 0 and, without an order, order 1.
			QPComponent child = parseComponent(childElement, event, objectGraph, itemIndex);
			if (child != null) {
				child.setListItemIndex(itemIndex++);
				listItems.add(child);
				event.registerQPComponent(child);
			}
		}
		component.setComponentListItems(listItems);
		return component;
	}

	private QPStyleSheet parseStyleSheet(Element element) {
		QPStyleSheet styleSheet = new QPStyleSheet();
		// The sheet is initialised before any attribute is applied, so a missing styleSheet
		// element leaves the defaults.
		styleSheet.init();
		if (element != null) {
			styleSheet.setPrimaryColor(element.getAttribute(QPStyleSheet.STYLE_PRIMARY_RGB_COLOR));
			styleSheet.setSecondaryColor(element.getAttribute(QPStyleSheet.STYLE_SECONDARY_RGB_COLOR));
			styleSheet.setTertiaryColor(element.getAttribute(QPStyleSheet.STYLE_TERTIARY_RGB_COLOR));
			styleSheet.setQuarternaryColor(element.getAttribute(QPStyleSheet.STYLE_QUATERNARY_RGB_COLOR));
			styleSheet.setQuinaryColor(element.getAttribute(QPStyleSheet.STYLE_QUINARY_RGB_COLOR));
			styleSheet.setBarTintColor(element.getAttribute(QPStyleSheet.STYLE_BAR_TINT_RGB_COLOR));
			styleSheet.setBackgroundColor(element.getAttribute(QPStyleSheet.STYLE_BACKGROUND_DEFAULT_RGB_COLOR));
			styleSheet.setNavigationBackgroundColor(element.getAttribute(QPStyleSheet.STYLE_NAVIGATION_BACKGROUND_RGB_COLOR));
			styleSheet.setNavigationTextColor(element.getAttribute(QPStyleSheet.STYLE_NAVIGATION_TEXT_RGB_COLOR));
		}
		return styleSheet;
	}

	private QMHomeScreenContainer parseHomeScreenContainer(Element element) {
		// The position and type must match an enum constant name exactly; the defaults are main
		// and none.
		HOME_SCREEN_CONTAINER_POSITION_TYPE position = HOME_SCREEN_CONTAINER_POSITION_TYPE.valueOf(attribute(element, "position", "main"));
		QMHomeScreenContainer container = new QMHomeScreenContainer(position);
		container.setContainerType(HOME_SCREEN_CONTAINER_TYPE.valueOf(attribute(element, "type", "none")));
		container.setComponentId(element.getAttribute("componentId"));
		container.setTopConfig(parseContainerConfig(firstChild(element, "top")));
		container.setBottomConfig(parseContainerConfig(firstChild(element, "bottom")));
		return container;
	}

	private Map<String, String> parseContainerConfig(Element element) {
		if (element == null) {
			// A missing top or bottom element gives a null config rather than an empty map.
			return null;
		}
		Map<String, String> config = new HashMap<String, String>();
		config.put(QMHomeScreenContainer.CONFIG_TYPE, element.getAttribute("type"));
		config.put(QMHomeScreenContainer.CONFIG_REF, element.getAttribute("ref"));
		return config;
	}

	// ---- DOM helpers ----

	private static Element firstChild(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	/**
	 * Only direct children are matched; a null parent gives an empty list, so absent sections read
	 * as having no entries.
	 */
	private static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) {
			return list;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				list.add((Element) node);
			}
		}
		return list;
	}

	private static String attribute(Element element, String name, String defaultValue) {
		String value = element.getAttribute(name);
		// An empty value and a missing attribute both take the default.
		return TextUtils.isEmpty(value) ? defaultValue : value;
	}

	private static int parseInt(String value, int defaultValue) {
		try {
			// Surrounding spaces are trimmed; null, empty, non-numeric or out-of-int-range text
			// falls back to the default.
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}
}
