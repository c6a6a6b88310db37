/*
 * Abstract base for the configurable parts of a quick event. It holds display data (title, icon,
 * order, URL, class mapping, free-form fields) and fills icon and order lazily from the event
 * layout entry keyed by the component id. The constructor takes the localer, analytics and event,
 * gives the component a placeholder id, and then calls setup(context). A later onPostSetup creates
 * every named dependency the event lacks, registers it in the event's name and id maps, and runs
 * its own onPostSetup in turn.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.analytics.QuickAnalyticsHelper;
import com.dralatix.analytics.QuickAnalyticsInterface;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.quickstart.configuration.event.QPListItem;
import com.dralatix.quickstart.localization.Localer;
import com.dralatix.utility.DrawableUtility;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public abstract class QPComponent implements QPComponentInterface {

	private String icon;
	// Default position should be -1
	private int position = -1;

	/**
	 * Only counts while no user is logged in; see isLoginRequired.
	 */
	private boolean requireLogin = false;
	private boolean hasLayout = true;

	protected QuickAnalyticsInterface qpAnalytics;
	private String className;
	private String title;
	private String url;
	private String name;
	private String stringKey;
	private String platformType;
	private String componentId;

	private boolean isVisible = true;
	/**
	 * -1 means "not a list item"; any index of 0 or above makes isListItem true.
	 */
	private int listItemIndex = -1;

	protected Localer localer;

	private Map<String, String> fields = new HashMap<String, String>();
	private ArrayList<QPComponent> componentListItems = new ArrayList<QPComponent>();
	private ArrayList<QPListItem> generalListItems = new ArrayList<QPListItem>();

	/**
	 * Owning event; supplies the layout, user manager, component maps and factory used throughout
	 * this class.
	 */
	private QPQuickEvent qpQuickEvent;
    private ObjectGraph appObjectGraph;

	public QPComponent(Context context, QPQuickEvent qpQuickEvent,
            ObjectGraph appObjectGraph) {
		this.localer = qpQuickEvent.getLocaler();
		this.qpAnalytics = QuickAnalyticsHelper.getInstance();
		this.qpQuickEvent = qpQuickEvent;
		this.appObjectGraph = appObjectGraph;
		// Overrides the field initializer, so every component starts hidden until setVisible(true)
		// is called.
		this.isVisible = false;
		// Placeholder id; isDefault rebuilds the same string, so it reports true until
		// setComponentId replaces this value.
		this.componentId = "default_" + hashCode();
		// setup runs inside the base constructor, before subclass field initializers and
		// constructor bodies, so overrides cannot rely on subclass fields yet.
		setup(context);
	}

	@Override
	public void onPostSetup(Context context) {
		setupDependentComponents(context);
	}

	/**
	 * Subclasses override to name the components they need; null means none.
	 */
	protected Set<String> getDependentComponentNames() {
		return null;
	}

	/**
	 * Names already in the event's name map are skipped, and a null factory result is dropped, so
	 * nothing is registered for that name.
	 */
	protected void setupDependentComponents(Context context) {
		Set<String> dependentComponents = getDependentComponentNames();
		if(dependentComponents != null) {
			Iterator<String> iter = dependentComponents.iterator();
			while(iter.hasNext()) {
				String componentName = iter.next();
				if(!getQPQuickEvent().getQPComponentsByName().containsKey(componentName)) {
					QPComponent dependentComp = getQPQuickEvent().getQPComponentFactory().createQPComponent(context, getQPQuickEvent(), getAppObjectGraph(), componentName);
					if(dependentComp != null) {
						// Registered by name and id before its own onPostSetup, so a dependency
						// chain that names it again finds it present and does not create a second
						// copy.
						getQPQuickEvent().getQPComponentsByName().put(componentName, dependentComp);
						getQPQuickEvent().getQPComponentsById().put(dependentComp.getComponentId(), dependentComp);
						dependentComp.onPostSetup(context);
					}
				}
			}
		}
	}

    protected ObjectGraph getAppObjectGraph() {
        return appObjectGraph;
    }


    protected void setAppObjectGraph(ObjectGraph objectGraph) {
        this.appObjectGraph = objectGraph;
    }

	public boolean hasDetailsView() {
		return true;
	}

	public void setLayout(QMLayout layout) {
		this.icon = layout.getIcon();
		this.position = layout.getOrder();

	}

	/**
	 * Copies only the class name and platform type from the given component; every other field is
	 * left as it is.
	 */
	public void setClassMappings(QPComponent comp) {
		this.className = comp.className;
		this.platformType = comp.platformType;
	}

	public boolean isLoginRequired() {
		// True only when login is required and nobody is logged in; with requireLogin true and a
		// user logged in this returns false.
		return (!getQPQuickEvent().getQPUserManager().getUserLoggedIn() && requireLogin);
	}

	public ArrayList<QPComponent> getComponentListItems() {
		return this.componentListItems;
	}

	public void setComponentListItems(ArrayList<QPComponent> listItems) {
		this.componentListItems = listItems;
	}

	public ArrayList<QPListItem> getComponentGeneralListItems() {
		return this.generalListItems;
	}

	public void setComponentGeneralListItems(ArrayList<QPListItem> listItems) {
		this.generalListItems = listItems;
	}

	/**
	 * Recreates the list if a setter left it null.
	 */
	public void addToComponentGeneralListItem(QPListItem listItem) {
		if(this.generalListItems == null) {
			this.generalListItems = new ArrayList<QPListItem>();
		}
		this.generalListItems.add(listItem);
	}

	public String getComponentId() {
		return this.componentId;
	}

	public void setComponentId(String id) {
		this.componentId = id;
	}

	/**
	 * A position of -1 triggers one lookup; a missing layout entry or any exception stores 0, so
	 * the lookup runs again only after setPosition(-1).
	 */
	public int getPosition() {
		if (this.position == -1) {
			try {
				QMLayout layout = qpQuickEvent.getLayout().getComponentLayouts().get(componentId);
				if(layout != null) {
					this.position = layout.getOrder();					
				}
				else {
					this.position = 0;
				}
			} catch (Exception e) {
				QL.with(this).e("Failed to get order with id = " + componentId, e);
				this.position = 0;
			}
		}
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setRequireLogin(boolean reqLogin) {
		this.requireLogin = reqLogin;
	}

	public boolean isHasLayout() {
		return hasLayout;
	}

	public void setHasLayout(boolean hasLayout) {
		this.hasLayout = hasLayout;
	}

	public String getIcon() {
		// Empty icons are fetched from the layout entry and returned unchanged on that call; a
		// miss or failure stores "", which is still empty, so the lookup repeats on the next call.
		if(TextUtils.isEmpty(icon)) {
			try {
				QMLayout layout = qpQuickEvent.getLayout().getComponentLayouts().get(componentId);
				if(layout != null) {
					this.icon = layout.getIcon();					
				}
				else {
					this.icon = "";
				}
			} catch (Exception e) {
				QL.with(this).e("Failed to get icon with id = " + componentId, e);
				this.icon = "";
			}
		} else {
			// Non-empty names lose every ".png", e.g. "agenda.png" becomes "agenda"; a name
			// fetched from the layout is stripped only from the second call on.
			if(this.icon.contains(".png")) {
				this.icon = this.icon.replace(".png", "");
			}
		}
		
		return this.icon;
	}

	@Override
	public Drawable getIcon(Context context) {
		// Resolves the bare icon name through DrawableUtility, passing R.drawable.icon and the
		// event along.
		return DrawableUtility.getDrawable(context, getIcon(), R.drawable.icon, qpQuickEvent);
	}

	public static final boolean isComponentEnabled(String appId, String componentName) {
		// True when the event for appId has a component registered under this name.
		return QPMultiEventManagerImpl.getInstance().getSnapEventByAppId(appId).getQPComponentsByName().containsKey(componentName);
	}

	public String getAnalyticsName() {
		return name;
	}

	public QPListFragmentInterface getListFragmentInterface() {
		return null;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	/**
	 * One shared title should be displayed throughout the app as the title for
	 * this component.
	 */
	public String getTitle() {
		// Looks the title up by its string key, passing the stored title along with it.
		String localizedTitle = localer.getString(getStringKey(), title);
		return localizedTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Return the UI String Key for the value
	 */
	public String getStringKey() {
		return stringKey;
	}

	public void setStringKey(String key) {
		this.stringKey = key;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public String getPlatformType() {
		return platformType;
	}

	public void setPlatformType(String platformType) {
		this.platformType = platformType;
	}

	public Map<String, String> getFields() {
		return fields;
	}

	public void setFields(Map<String, String> fields) {
		this.fields = fields;
	}

	public void setLocaler(Localer localer) {
		this.localer = localer;
	}

	public void setQuickAnalytics(QuickAnalyticsInterface qpA) {
		this.qpAnalytics = qpA;
	}

	public QPQuickEvent getQPQuickEvent() {
		return qpQuickEvent;
	}

	public void setQPSnapEvent(QPQuickEvent qpSnapEvent) {
		this.qpQuickEvent = qpSnapEvent;
	}

	public int getListItemIndex() {
		return this.listItemIndex;
	}

	public void setListItemIndex(int listItemIndex) {
		this.listItemIndex = listItemIndex;
	}

	public boolean isListItem() {
		return this.listItemIndex > -1;
	}

	/**
	 * Carries the component id and the event's app id, the two values a receiver needs to find
	 * this component again.
	 */
	protected Bundle createBaseIntentBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
		return bundle;
	}

	@Override
	public String getFieldWithKey(String fieldKey) {
		// Returns "" only when the map is null; a key missing from a present map yields null.
		return (fields != null) ? fields.get(fieldKey) : "";
	}

	public boolean isDefault() {
		return componentId.equals(this.getDefaultName());
	}

	private String getDefaultName() {
		return "default_" + hashCode();
	}
}
