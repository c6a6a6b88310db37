/*
 * A venue record stored in the "Venues" table of "ConferenceDB". Its values live in the data
 * mapper inherited from QPObject and are read and written under the key constants declared here. A
 * JSON array is stored one record per element, each through a fresh instance. The all-rows query
 * returns only rows whose qmActive is "1". The header text falls back to a localized "General"
 * when the venue type is empty.
 */
package com.dralatix.conference.venues.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;
import com.dralatix.quickstart.localization.L;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPVenue extends QPObject {

	/**
	 * Each accessor below passes one of these keys to the data mapper, and a getter uses the same
	 * key as its setter, so a value set with setName is read back by getName.
	 */
	public static final String VenueId = "venueId";
	public static final String Name = "name";
	public static final String VenueType = "venueType";
	public static final String Description = "description";
	public static final String Address = "address";
	public static final String City = "city";
	public static final String State = "state";
	public static final String Zip = "zip";
	public static final String Country = "country";
	public static final String Phone = "phone";
	public static final String Website = "website";
	public static final String Latitude = "latitude";
	public static final String Longitude = "longitude";
	public static final String MapFileUrl = "mapFileUrl";
	public static final String SortOrder = "sortOrder";
	/**
	 * getAllQuery filters on this column with the literal "qmActive", so renaming the constant
	 * alone would not change that filter.
	 */
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Venues";

	/**
	 * getDbName and getTableName together tell QPObject where this record is stored.
	 */
	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	/**
	 * Every constructor only forwards its arguments to QPObject, so how a cursor, an offset, an
	 * object id, a row id or a data mapper fills the record is decided there.
	 */
	public QPVenue(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPVenue(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPVenue(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPVenue(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPVenue(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPVenue(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	/**
	 * The parameters are ignored. The query selects every column of Venues with qmActive set to
	 * "1", so inactive venues are left out.
	 */
	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A null array stores nothing.
		if (jsonArray == null) {
			return;
		}
		// Each element goes through a new QPVenue, so values set for one venue do not carry over
		// into the next. optJSONObject gives null for an element that is not an object, and that
		// null is passed on as is.
		for (int i = 0; i < jsonArray.length(); i++) {
			new QPVenue(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// The JSON values must be applied before save, because save stores whatever the mapper
		// holds at that moment.
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getVenueId() {
		return getDataMapper().getString(VenueId);
	}

	public void setVenueId(String venueId) {
		getDataMapper().setValue(VenueId, venueId);
	}

	public String getName() {
		return getDataMapper().getString(Name);
	}

	public void setName(String name) {
		getDataMapper().setValue(Name, name);
	}

	public String getVenueType() {
		return getDataMapper().getString(VenueType);
	}

	public void setVenueType(String venueType) {
		getDataMapper().setValue(VenueType, venueType);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public void setDescription(String description) {
		getDataMapper().setValue(Description, description);
	}

	public String getAddress() {
		return getDataMapper().getString(Address);
	}

	public void setAddress(String address) {
		getDataMapper().setValue(Address, address);
	}

	public String getCity() {
		return getDataMapper().getString(City);
	}

	public void setCity(String city) {
		getDataMapper().setValue(City, city);
	}

	public String getState() {
		return getDataMapper().getString(State);
	}

	public void setState(String state) {
		getDataMapper().setValue(State, state);
	}

	public String getZip() {
		return getDataMapper().getString(Zip);
	}

	public void setZip(String zip) {
		getDataMapper().setValue(Zip, zip);
	}

	public String getCountry() {
		return getDataMapper().getString(Country);
	}

	public void setCountry(String country) {
		getDataMapper().setValue(Country, country);
	}

	public String getPhone() {
		return getDataMapper().getString(Phone);
	}

	public void setPhone(String phone) {
		getDataMapper().setValue(Phone, phone);
	}

	public String getWebsite() {
		return getDataMapper().getString(Website);
	}

	public void setWebsite(String website) {
		getDataMapper().setValue(Website, website);
	}

	/**
	 * Coordinates are read and written as doubles, and the sort order and the qmActive flag as
	 * ints.
	 */
	public double getLatitude() {
		return getDataMapper().getDouble(Latitude);
	}

	public void setLatitude(double latitude) {
		getDataMapper().setValue(Latitude, latitude);
	}

	public double getLongitude() {
		return getDataMapper().getDouble(Longitude);
	}

	public void setLongitude(double longitude) {
		getDataMapper().setValue(Longitude, longitude);
	}

	public String getMapFileUrl() {
		return getDataMapper().getString(MapFileUrl);
	}

	public void setMapFileUrl(String mapFileUrl) {
		getDataMapper().setValue(MapFileUrl, mapFileUrl);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	public void setSortOrder(int sortOrder) {
		getDataMapper().setValue(SortOrder, sortOrder);
	}

	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		getDataMapper().setValue(QmActive, qmActive);
	}

//	------------------------------------------------------------
//	endregion JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	/**
	 * The section a venue is listed under: its type, else "General".
	 */
	public String getHeaderText() {
		// TextUtils.isEmpty is true for both null and "". A type of "Hotel" is returned unchanged,
		// while a null or "" type gives the localized LABEL_GENERAL, with "General" passed as the
		// fallback.
		String venueType = getVenueType();
		if (TextUtils.isEmpty(venueType)) {
			return L.getString(L.LABEL_GENERAL, "General");
		}
		return venueType;
	}

}
