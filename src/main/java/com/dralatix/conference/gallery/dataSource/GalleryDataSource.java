/*
 * Builds the activity feed's gallery items. loadFeedItems finds the gallery component by name,
 * takes its gallery and photo DAOs, and walks the active galleries in listing order. It adds a
 * GalleryFeedItem, which is given the photo DAO, for each gallery whose most recent photo time is
 * not empty.
 */
package com.dralatix.conference.gallery.dataSource;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.conference.activityfeed.dao.DataSource;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.core.tools.log.QL;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.ArrayList;

/**
 * The gallery cards of the activity feed: one for each gallery holding photos, with its most recent ones.
 */
public class GalleryDataSource extends DataSource {

	public GalleryDataSource(QPQuickEvent qpQuickEvent, Boolean isTransparencyOn) {
		super(qpQuickEvent, isTransparencyOn);
	}

	@Override
	public DataSourceFeedItemLink.ComponentType getComponentType() {
		return DataSourceFeedItemLink.ComponentType.Gallery;
	}

	@Override
	protected ArrayList<FeedItem> loadFeedItems() {
		ArrayList<FeedItem> items = new ArrayList<FeedItem>();
		QPGalleryComponent galleryComponent = (QPGalleryComponent) mQPQuickEvent.getQPComponentsByName()
				.get(QPGalleryComponent.getComponentName());
		// A missing component gives a logged warning and an empty list, not null.
		if (galleryComponent == null) {
			QL.with(this).w("Gallery component could not be found in the QuickEvent.");
			return items;
		}
		GalleryDAO galleryDAO = galleryComponent.getGalleryDAO();
		PhotoDAO photoDAO = galleryComponent.getPhotoDAO();
		Cursor cursor = galleryDAO.getListingData();
		if (cursor != null) {
			// convertToList reads the whole cursor, which is closed after the loop.
			for (QPGallery gallery : galleryDAO.convertToList(cursor)) {
				if (TextUtils.isEmpty(photoDAO.modifiedTimeOfGalleryBasedOnMostRecentPhoto(gallery.getGalleryId()))) {
					// no photos in this gallery: no card
					gallery.invalidate();
					continue;
				}
				items.add(new GalleryFeedItem(mQPQuickEvent, photoDAO, gallery, mIsTransparencyOn));
			}
			cursor.close();
		}
		return items;
	}
}
