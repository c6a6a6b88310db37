/*
 * Maps a row of the Photos table in ConferenceDB onto QPObject, with photoId as the object id and
 * galleryId linking the photo to its gallery. It holds small, medium and large image URLs, a
 * caption, a sort order and a modified time. getAllQuery lists active photos, optionally for one
 * gallery. JSON arrays from the server are stored one object at a time.
 */
package com.dralatix.conference.gallery.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A photo of a gallery, in three sizes, with its caption (comment). modifiedTime is "yyyy-MM-dd HH:mm:ss".
 */
public class QPPhoto extends QPObject {

	/**
	 * Column names, used both in queries and in reads through the data mapper.
	 */
	public static final String PhotoId = "photoId";
	public static final String GalleryId = "galleryId";
	public static final String Comment = "comment";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String LargeImageUrl = "largeImageUrl";
	public static final String SortOrder = "sortOrder";
	/**
	 * Text in "yyyy-MM-dd HH:mm:ss", so text order matches time order for the DESC sort and for
	 * MAX.
	 */
	public static final String ModifiedTime = "modifiedTime";
	/**
	 * A photo counts as active only when this column is "1".
	 */
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Photos";

	public QPPhoto(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPPhoto(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPPhoto(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPPhoto(QPDBContext qpDbContext, String photoId) {
		super(qpDbContext, photoId);
	}

	public QPPhoto(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPPhoto(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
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
		return PhotoId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ordered by sortOrder, with newer photos first when sortOrder ties.
		QPDatabaseQuery query = new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setOrderBy(SortOrder, ModifiedTime + " DESC");
		// The first parameter, when present and not null, limits the list to that gallery;
		// otherwise all active photos of all galleries are returned. There is no join here, so a
		// gallery's qmActive does not filter these rows.
		if (parameters != null && parameters.length > 0 && parameters[0] != null) {
			query.setWhereClause(GalleryId, parameters[0]);
		}
		return query;
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			// Entries that are not JSON objects give null and are skipped.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				// A new instance for each element, so one element's values never carry over into
				// the next.
				new QPPhoto(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Fills the fields from the JSON and then writes them with save.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getPhotoId() {
		return getDataMapper().getString(PhotoId);
	}

	public String getGalleryId() {
		return getDataMapper().getString(GalleryId);
	}

	/**
	 * The photo's caption.
	 */
	public String getComment() {
		return getDataMapper().getString(Comment);
	}

	/**
	 * The three sizes are separate columns.
	 */
	public String getSmallImageUrl() {
		return getDataMapper().getString(SmallImageUrl);
	}

	public String getMediumImageUrl() {
		return getDataMapper().getString(MediumImageUrl);
	}

	public String getLargeImageUrl() {
		return getDataMapper().getString(LargeImageUrl);
	}

	public String getModifiedTime() {
		return getDataMapper().getString(ModifiedTime);
	}
}
