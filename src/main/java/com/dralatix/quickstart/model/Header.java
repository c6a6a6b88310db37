package com.dralatix.quickstart.model;

/**
 * A section header row of a sectioned list (e.g. a date or a letter heading the rows below it).
 */
public class Header {

	public boolean isHeader = true;

	private String title;
	private String type;

	public Header() {
	}

	public Header(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		return title;
	}
}
