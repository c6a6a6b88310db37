package com.dralatix.conference.gallery.dao;

import android.database.Cursor;

import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public abstract class PhotoDAO extends QPBaseDAO<QPPhoto> {

	public PhotoDAO(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	/**
	 * The photos of one gallery, in the gallery's order.
	 */
	public abstract Cursor getListingData(String galleryId);

	/**
	 * The most recently changed photos of a gallery, newest first.
	 */
	public abstract Cursor getRecentPhotos(String galleryId, int limit);

	/**
	 * The modified time ("yyyy-MM-dd HH:mm:ss") of the gallery's most recent photo; "" when it has none.
	 */
	public abstract String modifiedTimeOfGalleryBasedOnMostRecentPhoto(String galleryId);
}
