/*
 * Maps one Exhibitors row of ConferenceDB, the table ExhibitorDAOImpl queries. The constants name
 * its columns and are the keys the getters pass to the data mapper. The constructors build an
 * empty object or load one from a cursor (optionally at a column offset), an object id or a row
 * id, and JSON import fills and saves one row per object.
 */
package com.dralatix.conference.exhibitors.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An exhibitor of the event: its company, booth and logo (imageUrl).
 */
public class QPExhibitor extends QPObject {

	/**
	 * Column names; the DAO's getColumnNames requires only some of them, so a cursor passes
	 * isValidData without country, email, phone or url.
	 */
	public static final String ExhibitorId = "exhibitorId";
	public static final String Company = "company";
	public static final String Description = "description";
	public static final String BoothNumber = "boothNumber";
	public static final String Country = "country";
	public static final String Email = "email";
	public static final String Phone = "phone";
	public static final String Url = "url";
	public static final String ImageUrl = "imageUrl";
	public static final String SortOrder = "sortOrder";
	public static final String Publish = "publish";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Exhibitors";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPExhibitor(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPExhibitor(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPExhibitor(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPExhibitor(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPExhibitor(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPExhibitor(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores the parameters and keeps active rows only; unpublished exhibitors are included,
		// unlike in the DAO readers.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A new instance per element keeps each JSON object as its own row; entries that are not
		// objects are skipped.
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPExhibitor(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The fields are set from the JSON before save writes them.
		setWithJSONObject(jsonObject);
		save();
	}

	public String getExhibitorId() {
		return getDataMapper().getString(ExhibitorId);
	}

	public String getCompany() {
		return getDataMapper().getString(Company);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public String getBoothNumber() {
		return getDataMapper().getString(BoothNumber);
	}

	public String getCountry() {
		return getDataMapper().getString(Country);
	}

	public String getEmail() {
		return getDataMapper().getString(Email);
	}

	public String getPhone() {
		return getDataMapper().getString(Phone);
	}

	/**
	 * The website; the details view also uses it as the logo's tap target.
	 */
	public String getUrl() {
		return getDataMapper().getString(Url);
	}

	/**
	 * The logo address, loaded into the details view with a default placeholder.
	 */
	public String getImageUrl() {
		return getDataMapper().getString(ImageUrl);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	public boolean getPublish() {
		return getDataMapper().getBoolean(Publish);
	}
}
