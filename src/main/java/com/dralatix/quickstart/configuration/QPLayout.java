package com.dralatix.quickstart.configuration;

import java.util.HashMap;
import java.util.Map;

/**
 * The layout of an event's home screen: its type (icon pages or a drawer), its background and the layout
 * of each component, by component id.
 */
public class QPLayout extends QMLayout {

	public static final String TYPE_ICONS = "icons";
	public static final String TYPE_DRAWER = "drawer";

	private String type = TYPE_ICONS;
	private Map<String, QMLayout> componentLayouts = new HashMap<String, QMLayout>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isDrawer() {
		return TYPE_DRAWER.equalsIgnoreCase(type);
	}

	public Map<String, QMLayout> getComponentLayouts() {
		return componentLayouts;
	}

	public void putComponentLayout(String componentId, QMLayout layout) {
		componentLayouts.put(componentId, layout);
	}
}
