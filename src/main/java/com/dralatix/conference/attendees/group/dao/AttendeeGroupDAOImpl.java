/*
 * Data access for attendee groups in the ConferenceDB database. It creates group models from a
 * cursor, a string id or a row id, and builds QPDatabaseQuery lookups that return cursors. Every
 * listing keeps active, published rows and orders them by sortOrder, then by a lowercased title or
 * name. Attendee lookups join Attendees through the link table to groups and keep one group id,
 * optionally also matching a name or company substring. useNestedGroups chooses between flat
 * grouping, where root groups are groups with attendees, and nesting marked in the description
 * column.
 */
package com.dralatix.conference.attendees.group.dao;

import android.database.Cursor;

import com.dralatix.conference.attendees.group.model.QPAttendeeGroup;
import com.dralatix.core.QPContext;
import com.dralatix.core.database.QPDatabaseQuery;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;

public class AttendeeGroupDAOImpl extends AttendeeGroupDAO {
    /**
     * Private and only set to false here; it selects the branch in getRootLevelGroups and
     * getGroupsListWithin.
     */
    private boolean useNestedGroups = false;
    private final boolean showEmptyGroups;

    public AttendeeGroupDAOImpl(QPContext dbContext, QPLocaleAccessor localeAccessor) {
        super(dbContext, localeAccessor);
        showEmptyGroups = false;
    }

	// doubles single quotes so a value can be placed inside a quoted SQL literal
	private static String escapeSql(String value) {
		// Example: O'Brien becomes O''Brien. A null value passes through, and String.format then
		// writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public QPAttendeeGroup init() {
		return new QPAttendeeGroup(getDbContext());
	}

	@Override
	public QPAttendeeGroup init(Cursor mCursor) {
		return new QPAttendeeGroup(getDbContext(), mCursor);
	}

	@Override
	public QPAttendeeGroup init(Cursor mCursor, int columIndex) {
		return new QPAttendeeGroup(getDbContext(), mCursor, columIndex);
	}

	@Override
	public QPAttendeeGroup init(String objectId) {
		return new QPAttendeeGroup(getDbContext(), objectId);
	}

	@Override
	public QPAttendeeGroup init(long listItemId) {
		return new QPAttendeeGroup(getDbContext(), listItemId);
	}

	@Override
	public Cursor getListingData() {		
		// Unlike getRootLevelGroups, this query does not join the link table, so it also returns
		// groups that have no attendees.
		Cursor result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.setFrom("AttendeeGroups")
		.setWhereClause("qmActive","1")
		.setWhereClause("publish","1")
		.setOrderBy("sortOrder",QPDatabaseQuery.lowerFunction("title"))
		.execute();
		return result;
	}

	@Override
	public Cursor getAttendeesListFilteredByGroup(String groupId ){
		// Both joins start from the link table, and addDistinct drops rows that are fully
		// identical after joining.
		Cursor result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.addDistinct()
		.setFrom("Attendees")
		.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroupAttendeeLinks", "attendeeId")
		.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroups", "attendeeGroupId", "AttendeeGroupAttendeeLinks", "attendeeGroupId")
		.setWhere(String.format("attendeeGroupAttendeeLinks.attendeeGroupId = '%s'", escapeSql(groupId)))
		.setWhere("attendees.qmActive = 1", "attendees.publish = '1'")		
		.setOrderBy("sortOrder",QPDatabaseQuery.lowerFunction("lastName"),QPDatabaseQuery.lowerFunction("firstName"),QPDatabaseQuery.lowerFunction("company"))
		.execute();
		return result;
	}	
	
