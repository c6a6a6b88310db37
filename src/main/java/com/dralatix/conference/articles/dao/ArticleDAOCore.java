/*
 * Concrete article DAO: the init overloads build QPArticle objects from a new row, a cursor
 * position, a string object id or a numeric _id, and getListingData queries the Articles table of
 * ConferenceDB.
 */
package com.dralatix.conference.articles.dao;

import android.database.Cursor;

import com.dralatix.conference.articles.model.QPArticle;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class ArticleDAOCore extends ArticleDAO {

	public ArticleDAOCore(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPArticle init() {
		return new QPArticle(getDbContext());
	}

	@Override
	public QPArticle init(Cursor cursor) {
		return new QPArticle(getDbContext(), cursor);
	}

	@Override
	public QPArticle init(Cursor cursor, int offset) {
		return new QPArticle(getDbContext(), cursor, offset);
	}

	@Override
	public QPArticle init(String objectId) {
		return new QPArticle(getDbContext(), objectId);
	}

	@Override
	public QPArticle init(long _id) {
		return new QPArticle(getDbContext(), _id);
	}

	/**
	 * The active articles, newest first.
	 */
	@Override
	public Cursor getListingData() {
		// sortOrder ranks first, so pubDate descending only orders articles with equal sortOrder,
		// and the title, passed through QPDatabaseQuery.lowerFunction, breaks the remaining ties.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPArticle.TABLE_NAME)
			.setWhereClause(QPArticle.QmActive, "1")
			.setOrderBy("sortOrder", QPArticle.PubDate + " DESC", QPDatabaseQuery.lowerFunction(QPArticle.Title))
			.execute();
	}
}
