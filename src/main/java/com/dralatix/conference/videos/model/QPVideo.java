/*
 * One row of the Videos table in ConferenceDB, read through the data mapper by the column
 * constants. Its object id column is videoId, getAllQuery selects active videos ordered by sort
 * order then title, and JSON loading saves each object it fills.
 */
package com.dralatix.conference.videos.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A video of the event: its address for Android (a stream or a YouTube page), a preview image and its
 * duration in seconds.
 */
public class QPVideo extends QPObject {

	public static final String VideoId = "videoId";
	public static final String Title = "title";
	public static final String AndroidUrl = "androidUrl";
	public static final String ImageUrl = "imageUrl";
	public static final String Duration = "duration";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Videos";

	public QPVideo(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPVideo(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPVideo(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPVideo(QPDBContext qpDbContext, String videoId) {
		super(qpDbContext, videoId);
	}

	public QPVideo(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPVideo(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	@Override
	protected String getObjectIdColumnName() {
		// Names videoId as the object id column for QPObject.
		return VideoId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Same filter and order as VideoDAOImpl's listing; the parameters are not used.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setOrderBy(SortOrder, QPDatabaseQuery.lowerFunction(Title));
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each object element is filled and saved as its own new QPVideo; elements that are not
		// objects come back null from optJSONObject and are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPVideo(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		// The values are set first so save() stores the loaded fields.
		save();
	}

	public String getVideoId() {
		return getDataMapper().getString(VideoId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	/**
	 * The address the video plays from on Android; "" when it has none.
	 */
	public String getAndroidUrl() {
		String url = getDataMapper().getString(AndroidUrl);
		// Surrounding whitespace is trimmed, so callers can test for the empty string alone.
		return url == null ? "" : url.trim();
	}

	public String getImageUrl() {
		return getDataMapper().getString(ImageUrl);
	}

	/**
	 * The duration in seconds; 0 when unknown.
	 */
	public int getDuration() {
		return getDataMapper().getInt(Duration);
	}
}
