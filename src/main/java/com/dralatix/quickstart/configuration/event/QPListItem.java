package com.dralatix.quickstart.configuration.event;

import java.util.HashMap;
import java.util.Map;

/**
 * A configured item of a component that is not a component itself (e.g. one field of the attendee details),
 * with its name, its title and its own fields.
 */
public class QPListItem {

	private String name;
	private String title;
	private Map<String, String> fields = new HashMap<String, String>();

	public QPListItem() {
	}

	public QPListItem(String name, String title) {
		this.name = name;
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean containsField(String key) {
		return fields.containsKey(key);
	}

	public String getField(String key) {
		return fields.get(key);
	}

	public void setField(String key, String value) {
		fields.put(key, value);
	}

	public Map<String, String> getFields() {
		return fields;
	}
}
