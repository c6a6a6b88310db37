/*
 * Shows attendees by group. Launch and click intents send the main view either to a nested group
 * list or, when there are no groups or the synthetic "all" row (id -100) was picked, to a flat
 * attendee list. Group rows come from the group DAO: root groups with an "all" row merged on top,
 * or a group's subgroups, falling back to that group's attendees. Clicking an attendee row opens
 * its detail intent, while a group row reopens the main view with the row id under "ID" and the
 * group's title. The group id set through setCurrentGroup is kept for the search intent, and setup
 * must run before any DAO-backed method.
 */
package com.dralatix.conference.attendees.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.group.adapter.AttendeeGroupRowCursorAdapter;
import com.dralatix.conference.attendees.group.dao.AttendeeGroupDAO;
import com.dralatix.conference.attendees.group.dao.AttendeeGroupDAOImpl;
import com.dralatix.conference.attendees.group.model.QPAttendeeGroup;
import com.dralatix.conference.attendees.group.view.search.GroupedAttendeeSearchActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmactivity.nestedLists.QPNestedListFragment;
import com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

import dagger.ObjectGraph;

public class QPGroupedAttendeesComponent extends QPAttendeesComponent implements QPNestedListFragmentInterface<QMCursorAdapter, Cursor> {

	protected AttendeeGroupDAO mGroupDAO;
	/**
	 * Starts empty and is cleared again when the "all" row is clicked; sent to the search screen
	 * as its "ID" extra.
	 */
	protected String groupIdForSearch = "";

	public QPGroupedAttendeesComponent(Context context, QPQuickEvent mApplication, ObjectGraph dependencies) {
        super(context, mApplication, dependencies);
	}

	public void setup(Context context) {
		super.setup(context);
		// mGroupDAO stays null until this line runs, so every group method below needs setup to
		// have been called first.
		mGroupDAO = new AttendeeGroupDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());

