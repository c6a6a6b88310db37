/*
 * Builds QPGallery objects on the DAO's database context: empty, from a cursor row, from a gallery
 * id or from a row _id. It also queries the gallery listing.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class GalleryDAOImpl extends GalleryDAO {

	public GalleryDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPGallery init() {
		return new QPGallery(getDbContext());
	}

	@Override
	public QPGallery init(Cursor cursor) {
		return new QPGallery(getDbContext(), cursor);
	}

	@Override
	public QPGallery init(Cursor cursor, int offset) {
		// Reads the row at the given cursor offset rather than the cursor's current row.
		return new QPGallery(getDbContext(), cursor, offset);
	}

	@Override
	public QPGallery init(String galleryId) {
		return new QPGallery(getDbContext(), galleryId);
	}

	@Override
	public QPGallery init(long _id) {
		return new QPGallery(getDbContext(), _id);
	}

	/**
	 * The active galleries, by sort order and title.
	 */
	@Override
	public Cursor getListingData() {
		// Only rows whose qmActive is "1" are listed. Ties on sortOrder are ordered by lowercase
		// title, so with equal sortOrder "apple" comes before "Banana".
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Galleries.*")
			.setFrom(QPGallery.TABLE_NAME)
			.setWhereClause("Galleries.qmActive", "1")
			.setOrderBy("Galleries.sortOrder", QPDatabaseQuery.lowerFunction("Galleries.title"))
			.execute();
	}
}
