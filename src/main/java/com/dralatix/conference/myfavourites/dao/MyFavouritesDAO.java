package com.dralatix.conference.myfavourites.dao;

import android.database.Cursor;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

/**
 * The objects of one type (documents, exhibitors, attendees) the user keeps as favourites, in UserInfoDB.
 */
public abstract class MyFavouritesDAO extends QPBaseDAO<QPMyFavourite> {

	/** The object type of the favourites listed by getListingData(). */
	private final String mObjectType;

	public MyFavouritesDAO(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor, String objectType) {
		super(qpContext, qpLocaleAccessor);
		mObjectType = objectType;
	}

	@Override
	public QPMyFavourite init() {
		return new QPMyFavourite(getDbContext());
	}

	@Override
	public QPMyFavourite init(Cursor cursor) {
		return new QPMyFavourite(getDbContext(), cursor);
	}

	/**
	 * The object of the cursor's row at the given position.
	 */
	@Override
	public QPMyFavourite init(Cursor cursor, int position) {
		cursor.moveToPosition(position);
		return new QPMyFavourite(getDbContext(), cursor);
	}

	@Override
	public QPMyFavourite init(String objectId) {
		return new QPMyFavourite(getDbContext(), objectId);
	}

	@Override
	public QPMyFavourite init(long _id) {
		return new QPMyFavourite(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		return new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMyFavourite.TABLE_NAME)
				.setWhereClause(QPMyFavourite.AttendeeId, QPUserManagerCore.sharedUserManager().getUserAttendeeId())
				.setWhereClause(QPMyFavourite.ObjectType, mObjectType)
				.setWhereClause(QPMyFavourite.QmActive, "1")
				.execute();
	}

	/**
	 * The user's active favourite for the given object, an empty one when there is none.
	 */
	public QPMyFavourite init(String objectId, String attendeeId, String objectType) {
		return first(new QPDatabaseQuery(getDbContext(), "UserInfoDB")
				.setSelect("*")
				.setFrom(QPMyFavourite.TABLE_NAME)
				.setWhereClause(QPMyFavourite.ObjectId, objectId)
				.setWhereClause(QPMyFavourite.AttendeeId, attendeeId)
				.setWhereClause(QPMyFavourite.ObjectType, objectType)
				.setWhereClause(QPMyFavourite.QmActive, "1")
				.execute());
	}

	/**
	 * A new favourite (not saved yet) for the given object.
	 */
	public QPMyFavourite init(QPObject qpObject, String attendeeId, String objectType) {
		return new QPMyFavourite(getDbContext(), qpObject, attendeeId, objectType);
	}

	/**
	 * True when the user has the given object among his active favourites.
	 */
	public boolean isMyFavouriteInDB(String attendeeId, String objectType, String objectId) {
		QPMyFavourite myFavourite = init(objectId, attendeeId, objectType);
		boolean exists = myFavourite.exists();
		myFavourite.invalidate();
		return exists;
	}

	/**
	 * The rows of the given table the user has as favourites.
	 */
	public Cursor getFavouritesWithTable(String objectType, String tableName, String tableIdColumn, String attendeeId) {
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
				.setSelect(tableName + ".*")
				.setFrom(tableName)
				.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, QPMyFavourite.TABLE_NAME, QPMyFavourite.ObjectId, tableName, tableIdColumn)
				.setWhereClause(QPMyFavourite.TABLE_NAME + "." + QPMyFavourite.AttendeeId, attendeeId)
				.setWhereClause(QPMyFavourite.TABLE_NAME + "." + QPMyFavourite.ObjectType, objectType)
				.setWhereClause(QPMyFavourite.TABLE_NAME + "." + QPMyFavourite.QmActive, "1")
				.setWhereClause(tableName + ".qmActive", "1")
				.setOrderBy(QPMyFavourite.TABLE_NAME + "._id")
				.execute();
	}

	/**
	 * The first row of the cursor (an empty object when there is none); closes the cursor.
	 */
	protected QPMyFavourite first(Cursor cursor) {
		QPMyFavourite object = cursor.getCount() > 0 ? init(cursor, 0) : init();
		cursor.close();
		return object;
	}
}
