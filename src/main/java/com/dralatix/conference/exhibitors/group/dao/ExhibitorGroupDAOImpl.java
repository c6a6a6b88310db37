/*
 * Reads exhibitor groups and their members from the conference database. Groups come from
 * ExhibitorGroups and membership from the link table, so the root groups query and the member
 * queries meet through a subquery on exhibitorGroupId. Member queries return Exhibitors rows,
 * which isValidData in the base class tells apart from group rows by their company column.
 */
package com.dralatix.conference.exhibitors.group.dao;

import android.database.Cursor;

import com.dralatix.conference.exhibitors.group.model.QPExhibitorGroup;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class ExhibitorGroupDAOImpl extends ExhibitorGroupDAO {

	/** The table linking groups (exhibitorGroupId) to their exhibitors (exhibitorId). */
	public static final String GROUP_LINKS = "ExhibitorGroupExhibitorLinks";

	public ExhibitorGroupDAOImpl(QPContext qpContext, QPLocaleAccessor localeAccessor) {
		super(qpContext, localeAccessor);
	}

	@Override
	public QPExhibitorGroup init() {
		return new QPExhibitorGroup(getDbContext());
	}

	@Override
	public QPExhibitorGroup init(Cursor cursor) {
		return new QPExhibitorGroup(getDbContext(), cursor);
	}

	@Override
	public QPExhibitorGroup init(Cursor cursor, int offset) {
		return new QPExhibitorGroup(getDbContext(), cursor, offset);
	}

	@Override
	public QPExhibitorGroup init(String objectId) {
		return new QPExhibitorGroup(getDbContext(), objectId);
	}

	@Override
	public QPExhibitorGroup init(long _id) {
		return new QPExhibitorGroup(getDbContext(), _id);
	}

	@Override
	public Cursor getListingData() {
		// Returns every active, published group, including groups with no link rows, ordered by
		// sortOrder then lowercased title.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("*")
			.setFrom(QPExhibitorGroup.TABLE_NAME)
			.setWhereClause("qmActive", "1")
			.setWhereClause("publish", "1")
			.setOrderBy("sortOrder", QPDatabaseQuery.lowerFunction("title"))
			.execute();
	}

	@Override
	public Cursor getRootLevelGroups() {
		// Unlike getListingData, keeps only groups with at least one link row; the link rows are
		// not filtered on qmActive and the linked exhibitor's publish flag is not checked.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("ExhibitorGroups.*")
			.setFrom(QPExhibitorGroup.TABLE_NAME)
			.setWhereClause("ExhibitorGroups.qmActive", "1")
			.setWhereClause("ExhibitorGroups.publish", "1")
			.setWhere("ExhibitorGroups.exhibitorGroupId IN (SELECT exhibitorGroupId FROM " + GROUP_LINKS + ")")
			.setOrderBy("ExhibitorGroups.sortOrder", QPDatabaseQuery.lowerFunction("ExhibitorGroups.title"))
			.execute();
	}

	@Override
	public Cursor getGroupsListWithin(String groupId) {
		// Returns null rather than an empty cursor, so callers must check for null.
		return null;
	}

	private QPDatabaseQuery getExhibitorsInGroupQuery(String groupId) {
		// The group id is escaped before being quoted into the subquery; a group id with no link
		// rows gives an empty cursor.
		return new QPDatabaseQuery(getDbContext(), "ConferenceDB")
			.setSelect("Exhibitors.*")
			.setFrom("Exhibitors")
			.setWhereClause("Exhibitors.qmActive", "1")
			.setWhereClause("Exhibitors.publish", "1")
			.setWhere(String.format("Exhibitors.exhibitorId IN (SELECT exhibitorId FROM %s WHERE exhibitorGroupId = '%s')",
					GROUP_LINKS, QPDatabaseQuery.escape(groupId)))
			.setOrderBy(QPDatabaseQuery.lowerFunction("Exhibitors.company"));
	}

	@Override
	public Cursor getExhibitorsInGroup(String groupId) {
		return getExhibitorsInGroupQuery(groupId).execute();
	}

	@Override
	public Cursor getExhibitorsInGroupFilterByCompany(String groupId, String company) {
		return getExhibitorsInGroupQuery(groupId)
			.setWhere(String.format("Exhibitors.company like '%%%s%%'", QPDatabaseQuery.escape(company)))
			.execute();
	}

	@Override
	public String[] getColumnNames() {
		// Holds no company column, which is what lets isValidData reject exhibitor rows.
		return new String[] { "_id", "qmActive", "exhibitorGroupId", "title", "description", "sortOrder", "publish" };
	}
}
