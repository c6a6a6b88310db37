/*
 * Maps one row of the Speakers table in ConferenceDB. Each row holds the speaker's id, names,
 * title, company, description, email, three image URLs of different sizes, a sort order and a
 * qmActive flag. Each accessor reads or writes one key of the base class's data mapper. JSON
 * import builds and saves one instance per array element, and the list query returns only rows
 * with qmActive 1. getDisplayName joins the two name fields into one label.
 */
package com.dralatix.conference.speakers.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPSpeaker extends QPObject {

	/**
	 * Column names, used as data mapper keys by the getters and setters below.
	 */
	public static final String SpeakerId = "speakerId";
	public static final String FirstName = "firstName";
	public static final String LastName = "lastName";
	public static final String Title = "title";
	public static final String Company = "company";
	public static final String Description = "description";
	public static final String Email = "email";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String LargeImageUrl = "largeImageUrl";
	/**
	 * An integer stored per speaker; getAllQuery does not sort by it, so any ordering is left to
	 * the caller.
	 */
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Speakers";

	@Override
	public String getDbName() {
		// Speakers are conference content, so they sit in ConferenceDB rather than the per-user
		// UserInfoDB used by notes, favourites and schedule rows.
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPSpeaker(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPSpeaker(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPSpeaker(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPSpeaker(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPSpeaker(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPSpeaker(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Parameters are ignored and no ordering is set; only rows whose qmActive equals "1" are
		// selected.
		return new QPDatabaseQuery(getDbContext(), getDbName())
				.setSelect("*")
				.setFrom(TABLE_NAME)
				.setWhereClause("qmActive", "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		if (jsonArray == null) {
			return;
		}
		for (int i = 0; i < jsonArray.length(); i++) {
			// One new instance per element, saved straight away; optJSONObject returns null for
			// elements that are not objects.
			new QPSpeaker(getDbContext()).insertJSONObject(jsonArray.optJSONObject(i));
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getSpeakerId() {
		return getDataMapper().getString(SpeakerId);
	}

	public void setSpeakerId(String speakerId) {
		getDataMapper().setValue(SpeakerId, speakerId);
	}

	public String getFirstName() {
		return getDataMapper().getString(FirstName);
	}

	public void setFirstName(String firstName) {
		getDataMapper().setValue(FirstName, firstName);
	}

	public String getLastName() {
		return getDataMapper().getString(LastName);
	}

	public void setLastName(String lastName) {
		getDataMapper().setValue(LastName, lastName);
	}

	public String getTitle() {
		return getDataMapper().getString(Title);
	}

	public void setTitle(String title) {
		getDataMapper().setValue(Title, title);
	}

	public String getCompany() {
		return getDataMapper().getString(Company);
	}

	public void setCompany(String company) {
		getDataMapper().setValue(Company, company);
	}

	public String getDescription() {
		return getDataMapper().getString(Description);
	}

	public void setDescription(String description) {
		getDataMapper().setValue(Description, description);
	}

	public String getEmail() {
		return getDataMapper().getString(Email);
	}

	public void setEmail(String email) {
		getDataMapper().setValue(Email, email);
	}

	public String getSmallImageUrl() {
		return getDataMapper().getString(SmallImageUrl);
	}

	public void setSmallImageUrl(String smallImageUrl) {
		getDataMapper().setValue(SmallImageUrl, smallImageUrl);
	}

	public String getMediumImageUrl() {
		return getDataMapper().getString(MediumImageUrl);
	}

	public void setMediumImageUrl(String mediumImageUrl) {
		getDataMapper().setValue(MediumImageUrl, mediumImageUrl);
	}

	public String getLargeImageUrl() {
		return getDataMapper().getString(LargeImageUrl);
	}

	public void setLargeImageUrl(String largeImageUrl) {
		getDataMapper().setValue(LargeImageUrl, largeImageUrl);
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
	 * First and last name.
	 */
	public String getDisplayName() {
		// Null names are treated as empty strings, so the concatenation below never produces the
		// text "null".
		String firstName = getFirstName() == null ? "" : getFirstName();
		String lastName = getLastName() == null ? "" : getLastName();
		// With no first name, the last name is returned as is, untrimmed; otherwise both are
		// joined by a space and trimmed, so ("Jo", "Ray") gives "Jo Ray", ("Jo", null) gives "Jo"
		// and (null, null) gives "".
		return TextUtils.isEmpty(firstName) ? lastName : (firstName + " " + lastName).trim();
	}

}
