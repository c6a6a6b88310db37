/*
 * Maps each kind of activity-feed item to the data source class that supplies it, a default title,
 * an icon, whether that class's constructor needs a Context, and whether the kind appears in the
 * feed filter. The feed items' getComponentType returns one of these constants, and FeedItem reads
 * its icon.
 */
package com.dralatix.conference.activityfeed.dao;

import com.dralatix.conference.announcements.dao.AnnouncementsDataSource;
import com.dralatix.conference.events.dataSource.PopularEventsDataSource;
import com.dralatix.conference.gallery.dataSource.GalleryDataSource;
import com.dralatix.ita.napaexpo2015.R;

public class DataSourceFeedItemLink {

	public enum ComponentType {
		Announcements(AnnouncementsDataSource.class, "Announcements", false, R.drawable.icon_activity_announcement,
				true),
		/**
		 * Twitter is the only constant whose data source constructor is flagged as needing a
		 * Context.
		 */
		Twitter(TwitterDataSource.class, "Twitter",
				true, R.drawable.icon_activity_twitter,true),
		Events(PopularEventsDataSource.class, "What's On", false,
				R.drawable.icon_activity_time,true),
		Gallery(GalleryDataSource.class, "Gallery", false,
				R.drawable.icon_activity_gallery,true),
        /**
         * The three layout-only kinds use icon 0 and false for the filter flag, so they never show
         * as filter choices.
         */
        BlankFeedItem(BlankDataSource.class, "Blank", false,
                0,false),
		LogoFeedItem(LogoDataSource.class, "Logo", false,
                0,false),
		ArrowFeedItem(ArrowDataSource.class, "Arrows", false,
                0,false);

		private final Class mDataSourceClass;
		private final String mDefaultTitle;
		private final int mIconResourceId;
		private final boolean mConstructorRequiresContext;
		private final boolean mDisplayInFilter;

		/**
		 * The argument order puts the context flag before the icon id, which differs from the
		 * field order.
		 */
		private ComponentType(Class dataSourceClass, String defaultTitle,
				boolean constructorRequiresContext,int iconResourceId, boolean displayInFilter) {
			mDataSourceClass = dataSourceClass;
			mDefaultTitle = defaultTitle;
			mConstructorRequiresContext = constructorRequiresContext;
			mIconResourceId = iconResourceId;
			mDisplayInFilter = displayInFilter;
		}

		public Class getDataSourceClass() {
			return mDataSourceClass;
		}

		public boolean getConstructorRequiresContext() {
			return mConstructorRequiresContext;
		}

		public int getIconResourceId() {
			return mIconResourceId;
		}

		public String getDefaultTitle() {
			return mDefaultTitle;
		}
		
		public boolean getDisplayInFilter() {
			return mDisplayInFilter;
		}
	}
}