		// Runs a root-group query; without groups no "activity_title" extra is added here.
		if(groupDataIsAvailable()){
			String attendeeGroupsTitle = localer.getString(L.componentAttendeeGroupsTitle, context.getString(R.string.componentAttendeeGroupsTitle));
			intent.putExtra("activity_title", attendeeGroupsTitle);
		}

		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle arguments) {
		if(arguments == null){
			arguments = new Bundle();
		}
		arguments.putString("component_id", getComponentId());
		arguments.putString("snapEventAppId", getQPQuickEvent().getAppId());

		QMFragment frag;

		boolean allSelected = false;

		// -100 is the _id given to the synthetic "all" row, so choosing it shows the flat list
		// even when groups exist; with no "ID" key allSelected stays false.
		if(arguments.containsKey("ID")){
			allSelected = arguments.getLong("ID") == -100;
		}

		if(groupDataIsAvailable() && !allSelected) {
			frag = new QPNestedListFragment<>();
		} else {
			frag = new QPListFragment<>();
		}
		frag.setArguments(arguments);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context,GroupedAttendeeSearchActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		intent.putExtra("ID",groupIdForSearch);
		return intent;
	}

	@Override
	public void setCurrentGroup(String currentGroupId){
		groupIdForSearch = currentGroupId;
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long listItemId, Cursor listData) {
		Bundle data = new Bundle();
		data.putLong("ID", listItemId);
		Intent result;
		// A cursor matching the attendee DAO is an attendee row and opens its detail; any other
		// row is treated as a group and reopens the main view for it.
		if(isContent(listData)){
			result = getDetailIntent(context, null);
			result.putExtras(data);
		}else{
			// Clearing the stored group means a search started after picking "all" carries an
			// empty group id.
			if(listItemId == -100) {
				groupIdForSearch = "";
			}
			result = getMainViewIntent(context);
			// The bundle is merged after getMainViewIntent, so its "activity_title" replaces the
			// generic groups title set there.
			setActivityTitleToGroupName(listItemId, data, context);
		   	result.putExtras(data);
		}
		return result;
	}
	/**
	 * For a real group the title is read from the group loaded by its row _id, and the model is
	 * then invalidated; for -100 the localized attendees title is used.
	 */
	protected void setActivityTitleToGroupName(long groupId, Bundle intentData, Context context) {
		String groupTitle;
		if(groupId != -100){ //not the "all" button
			QPAttendeeGroup group = mGroupDAO.init(groupId);
			groupTitle = group.getTitle();
			group.invalidate();
		}else{
			groupTitle = localer.getString(L.componentAttendeesTitle, context.getString(R.string.componentAttendeesTitle));
		}
		intentData.putString("activity_title", groupTitle);
	}

	public AttendeeGroupDAO getGroupDAO() {
		return mGroupDAO;
	}


	//=(Nested Groups)===========================================================

	/* (non-Javadoc)
	 * @see com.dralatix.conference.attendees.QPAttendeesComponent#getGroupsListRowLayout()
	 */
	public int getGroupsListRowLayout() {
		return R.layout.groups_row;
	}

	@Override
	public boolean isGroup(Cursor listData) {
		return mGroupDAO.isValidData(listData);
	}

	@Override
	public boolean isContent(Cursor listData) {
		return getQPAttendeeDAO().isValidData(listData);
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

	@Override
	public Cursor getGroupsListData(Context context, String parentId) {
		Cursor groupsList;
		// An empty parentId means the top level.
		if(TextUtility.isEmpty(parentId)){
			groupsList = mGroupDAO.getRootLevelGroups();
			if(needsAllButton()){
				// Adds the "all" row only when there are root groups; an empty or null cursor
				// comes back unchanged.
				groupsList = addAllButtonTo(context, groupsList);
			}
		}else{
			// subgroups of the parent group, or its attendees when it has none
			groupsList = mGroupDAO.getGroupsListWithin(parentId);
			// A null or empty subgroup cursor means the group is a leaf, so its attendees are
			// listed instead.
			if(groupsList == null || groupsList.getCount() <= 0){
				groupsList = mGroupDAO.getAttendeesListFilteredByGroup(parentId);
			}
		}
		return groupsList;
	}

	@Override
	public QMCursorAdapter getGroupsListAdapter(Context context, Cursor groupsList) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		// The adapter gets the DAO so it can read group rows, plus the row layout and the
		// localized section header title.
		return new AttendeeGroupRowCursorAdapter(context, mGroupDAO, styleSheet, groupsList, getGroupsListRowLayout(),true,getGroupsSectionHeaderTitle(context));
	}

	@Override
	public String getGroupIdFrom(long listItemId) {
		QPAttendeeGroup group = mGroupDAO.init(listItemId);
		// Falls back to an empty id when no group model is returned.
		String result = group != null ? group.getGroupId() : "";
		if(group != null){
			group.invalidate();
		}
		return result;
	}

	//==========================================================================

	public boolean needsAllButton() {
		return true;
	}

	public String getAllButtonTitle(Context context){
		return getQPQuickEvent().getLocaler().getString(L.LABEL_ALL, context.getString(R.string.LABEL_ALL));
	}

	public String getGroupsSectionHeaderTitle(Context context) {
		return getQPQuickEvent().getLocaler().getString(L.LABEL_GROUPS, context.getString(R.string.LABEL_GROUPS));
	}

	public boolean groupDataIsAvailable(){
		// Each call runs a fresh query and closes its cursor; the result is true only if the event
		// maps "Attendee Groups" and at least one root group exists.
		Cursor groupsCursor = mGroupDAO.getRootLevelGroups();
		int groupCount = groupsCursor.getCount();
		groupsCursor.close();
		return (getQPQuickEvent().getClassMappings().get("Attendee Groups") != null && groupCount > 0 );
	}

	/**
	 * Builds a one-row MatrixCursor with the same columns as the group cursor and puts it in front
	 * through a MergeCursor. Known columns get fixed values and any other column stays null.
	 * Example: columns [_id, title, sortOrder] give the row [-100, localized "All", 0] before the
	 * real groups.
	 */
	private Cursor addAllButtonTo(Context context, Cursor groupsList) {
		if(groupsList != null && groupsList.getCount() > 0){
			String[] columns = groupsList.getColumnNames();
			MatrixCursor mCursor = new MatrixCursor(columns);
			Object[] rowToAdd = new Object[columns.length];
			String columnName;
			for(int i = 0; i < columns.length; i++){
				columnName = columns[i];
				if(columnName.equalsIgnoreCase("_id")){
					rowToAdd[i] = Long.valueOf(-100);
				}else if(columnName.equalsIgnoreCase("attendeeGroupId")){
					rowToAdd[i] = "all";
				}else if(columnName.equalsIgnoreCase("description")){
					rowToAdd[i] = "";
				}else if(columnName.equalsIgnoreCase("title")){
					rowToAdd[i] = getAllButtonTitle(context);
				}else if(columnName.equalsIgnoreCase("publish")){
					rowToAdd[i] = Integer.valueOf(1);
				}else if(columnName.equalsIgnoreCase("qmActive")){
					rowToAdd[i] = Integer.valueOf(1);
				}else if(columnName.equalsIgnoreCase("sortOrder")){
					rowToAdd[i] = Integer.valueOf(0);
				}
			}
			mCursor.addRow(rowToAdd);
			groupsList = new MergeCursor(new Cursor[]{mCursor,groupsList});
		}
		return groupsList;
	}

}
