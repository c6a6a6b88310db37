package com.dralatix.quickstart.configuration;

/**
 * The layout of one component on the home screen: its icon, its place in the order and its background.
 */
public class QMLayout {

	private String icon;
	private int order;
	private String background;

	public QMLayout() {
	}

	public QMLayout(String icon, int order, String background) {
		this.icon = icon;
		this.order = order;
		this.background = background;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public String getBackground() {
		return background;
	}

	public void setBackground(String background) {
		this.background = background;
	}
}
