/*
 * Builds QPVideo objects from the conference database and gives the video listing query, each init
 * overload passing its source straight to the matching QPVideo constructor.
 */
package com.dralatix.conference.videos.dao;

import android.database.Cursor;

import com.dralatix.conference.videos.model.QPVideo;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class VideoDAOImpl extends VideoDAO {

	public VideoDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPVideo init() {
		return new QPVideo(getDbContext());
	}

	@Override
	public QPVideo init(Cursor cursor) {
		return new QPVideo(getDbContext(), cursor);
	}

	@Override
	public QPVideo init(Cursor cursor, int offset) {
		// Unlike VenueDAOImpl, which moves the cursor itself, the offset is passed on to the
		// constructor.
		return new QPVideo(getDbContext(), cursor, offset);
	}

	@Override
	public QPVideo init(String videoId) {
		return new QPVideo(getDbContext(), videoId);
	}

	@Override
	public QPVideo init(long _id) {
		return new QPVideo(getDbContext(), _id);
	}

	/**
	 * The active videos, by sort order and title.
	 */
	@Override
	public Cursor getListingData() {
		// Columns are qualified with the table name Videos, and the title is ordered through
		// lowerFunction.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Videos.*")
			.setFrom(QPVideo.TABLE_NAME)
			.setWhereClause("Videos.qmActive", "1")
			.setOrderBy("Videos.sortOrder", QPDatabaseQuery.lowerFunction("Videos.title"))
			.execute();
	}
}
