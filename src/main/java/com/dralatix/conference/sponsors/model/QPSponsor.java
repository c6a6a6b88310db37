/*
 * Maps one row of the Sponsors table in ConferenceDB. Each row holds the sponsor's id, company,
 * type, description, image URL and web URL, a block of contact fields from title to country, a
 * sort order and a qmActive flag. Every getter and setter reads or writes one key of the base
 * class's data mapper, with no conversion or default. JSON import builds and saves one new
 * instance per array element, and the list query keeps only rows whose qmActive is 1.
 */
package com.dralatix.conference.sponsors.model;

import android.database.Cursor;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPSponsor extends QPObject {

	/**
	 * Column names, used as data mapper keys by every accessor below.
	 */
	public static final String SponsorId = "sponsorId";
	public static final String Company = "company";
	/**
	 * Free-text type string; no allowed values are defined in this class.
	 */
	public static final String Type = "type";
	public static final String Description = "description";
	public static final String ImageUrl = "imageUrl";
	public static final String Url = "url";
	/**
	 * The contact fields from title to country are each stored as their own string column, with no
	 * format checks in this class.
	 */
	public static final String ContactTitle = "contactTitle";
	public static final String ContactFullName = "contactFullName";
	public static final String ContactEmail = "contactEmail";
	public static final String ContactPhone = "contactPhone";
	public static final String ContactStreet = "contactStreet";
	public static final String ContactCity = "contactCity";
	public static final String ContactState = "contactState";
	public static final String ContactPostalCode = "contactPostalCode";
	public static final String ContactCountry = "contactCountry";
	/**
	 * Integer stored per sponsor; getAllQuery does not sort by it.
	 */
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Sponsors";

	@Override
	public String getDbName() {
		// Sponsors are conference content and live in ConferenceDB, not in the per-user
		// UserInfoDB.
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPSponsor(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSponsor(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSponsor(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSponsor(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSponsor(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSponsor(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Parameters are ignored; only rows with qmActive equal to "1" are selected, in no set
		// order.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// A null array inserts nothing and returns quietly.
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// A fresh instance per element keeps values from one sponsor out of the next;
			// non-object elements reach insertJSONObject as null.
			new QPSponsor(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Copies the JSON into the mapper, then saves; the result of save is not checked, so a
		// failed write goes unnoticed here.
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getSponsorId() {
		return getDataMapper().getString(SponsorId);
	}

	public void setSponsorId(String sponsorId) {
		getDataMapper().setValue(SponsorId, sponsorId);
	}

	public String getCompany() {
		return getDataMapper().getString(Company);
	}

	public void setCompany(String company) {
		getDataMapper().setValue(Company, company);
	}

	public String getType() {
		return getDataMapper().getString(Type);
	}

	public void setType(String type) {
		getDataMapper().setValue(Type, type);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public void setDescription(String description) {
		getDataMapper().setValue(Description, description);
	}

	public String getImageUrl() {
		return getDataMapper().getString(ImageUrl);
	}

	public void setImageUrl(String imageUrl) {
		getDataMapper().setValue(ImageUrl, imageUrl);
	}

	public String getUrl() {
		return getDataMapper().getString(Url);
	}

	public void setUrl(String url) {
		getDataMapper().setValue(Url, url);
	}

	public String getContactTitle() {
		return getDataMapper().getString(ContactTitle);
	}

	public void setContactTitle(String contactTitle) {
		getDataMapper().setValue(ContactTitle, contactTitle);
	}

	public String getContactFullName() {
		// One combined name string; unlike QPSpeaker, this class does not split it into first and
		// last names.
		return getDataMapper().getString(ContactFullName);
	}

	public void setContactFullName(String contactFullName) {
		getDataMapper().setValue(ContactFullName, contactFullName);
	}

	public String getContactEmail() {
		return getDataMapper().getString(ContactEmail);
	}

	public void setContactEmail(String contactEmail) {
		getDataMapper().setValue(ContactEmail, contactEmail);
	}

	public String getContactPhone() {
		return getDataMapper().getString(ContactPhone);
	}

	public void setContactPhone(String contactPhone) {
		getDataMapper().setValue(ContactPhone, contactPhone);
	}

	public String getContactStreet() {
		return getDataMapper().getString(ContactStreet);
	}

	public void setContactStreet(String contactStreet) {
		getDataMapper().setValue(ContactStreet, contactStreet);
	}

	public String getContactCity() {
		return getDataMapper().getString(ContactCity);
	}

	public void setContactCity(String contactCity) {
		getDataMapper().setValue(ContactCity, contactCity);
	}

	public String getContactState() {
		return getDataMapper().getString(ContactState);
	}

	public void setContactState(String contactState) {
		getDataMapper().setValue(ContactState, contactState);
	}

	public String getContactPostalCode() {
		return getDataMapper().getString(ContactPostalCode);
	}

	public void setContactPostalCode(String contactPostalCode) {
		getDataMapper().setValue(ContactPostalCode, contactPostalCode);
	}

	public String getContactCountry() {
		return getDataMapper().getString(ContactCountry);
	}

	public void setContactCountry(String contactCountry) {
		getDataMapper().setValue(ContactCountry, contactCountry);
	}

	public int getSortOrder() {
		// Read as an int from the mapper; what a missing value yields depends on the data mapper.
		return getDataMapper().getInt(SortOrder);
	}

	public void setSortOrder(int sortOrder) {
		getDataMapper().setValue(SortOrder, sortOrder);
	}

	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

	public void setQmActive(int qmActive) {
		// Once saved, a 0 here hides the sponsor from getAllQuery while its row remains.
		getDataMapper().setValue(QmActive, qmActive);
	}

//	------------------------------------------------------------
//	endregion JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

}
