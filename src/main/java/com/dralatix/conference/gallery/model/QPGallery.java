/*
 * Maps a row of the Galleries table in ConferenceDB onto QPObject, with galleryId as the object
 * id. The constructors build an empty gallery or load one from a cursor row, a gallery id, a row
 * id or a data mapper. getAllQuery lists active galleries by sortOrder and then lowercase title.
 * JSON arrays from the server are stored one object at a time.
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
 * A photo gallery of the event: a titled album of photos (QPPhoto rows with its galleryId).
 */
public class QPGallery extends QPObject {

	/**
	 * Column names, used both in queries and in reads through the data mapper.
	 */
	public static final String GalleryId = "galleryId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String SortOrder = "sortOrder";
	/**
	 * A row counts as active only when this column is "1".
	 */
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Galleries";

	public QPGallery(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPGallery(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPGallery(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPGallery(QPDBContext qpDbContext, String galleryId) {
		super(qpDbContext, galleryId);
	}

	public QPGallery(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPGallery(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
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
		return GalleryId;
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// The parameters are ignored; every active gallery is returned.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setOrderBy(SortOrder, QPDatabaseQuery.lowerFunction(Title));
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.length(); i++) {
			// Entries that are not JSON objects give null and are skipped.
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				// A new instance for each element, so one element's values never carry over into
				// the next.
				new QPGallery(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Fills the fields from the JSON and then writes them with save.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getGalleryId() {
		return getDataMapper().getString(GalleryId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	/**
	 * The gallery's cover image for the galleries list.
	 */
	public String getSmallImageUrl() {
		return getDataMapper().getString(SmallImageUrl);
	}

	public int getSortOrder() {
		// Read as an int, unlike the string columns.
		return getDataMapper().getInt(SortOrder);
	}
}
