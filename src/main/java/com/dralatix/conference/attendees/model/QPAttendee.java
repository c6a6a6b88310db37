/*
 * Maps one row of the Attendees table in ConferenceDB onto a QPObject whose data mapper holds
 * every column, with a getter and usually a setter per field. Rows arrive as JSON through
 * insertJSONArray and are saved one fresh instance at a time. Setters only change the mapper,
 * since none of them calls save(). Derived values are computed on read: getFullName joins the
 * names, and the photo and thumbnail getters fall back across the three image sizes in opposite
 * orders. getAllQuery limits the base listing to active, published attendees.
 */
package com.dralatix.conference.attendees.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseDataMapper;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.core.database.QPObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class QPAttendee extends QPObject {

	/**
	 * Column names in Attendees; getAllQuery and every accessor address the data mapper through
	 * these keys.
	 */
	public static final String AttendeeId = "attendeeId";
	public static final String FirstName = "firstName";
	public static final String LastName = "lastName";
	public static final String Title = "title";
	public static final String Company = "company";
	public static final String Email = "email";
	public static final String Phone = "phone";
	public static final String Bio = "bio";
	public static final String Website = "website";
	public static final String Category = "category";
	public static final String SmallImageUrl = "smallImageUrl";
	public static final String MediumImageUrl = "mediumImageUrl";
	public static final String LargeImageUrl = "largeImageUrl";
	public static final String AllowEmail = "allowEmail";
	public static final String AllowPhone = "allowPhone";
	public static final String AllowMessage = "allowMessage";
	public static final String ExchangeNumber = "exchangeNumber";
	public static final String PinId = "pinId";
	public static final String Publish = "publish";
	public static final String SortOrder = "sortOrder";
	public static final String QmActive = "qmActive";

	public static final String TABLE_NAME = "Attendees";

	@Override
	public String getDbName() {
		return "ConferenceDB";
	}

	@Override
	public String getTableName() {
		return TABLE_NAME;
	}

	public QPAttendee(QPDBContext qpDbContext) {
		super(qpDbContext);
	}

	public QPAttendee(QPDBContext qpDbContext, Cursor cursor) {
		super(qpDbContext, cursor);
	}

	public QPAttendee(QPDBContext qpDbContext, Cursor cursor, int offset) {
		super(qpDbContext, cursor, offset);
	}

	public QPAttendee(QPDBContext qpDbContext, String objectId) {
		super(qpDbContext, objectId);
	}

	public QPAttendee(QPDBContext qpDbContext, long id) {
		super(qpDbContext, id);
	}

	public QPAttendee(QPDBContext qpDbContext, QPDatabaseDataMapper dataMapper) {
		super(qpDbContext, dataMapper);
	}

	@Override
	public QPDatabaseQuery getAllQuery(String... parameters) {
		// Ignores parameters; both filters compare against the string "1", and no ordering is
		// applied.
		return new QPDatabaseQuery(getDbContext(), getDbName())
			.setSelect("*")
			.setFrom(TABLE_NAME)
			.setWhereClause(QmActive, "1")
			.setWhereClause(Publish, "1");
	}

	@Override
	public void insertJSONArray(JSONArray jsonArray) {
		// Non-object entries come back null from optJSONObject and are skipped; a null array
		// throws NullPointerException at length().
		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject jsonObject = jsonArray.optJSONObject(i);
			if (jsonObject != null) {
				new QPAttendee(getDbContext()).insertJSONObject(jsonObject);
			}
		}
	}

	@Override
	public void insertJSONObject(JSONObject jsonObject) {
		// Fields are copied onto this instance before save(), so the row written holds the JSON
		// values.
		setWithJSONObject(jsonObject);
		save();
	}

