/*
 * Maps one row of the Documents table in ConferenceDB to an object. The string constants name its
 * columns, the constructors pass creation from a cursor, object id, row id or data mapper on to
 * QPObject, and each getter reads its column through the data mapper. getAllQuery selects every
 * column of the rows whose qmActive and publish are both "1". Server JSON comes in through
 * insertJSONArray, which hands each object to a fresh QPDocument that copies the fields and saves
 * itself.
 */
package com.dralatix.conference.documents.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A document of the event; one with an exhibitorId is an exhibitor's collateral, one with an eventId
 * belongs to that session.
 */
public class QPDocument extends QPObject {

	/**
	 * Column names, used both as data mapper keys and in queries, so renaming one changes which
	 * column is read and written.
	 */
	public static final String DocumentId = "documentId";
	public static final String Title = "title";
	public static final String Description = "description";
	public static final String DocumentUrl = "documentUrl";
	public static final String CategoryType = "categoryType";
	public static final String EventId = "eventId";
	public static final String ExhibitorId = "exhibitorId";
	public static final String SortOrder = "sortOrder";
	public static final String Publish = "publish";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Documents";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPDocument(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPDocument(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPDocument(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPDocument(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPDocument(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPDocument(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setWhereClause(Publish, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Each element gets its own new QPDocument, so fields saved for one row never carry over
		// into the next. Elements that are not JSON objects, for which optJSONObject returns null
		// (a bare string or number), are skipped without error.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPDocument(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The JSON fields must be set before save(), because save stores the object's current
		// values.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getDocumentId() {
		return getDataMapper().getString(DocumentId);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public String getDocumentUrl() {
		return getDataMapper().getString(DocumentUrl);
	}

	public String getCategoryType() {
		return getDataMapper().getString(CategoryType);
	}

	public String getEventId() {
		return getDataMapper().getString(EventId);
	}

	public String getExhibitorId() {
		return getDataMapper().getString(ExhibitorId);
	}

	/**
	 * Read as an int through the data mapper, unlike the other getters, which return strings.
	 */
	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}
}
