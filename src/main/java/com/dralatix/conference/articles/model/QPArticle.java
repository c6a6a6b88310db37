/*
 * Maps one row of the Articles table in ConferenceDB onto a QPObject. JSON arrays are imported by
 * giving each object to a fresh instance that copies the fields and saves them. The getters read
 * the data mapper back, with getPubDate substituting NO_DATE for a missing date.
 */
package com.dralatix.conference.articles.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPArticle extends QPObject {

	public static final String ArticleId = "articleId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String Link = "link";
	public static final String PubDate = "pubDate";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	/** The pubDate of an article without a date. */
	public static final String NO_DATE = "0000-00-00";

	public static final String TABLE_NAME = "Articles";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPArticle(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPArticle(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPArticle(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPArticle(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPArticle(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPArticle(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores parameters and returns active rows in no set order;
		// ArticleDAOCore.getListingData adds the listing order.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Non-object entries return null from optJSONObject and are skipped; each object gets its
		// own instance so rows do not share one data mapper.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPArticle(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

	public String getArticleId() {
		return getDataMapper().getString(ArticleId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public String getLink() {
		return getDataMapper().getString(Link);
	}

	/**
	 * The publication date (yyyy-MM-dd), {@link #NO_DATE} when the article has none.
	 */
	public String getPubDate() {
		String pubDate = getDataMapper().getString(PubDate);
		// Trimming catches whitespace-only values, so a stored "  " returns "0000-00-00"; a
		// non-blank value is returned untrimmed, with its surrounding spaces.
		return pubDate == null || pubDate.trim().length() == 0 ? NO_DATE : pubDate;
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
