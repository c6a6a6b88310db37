package com.dralatix.conference.myexhibitors.dao;

import android.database.Cursor;

import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The exhibitors the user keeps as favourites.
 */
public abstract class MyExhibitorsDAO extends QPBaseDAO<QPMyFavourite> {

	public MyExhibitorsDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
	}

	/**
	 * The user's active favourite for the given object, an empty one when there is none.
	 */
	public abstract QPMyFavourite init(String objectId, String attendeeId, String objectType);

	/**
	 * A new favourite (not saved yet) for the given object.
	 */
	public abstract QPMyFavourite init(QPObject qpObject, String attendeeId, String objectType);

	/**
	 * True when the user has the given object among his active favourites.
	 */
	public abstract boolean isMyFavouriteInDB(String attendeeId, String objectType, String objectId);

	/**
	 * The rows of the given table the user has as favourites.
	 */
	public abstract Cursor getFavouritesWithTable(String objectType, String tableName, String tableIdColumn, String attendeeId);

}