//	------------------------------------------------------------
//	region JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------

	public String getAttendeeId() {
		return getDataMapper().getString(AttendeeId);
	}

	public void setAttendeeId(String attendeeId) {
		getDataMapper().setValue(AttendeeId, attendeeId);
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

	/**
	 * First name, a space, last name (the list rows bold the part after "firstName ").
	 */
	public String getFullName() {
		// Nulls become empty strings so the result never contains "null". The space is always
		// added, so a first name "Lee" with no last name gives "Lee ", and two nulls give " ".
		String firstName = getFirstName() == null ? "" : getFirstName();
		String lastName = getLastName() == null ? "" : getLastName();
		return firstName + " " + lastName;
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

	public String getEmail() {
		return getDataMapper().getString(Email);
	}

	public void setEmail(String email) {
		getDataMapper().setValue(Email, email);
	}

	public String getPhone() {
		return getDataMapper().getString(Phone);
	}

	public void setPhone(String phone) {
		getDataMapper().setValue(Phone, phone);
	}

	public String getBio() {
		return getDataMapper().getString(Bio);
	}

	public void setBio(String bio) {
		getDataMapper().setValue(Bio, bio);
	}

	public String getWebsite() {
		return getDataMapper().getString(Website);
	}

	public void setWebsite(String website) {
		getDataMapper().setValue(Website, website);
	}

	public String getCategory() {
		return getDataMapper().getString(Category);
	}

	public void setCategory(String category) {
		getDataMapper().setValue(Category, category);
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

	/**
	 * The largest photo available (large, then medium, then small).
	 */
	public String getAttendeePhotoUrl() {
		// TextUtils.isEmpty treats null and "" alike but not whitespace, so a large URL of " " is
		// returned as is. With large empty and medium "m.jpg" the result is "m.jpg"; with all
		// three empty the small value comes back, null or "".
		String url = getLargeImageUrl();
		if (TextUtils.isEmpty(url)) {
			url = getMediumImageUrl();
		}
		if (TextUtils.isEmpty(url)) {
			url = getSmallImageUrl();
		}
		return url;
	}

	/**
	 * The smallest photo available (small, then medium, then large).
	 */
	public String getAttendeeThumbnailUrl() {
		// The same fallback as getAttendeePhotoUrl in reverse order, so an attendee with only a
		// large image gets that large URL as the thumbnail.
		String url = getSmallImageUrl();
		if (TextUtils.isEmpty(url)) {
			url = getMediumImageUrl();
		}
		if (TextUtils.isEmpty(url)) {
			url = getLargeImageUrl();
		}
		return url;
	}

	public boolean getAllowEmail() {
		return getDataMapper().getBoolean(AllowEmail);
	}

	public void setAllowEmail(boolean allowEmail) {
		// Booleans are stored as 1 or 0, the integer form the queries use for flags such as
		// qmActive and publish; getAllowEmail reads the value back through the mapper's
		// getBoolean.
		getDataMapper().setValue(AllowEmail, allowEmail ? 1 : 0);
	}

	public boolean getAllowPhone() {
		return getDataMapper().getBoolean(AllowPhone);
	}

	public void setAllowPhone(boolean allowPhone) {
		getDataMapper().setValue(AllowPhone, allowPhone ? 1 : 0);
	}

	public boolean getAllowMessage() {
		return getDataMapper().getBoolean(AllowMessage);
	}

	public void setAllowMessage(boolean allowMessage) {
		getDataMapper().setValue(AllowMessage, allowMessage ? 1 : 0);
	}

	public String getExchangeNumber() {
		return getDataMapper().getString(ExchangeNumber);
	}

	/**
	 * Kept as a string, so leading zeros or other non-digit characters survive.
	 */
	public void setExchangeNumber(String exchangeNumber) {
		getDataMapper().setValue(ExchangeNumber, exchangeNumber);
	}

	/**
	 * pinId, publish, sortOrder and qmActive have getters but no setters here; their values come
	 * from loading a row or from the JSON import.
	 */
	public String getPinId() {
		return getDataMapper().getString(PinId);
	}

	public boolean getPublish() {
		return getDataMapper().getBoolean(Publish);
	}

	public int getSortOrder() {
		return getDataMapper().getInt(SortOrder);
	}

	/**
	 * Returned as the raw int rather than a boolean; getAllQuery treats a value of 1 as active.
	 */
	public int getQmActive() {
		return getDataMapper().getInt(QmActive);
	}

//	------------------------------------------------------------
//	endregion JAVA ACCESS METHODS/FUNCTIONS
//	------------------------------------------------------------
}
