/*
 * Every photo query starts from getPhotosQuery, which keeps only active photos in active
 * galleries. Each public method then adds a gallery filter, an order, a limit or a different
 * select. The init overloads build QPPhoto objects on the DAO's database context.
 */
package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class PhotoDAOImpl extends PhotoDAO {

	public PhotoDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPPhoto init() {
		return new QPPhoto(getDbContext());
	}

	@Override
	public QPPhoto init(Cursor cursor) {
		return new QPPhoto(getDbContext(), cursor);
	}

	@Override
	public QPPhoto init(Cursor cursor, int offset) {
		return new QPPhoto(getDbContext(), cursor, offset);
	}

	@Override
	public QPPhoto init(String photoId) {
		return new QPPhoto(getDbContext(), photoId);
	}

	@Override
	public QPPhoto init(long _id) {
		return new QPPhoto(getDbContext(), _id);
	}

	/**
	 * The active photos of the active galleries.
	 */
	protected QPDatabaseQuery getPhotosQuery() {
		// The inner join on galleryId drops photos whose gallery row is missing and lets the
		// Galleries.qmActive filter apply.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Photos.*")
			.setFrom(QPPhoto.TABLE_NAME)
			.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "Galleries", "galleryId")
			.setWhereClause("Photos.qmActive", "1")
			.setWhereClause("Galleries.qmActive", "1");
	}

	/**
	 * All the photos, gallery by gallery.
	 */
	@Override
	public Cursor getListingData() {
		// Galleries in listing order, then photos by their own sortOrder, with the newest first
		// when sortOrder ties.
		return getPhotosQuery()
			.setOrderBy("Galleries.sortOrder", QPDatabaseQuery.lowerFunction("Galleries.title"), "Photos.sortOrder", "Photos.modifiedTime DESC")
			.execute();
	}

	@Override
	public Cursor getListingData(String galleryId) {
		return getPhotosQuery()
			.setWhereClause("Photos.galleryId", galleryId)
			.setOrderBy("Photos.sortOrder", "Photos.modifiedTime DESC")
			.execute();
	}

	@Override
	public Cursor getRecentPhotos(String galleryId, int limit) {
		return getPhotosQuery()
			.setWhereClause("Photos.galleryId", galleryId)
			.setOrderBy("Photos.modifiedTime DESC", "Photos._id DESC")
			.setLimit(limit)
			.execute();
	}

	@Override
	public String modifiedTimeOfGalleryBasedOnMostRecentPhoto(String galleryId) {
		// The aggregate returns one row even for a gallery with no photos, and its value is then
		// NULL, which the isNull check handles.
		Cursor cursor = getPhotosQuery()
			.setSelect("MAX(Photos.modifiedTime)")
			.setWhereClause("Photos.galleryId", galleryId)
			.execute();
		String modifiedTime = null;
		if (cursor != null) {
			// The times use the "yyyy-MM-dd HH:mm:ss" format, so the text MAX is also the latest
			// time.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				modifiedTime = cursor.getString(0);
			}
			cursor.close();
		}
		// Callers test for "" to find galleries without photos, as GalleryDataSource does.
		return modifiedTime == null ? "" : modifiedTime;
	}
}
