package com.dralatix.quickstart.configuration;

import java.util.Map;

/**
 * One area of the drawer home screen (left drawer, main area, right drawer): what it shows (a component,
 * the listing of the components, or nothing) and what goes above and below it (an image or a banner ads
 * component).
 */
public class QMHomeScreenContainer {

	public enum HOME_SCREEN_CONTAINER_POSITION_TYPE {
		left, main, right
	}

	public enum HOME_SCREEN_CONTAINER_TYPE {
		none, component, componentsListing
	}

	public enum HOME_SCREEN_CONTAINER_CONFIG_POSITION {
		top, bottom
	}

	/** Key of a top/bottom config: what it refers to, CONFIG_TYPE_IMAGE or CONFIG_TYPE_COMPONENT. */
	public static final String CONFIG_TYPE = "type";
	/** Key of a top/bottom config: the image file name or the component id. */
	public static final String CONFIG_REF = "ref";
	public static final String CONFIG_TYPE_IMAGE = "image";
	public static final String CONFIG_TYPE_COMPONENT = "component";

	private HOME_SCREEN_CONTAINER_POSITION_TYPE containerPosition;
	private HOME_SCREEN_CONTAINER_TYPE containerType = HOME_SCREEN_CONTAINER_TYPE.none;
	private String componentId;
	private Map<String, String> topConfig;
	private Map<String, String> bottomConfig;

	public QMHomeScreenContainer(HOME_SCREEN_CONTAINER_POSITION_TYPE position) {
		this.containerPosition = position;
	}

	public HOME_SCREEN_CONTAINER_POSITION_TYPE getContainerPosition() {
		return containerPosition;
	}

	public HOME_SCREEN_CONTAINER_TYPE getContainerType() {
		return containerType;
	}

	public void setContainerType(HOME_SCREEN_CONTAINER_TYPE containerType) {
		this.containerType = containerType;
	}

	public String getComponentId() {
		return componentId;
	}

	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	/** The component this container shows, or null. */
	public QPComponent getQPComponent(QPQuickEvent qpQuickEvent) {
		if (componentId == null || qpQuickEvent == null) {
			return null;
		}
		QPComponent component = qpQuickEvent.getQPComponentsById().get(componentId);
		if (component == null) {
			component = qpQuickEvent.getQPComponentsByName().get(componentId);
		}
		return component;
	}

	public Map<String, String> getTopConfig() {
		return topConfig;
	}

	public void setTopConfig(Map<String, String> topConfig) {
		this.topConfig = topConfig;
	}

	public Map<String, String> getBottomConfig() {
		return bottomConfig;
	}

	public void setBottomConfig(Map<String, String> bottomConfig) {
		this.bottomConfig = bottomConfig;
	}

	public boolean containsConfigForImage(HOME_SCREEN_CONTAINER_CONFIG_POSITION position) {
		Map<String, String> config = getConfig(position);
		return config != null && CONFIG_TYPE_IMAGE.equals(config.get(CONFIG_TYPE));
	}

	public boolean containsConfigForComponent(HOME_SCREEN_CONTAINER_CONFIG_POSITION position) {
		Map<String, String> config = getConfig(position);
		return config != null && CONFIG_TYPE_COMPONENT.equals(config.get(CONFIG_TYPE));
	}

	public String getConfigRefValue(HOME_SCREEN_CONTAINER_CONFIG_POSITION position) {
		Map<String, String> config = getConfig(position);
		return config == null ? null : config.get(CONFIG_REF);
	}

	private Map<String, String> getConfig(HOME_SCREEN_CONTAINER_CONFIG_POSITION position) {
		return position == HOME_SCREEN_CONTAINER_CONFIG_POSITION.top ? topConfig : bottomConfig;
	}
}