	@Override
	public Cursor getAttendeesListFilteredByNameAndGroup(String name, String groupId  ){
		// The name is escaped once and used in three LIKE patterns, where %% in the format string
		// becomes a literal %. Example: "ann l" gives '%ann l%', which matches the joined
		// "firstName lastName" text "Ann Lee" but neither single column.
		String escapedName = escapeSql(name);
		Cursor result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
		.setSelect("*")
		.addDistinct()
		.setFrom("Attendees")
		.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroupAttendeeLinks", "attendeeId")
		.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroups", "attendeeGroupId", "AttendeeGroupAttendeeLinks", "attendeeGroupId")
		.setWhere(String.format("attendeeGroupAttendeeLinks.attendeeGroupId = '%s'", escapeSql(groupId)))
		.setWhere("attendees.qmActive = 1", "attendees.publish = '1'" ,
			String.format("(attendees.firstName like '%%%s%%' or attendees.lastName like '%%%s%%' or (attendees.firstName||' '||attendees.lastName like '%%%s%%'))",
					escapedName,escapedName,escapedName))
		.setOrderBy("sortOrder",QPDatabaseQuery.lowerFunction("lastName"),QPDatabaseQuery.lowerFunction("firstName"),QPDatabaseQuery.lowerFunction("company"))
		.execute();
		return result;
	}

    @Override
    public Cursor getAttendeesListFilteredByCompanyAndGroup(String companyName, String groupId) {
        // Same join and group filter as the name search, with one substring match on the company
        // column.
        Cursor result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
                .setSelect("*")
                .addDistinct()
                .setFrom("Attendees")
                .setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroupAttendeeLinks", "attendeeId")
                .setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN, "AttendeeGroups", "attendeeGroupId", "AttendeeGroupAttendeeLinks", "attendeeGroupId")
                .setWhere(String.format("attendeeGroupAttendeeLinks.attendeeGroupId = '%s'", escapeSql(groupId)))
                .setWhere("attendees.qmActive = 1", "attendees.publish = '1'",
                        String.format("(attendees.company like '%%%s%%')", escapeSql(companyName)))
                .setOrderBy("sortOrder", QPDatabaseQuery.lowerFunction("lastName"), QPDatabaseQuery.lowerFunction("firstName"), QPDatabaseQuery.lowerFunction("company"))
                .execute();
        return result;
    }


	//TODO consider moving the following code chunks into the appropriate DAO classes

	@Override
	public Cursor getRootLevelGroups() {
		// without nested groups every group is a root group
		Cursor result;
		// The inner join on AttendeeGroupAttendeeLinks keeps only groups that have at least one
		// link row, so groups without attendees are left off the top-level list.
		if(!useNestedGroups){
			QPDatabaseQuery webDatabaseQuery = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
					.setSelect("*")
					.setFrom("AttendeeGroups")
							.addDistinct()
					.setWhereClause("AttendeeGroups.qmActive","1")
					.setWhereClause("AttendeeGroups.publish","1")
							.setOrderBy("sortOrder",QPDatabaseQuery.lowerFunction("title"));

			webDatabaseQuery.setJoinClause(QPDatabaseQuery.JOIN_TYPE.INNER_JOIN,"AttendeeGroupAttendeeLinks","attendeeGroupId","attendeeGroupId");
			result = webDatabaseQuery.execute();
		}else{
			// In nested mode, top-level groups are found by the literal description "root" instead
			// of by attendee links.
			result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
					.setSelect("*")
					.setFrom("AttendeeGroups")
					.setWhereClause("qmActive","1")
					.setWhereClause("publish","1")
					.setWhereClause("description","root")//marks top level groups
					.setOrderBy("sortOrder",QPDatabaseQuery.lowerFunction("title"))
					.execute();
		}

		return result;
	}

	@Override
	public Cursor getGroupsListWithin(String groupId) {
		Cursor result = null;

		// Only AG2 and AG3 have children, marked "inG2" and "inG3" in description. Any other id,
		// and any id in flat mode, returns null, which the component treats as having no
		// subgroups.
		if(useNestedGroups){
			if(groupId.equals("AG2")){
				result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
					.setSelect("*")
					.setFrom("AttendeeGroups")
					.setWhereClause("description", "inG2")
					.execute();
			}

			if(groupId.equals("AG3")){
				result = new QPDatabaseQuery(getDbContext(), "ConferenceDB")
					.setSelect("*")
					.setFrom("AttendeeGroups")
					.setWhereClause("description", "inG3")
					.execute();
			}
		}

		return result;
	}

	@Override
	public String[] getColumnNames() {
		return new String[]{
				"_id",
				"qmActive",
				"attendeeGroupId",
				"title",
				"description",
				"sortOrder",
				"publish"};
	}
}
