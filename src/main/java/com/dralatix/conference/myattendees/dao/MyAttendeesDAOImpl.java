package com.dralatix.conference.myattendees.dao;

import android.database.Cursor;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.myfavourites.model.QPMyFavourite;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class MyAttendeesDAOImpl extends MyAttendeesDAO {

	/** The object type of the favourites listed by getListingData(). */
	private static final String OBJECT_TYPE = "Attendees";

	public MyAttendeesDAOImpl(QPContext qpContext, QPLocaleAccessor qpLocaleAccessor) {
		super(qpContext, qpLocaleAccessor);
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
				.setWhereClause(QPMyFavourite.ObjectType, OBJECT_TYPE)
				.setWhereClause(QPMyFavourite.QmActive, "1")
				.execute();
	}

	@Override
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

	@Override
	public QPMyFavourite init(QPObject qpObject, String attendeeId, String objectType) {
		return new QPMyFavourite(getDbContext(), qpObject, attendeeId, objectType);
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
