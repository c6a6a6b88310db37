/*
 * Maps one row of the ComponentCategoryLinks table in ConferenceDB to a link between a component
 * id and a category id, plus a visibility flag. Instances come either from table and database
 * names or from a Cursor row, both handled by QPObject. The three getters read their columns
 * through the inherited data mapper.
 */
package com.dralatix.conference.componentcategory.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPComponentCategoryLink extends QPObject{

	public static final String TABLE_NAME = "ComponentCategoryLinks";
	
	public static final String ComponentId = "componentId";
	public static final String CategoryId = "categoryId";
	/**
	 * The Java name Visible maps to the column "flag", which getVisible reads as a boolean.
	 */
	public static final String Visible = "flag";
	
	public QPComponentCategoryLink(QPDBContext dbContext, String tableName,
			String dbName) {
		super(dbContext, tableName, dbName);
	}
	
	public QPComponentCategoryLink(QPDBContext dbContext, Cursor cursor) {
		super(dbContext, cursor);
	}
	
	@Override
	public void insertJSONObject(JSONObject obj) {
		
	}

	@Override
	public void insertJSONArray(JSONArray arr) {
	
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... strings) {
		return null;
	}
	
	public String getComponentId() {
		return getDataMapper().getString(ComponentId);
	}

	public String getCategoryId() {
		return getDataMapper().getString(CategoryId);
	}

	public boolean getVisible() {
		return getDataMapper().getBoolean(Visible);
	}

}
