/*
 * Maps a row of the InfoBooths table in ConferenceDB: an id, a title, HTML content, an optional
 * web address and a sort order. Server JSON enters through insertJSONArray, which saves each
 * object entry as its own new row. getAllQuery and the DAO's listing read back only active rows,
 * and the detail screen shows the URL when one is set and the description otherwise.
 */
package com.dralatix.conference.infobooths.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An information booth page: a title with HTML content, or a web address to show instead.
 */
public class QPInfoBooth extends QPObject {

	public static final String InfoBoothId = "infoBoothId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String Url = "url";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "InfoBooths";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPInfoBooth(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPInfoBooth(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPInfoBooth(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPInfoBooth(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPInfoBooth(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPInfoBooth(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * The column is named through the QmActive constant, the same one the DAO listing uses. The
	 * parameters are unused.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	/**
	 * Each object entry gets a fresh instance, so fields from one booth never carry into the next;
	 * non-object entries are skipped.
	 */
	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPInfoBooth(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	/**
	 * Fields are set before save(), so the row is written with the JSON's values.
	 */
	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getInfoBoothId() {
		return getDataMapper().getString(InfoBoothId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	/**
	 * The page's HTML content.
	 */
	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	/**
	 * The web address shown instead of the content (empty when the page has its own content).
	 */
	public String getUrl() {
		// The detail fragment tests this with TextUtils.isEmpty, so both null and "" count as
		// having no URL.
		return getDataMapper().getString(Url);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
