package com.dralatix.conference.interactivemaps.dao;

import android.database.Cursor;

import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * Links the objects of one DAO (sessions, exhibitors...) to the landmarks showing them: a landmark points at
 * an object through its objectType (the DAO's object type name, its table) and tableId (the object's id).
 */
public abstract class LandmarkObjectBaseDAO {

	protected QPQuickEvent mQuickEvent;
	protected QPBaseDAO<? extends QPObject> mObjectDAO;

	public LandmarkObjectBaseDAO(QPQuickEvent quickEvent, QPBaseDAO<? extends QPObject> objectDAO) {
		mQuickEvent = quickEvent;
		mObjectDAO = objectDAO;
	}

	public QPQuickEvent getQuickEvent() {
		return mQuickEvent;
	}

	public QPBaseDAO<? extends QPObject> getObjectDAO() {
		return mObjectDAO;
	}

	/** The table of the objects (the DAO's object type name). */
	protected String getObjectTableName() {
		return mObjectDAO.getObjectTypeName();
	}

	/** The column of the objects' own id ("Events" -> "eventId"). */
	protected String getObjectIdColumnName() {
		String table = getObjectTableName();
		String singular = table.endsWith("s") ? table.substring(0, table.length() - 1) : table;
		return Character.toLowerCase(singular.charAt(0)) + singular.substring(1) + "Id";
	}

	private QPDatabaseQuery getLandmarksOfObjectQuery(String objectId) {
		return new QPDatabaseQuery(mObjectDAO.getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPLandmark.TABLE_NAME)
			.setWhereClause(QPLandmark.QmActive, "1")
			.setWhereClause(QPLandmark.ObjectType, getObjectTableName())
			.setWhereClause(QPLandmark.TableId, objectId)
			.setOrderBy(QPLandmark.SortOrder, QPDatabaseQuery.lowerFunction(QPLandmark.Name));
	}

	/**
	 * The landmarks showing the object (rows of Landmarks).
	 */
	public Cursor getLandmarksByObjectId(String objectId) {
		return getLandmarksOfObjectQuery(objectId).execute();
	}

	/**
	 * The first landmark showing the object, null when there is none.
	 */
	public QPLandmark getFirstLandmarkByObjectId(String objectId) {
		Cursor cursor = getLandmarksOfObjectQuery(objectId).setLimit(1).execute();
		QPLandmark landmark = null;
		if (cursor.getCount() > 0) {
			landmark = new QPLandmark(mObjectDAO.getDbContext(), cursor);
		}
		cursor.close();
		return landmark;
	}

	public boolean isObjectAssociatedWithLandmark(String objectId) {
		Cursor cursor = getLandmarksOfObjectQuery(objectId).setLimit(1).execute();
		boolean isAssociated = cursor.getCount() > 0;
		cursor.close();
		return isAssociated;
	}

	/**
	 * The objects shown at the landmark (rows of the objects' table, not deleted).
	 */
	public Cursor getNearbyObjectsWithLandmarkId(String landmarkId) {
		String table = getObjectTableName();
		return new QPDatabaseQuery(mObjectDAO.getDbContext(), "ConferenceDB")
			.setSelect(table + ".*")
			.setFrom(table)
			.setWhereClause(table + ".qmActive", "1")
			.setWhere(String.format("%s.%s IN (SELECT tableId FROM %s WHERE landmarkId = '%s' AND objectType = '%s' AND qmActive = 1)",
					table, getObjectIdColumnName(), QPLandmark.TABLE_NAME, QPDatabaseQuery.escape(landmarkId), QPDatabaseQuery.escape(table)))
			.execute();
	}
}
