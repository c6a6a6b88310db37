/*
 * Adds a group-browsing layer in front of the exhibitor list. getMainFragment shows a nested list
 * when group data exists and the request is not for the "All" row; otherwise it shows a flat list.
 * getGroupsListData supplies the rows: root groups with a synthetic "All" row on top, the
 * subgroups of a parent, or that group's exhibitors when it has no subgroups. A click on an
 * exhibitor row leads to the detail screen, and a click on a group row reopens the main view
 * titled with the group's name. groupIdForSearch is shared state that carries the last chosen
 * group into the search intent, and setup must create mGroupDAO before any group method runs.
 */
package com.dralatix.conference.exhibitors.group;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.os.Bundle;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.group.adapter.ExhibitorGroupRowCursorAdapter;
import com.dralatix.conference.exhibitors.group.dao.ExhibitorGroupDAO;
import com.dralatix.conference.exhibitors.group.dao.ExhibitorGroupDAOImpl;
import com.dralatix.conference.exhibitors.group.model.QPExhibitorGroup;
import com.dralatix.conference.exhibitors.group.view.search.GroupedExhibitorSearchActivity;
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

/**
 * Extends QPExhibitors Component
 * <p/>
 * QPGroupedExhibitorsComponent provides the Groups Component functionality to the exhibitors component.
 * <p/>
 * Views can be scrolled through in the order:
 * GroupsListFragment -> ExhibitorsListFragment -> ExhibitorDetailsFragment
 * <p/>
 * <p/>
 * Groups data is accessed through:
 * {@link com.dralatix.conference.exhibitors.group.dao.ExhibitorGroupDAO}
 */
public class QPGroupedExhibitorsComponent extends QPExhibitorsComponent
		implements QPNestedListFragmentInterface<QMCursorAdapter, android.database.Cursor> {

	/**
	 * Assigned in setup. Every group lookup below (init, isValidData and the list queries) goes
	 * through it.
	 */
	protected ExhibitorGroupDAO mGroupDAO;
	/**
	 * Starts empty, is overwritten by setCurrentGroup, and is reset to empty when the "All" row is
	 * clicked, so the search intent always carries the most recently selected group.
	 */
	protected String groupIdForSearch = "";

	/**
	 * Constructor initializing a new instance of QPGroupedExhibitorsComponent.
	 *
	 * @param context      The app context.
	 * @param qpSnapEvent  The core class with reference to the DAOs and Localizer.
	 * @param applicationGraph - Dependency injector
	 */
	public QPGroupedExhibitorsComponent(Context context,
			QPQuickEvent qpSnapEvent, ObjectGraph applicationGraph) {
		super(context, qpSnapEvent, applicationGraph);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralatix.conference.exhibitors.QPExhibitorsComponent#setup(android
	 * .content.Context)
	 */
	@Override
	public void setup(Context context) {
		super.setup(context);
		// Rebuilt on every setup call, so it uses whatever context and locale manager the event
		// holds at that moment.
		mGroupDAO = new ExhibitorGroupDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.QPComponent#getMainViewIntent(android.content.Context)
	 */
	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent()
				.getAppId());

		// The groups title is added only when group data exists; otherwise no "activity_title"
		// extra is set here. Each call runs a root-level group query through groupDataIsAvailable.
		if (groupDataIsAvailable()) {
			String exhibitorGroupsTitle = localer.getString(
					L.componentExhibitorGroupsTitle,
					context.getString(R.string.componentExhibitorGroupsTitle));
			intent.putExtra("activity_title", exhibitorGroupsTitle);
		}

		return intent;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.QPComponent#getMainFragment(android.os.Bundle)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced so that the component and app ids can always be stored in it.
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent()
				.getAppId());

		QMFragment f;
		boolean isAllButton = false;

		if (bundle.containsKey("ID")) {
			// -100 is the id given to the "All" row by addAllButtonTo. Clicking that row passes ID
			// -100, so isAllButton becomes true and a flat QPListFragment is shown even when
			// groups exist.
			isAllButton = (bundle.getLong("ID") == -100) ? true
					: false;
		}

		if (groupDataIsAvailable() && !isAllButton) {
			f = new QPNestedListFragment<>();
		} else {
			f = new QPListFragment<>();
		}

		f.setArguments(bundle);
		return f;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralatix.conference.exhibitors.QPExhibitorsComponent#getSearchIntent
	 * (android.content.Context)
	 */
	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, GroupedExhibitorSearchActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent()
				.getAppId());
		// Sent as a String, matching the getString read in GroupedExhibitorSearchActivity. It is
		// empty when no group was chosen or when "All" was clicked last.
		intent.putExtra("ID", groupIdForSearch);
		return intent;
	}

	@Override
	public void setCurrentGroup(String currentGroupId) {
		// Only getSearchIntent reads this value.
		groupIdForSearch = currentGroupId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.dralatix.qmactivity.QPListFragmentInterface#getOnListItemClickedIntent
	 * (android.content.Context, int, long, android.database.Cursor)
	 */
	@Override
	public Intent getOnListItemClickedIntent(Context context, int position,
			long id, Cursor cursor) {
		Intent intent;
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		// The DAOs decide the row kind. An exhibitor row opens the detail screen, and any other
		// row is treated as a group or the "All" row.
		if (isContent(cursor)) {
			intent = getDetailIntent(context, null);
			intent.putExtras(bundle);
		} else {
			if (id == -100) {
				// Clearing the id means a search started after choosing "All" is not limited to a
				// previously chosen group.
				groupIdForSearch = "";
			}
			intent = getMainViewIntent(context);
			// The bundle is merged after getMainViewIntent, so its "activity_title" replaces the
			// generic groups title that getMainViewIntent may have set.
			setActivityTitleToGroupName(id, bundle, context);
			intent.putExtras(bundle);
		}
		return intent;
	}

	protected void setActivityTitleToGroupName(long id, Bundle bundle,
			Context context) {

		String title;
		if (id != -100) {
			// The group is loaded only to read its title and is invalidated right after. The "All"
			// id is routed to the else branch before any lookup happens.
			QPExhibitorGroup group = mGroupDAO.init(id);
			title = group.getTitle();
			group.invalidate();

		} else {

			// The "All" row has no group record, so it gets the localized exhibitors title,
			// falling back to the app resource string.
			title = localer.getString(L.componentExhibitorsTitle,
					context.getString(R.string.componentExhibitorsTitle));
		}
		bundle.putString("activity_title", title);
	}

	public ExhibitorGroupDAO getGroupDAO() {
		return mGroupDAO;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#getGroupsListRowLayout
	 * ()
	 */
	@Override
	public int getGroupsListRowLayout() {
		return R.layout.groups_row;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#isGroup(android.database
	 * .Cursor)
	 */
	@Override
	public boolean isGroup(Cursor cursor) {
		return mGroupDAO.isValidData(cursor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#isContent(android
	 * .database.Cursor)
	 */
	@Override
	public boolean isContent(Cursor cursor) {
		return getExhibitorDAO().isValidData(cursor);
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#getGroupsListData(
	 * android.content.Context, java.lang.String)
	 */
	@Override
	public Cursor getGroupsListData(Context ctx, String parentListId) {
		Cursor data;

		// An empty parent id means the root level. A non-empty id lists that group's children.
		if (TextUtility.isEmpty(parentListId)) {
			data = mGroupDAO.getRootLevelGroups();
			// needsAllButton returns true in this class, so the root list always gets the "All"
			// row when it has rows.
			if (needsAllButton()) {
				data = addAllButtonTo(ctx, data);
			}
		} else {
			data = mGroupDAO.getGroupsListWithin(parentListId);
			// A leaf group has no subgroups, so its exhibitors are returned instead. isContent
			// later routes those rows to the detail screen.
			if (data == null || data.getCount() <= 0) {
				data = mGroupDAO.getExhibitorsInGroup(parentListId);
			}
		}
		return data;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#getGroupsListAdapter
	 * (android.content.Context, android.database.Cursor)
	 */
	@Override
	public QMCursorAdapter getGroupsListAdapter(Context ctx, Cursor cursor) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		return new ExhibitorGroupRowCursorAdapter(ctx, mGroupDAO, styleSheet,
				cursor, getGroupsListRowLayout(), true,
				getGroupsSectionHeaderTitle(ctx));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#getGroupIdFrom(long)
	 */
	@Override
	public String getGroupIdFrom(long objectId) {
		String groupId;
		QPExhibitorGroup exhibitorGroup = mGroupDAO.init(objectId);
		// An empty string is returned when no group matches the id. A found group is invalidated
		// after its id is read.
		groupId = (exhibitorGroup != null) ? exhibitorGroup.getGroupId() : "";
		if (exhibitorGroup != null) {
			exhibitorGroup.invalidate();
		}
		return groupId;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dralatix.qmactivity.nestedLists.QPNestedListFragmentInterface#needsAllButton()
	 */
	@Override
	public boolean needsAllButton() {
		return true;
	}

	/*
	 * Add a static "All" button onto the dataset of exhibitor groups. The ID of
	 * this presently always = "-100";
	 */
	private Cursor addAllButtonTo(Context ctx, Cursor data) {
		// Create "All" button to add to top of the exhibitor group list cursor.
		if (data != null && data.getCount() > 0) {
			// Runs only when the root query returned rows; a null or empty cursor is returned
			// unchanged, so the "All" row never appears alone. The MatrixCursor reuses the root
			// cursor's column names, and addRow requires exactly one value per column, so the
			// seven values must follow that column order. A MergeCursor then puts this single row
			// ahead of the group rows.
			MatrixCursor matrixCursor = new MatrixCursor(data.getColumnNames());
			// The first value is the -100 id that getMainFragment and getOnListItemClickedIntent
			// check for. The third value is the localized "All" title.
			Object[] values = new Object[] { -100L, // ID
			"all",
			getAllButtonTitle(ctx), // Title
			"",
			0,
			1,
			1 };
			// add static row
			matrixCursor.addRow(values);
			// Merge our cursor rows at the top + exhibitor group cursor rows
			data = new MergeCursor(new Cursor[] { matrixCursor, data });
		}

		return data;
	}

	public String getAllButtonTitle(Context ctx) {
		// Uses the localized label when one exists, with the app resource string as the fallback.
		return getQPQuickEvent().getLocaler().getString(L.LABEL_ALL,
				ctx.getString(R.string.LABEL_ALL));
	}

	public String getGroupsSectionHeaderTitle(Context ctx) {
		return getQPQuickEvent().getLocaler().getString(L.LABEL_GROUPS,
				ctx.getString(R.string.LABEL_GROUPS));
	}

	public boolean groupDataIsAvailable() {
		boolean dataIsAvailable;

		// The cursor is used only for its count and is closed at once; the code assumes
		// getRootLevelGroups does not return null.
		Cursor groups = mGroupDAO.getRootLevelGroups();
		int groupsCount = groups.getCount();
		groups.close();

		// Both an "Exhibitor Groups" class mapping and at least one root-level group are required.
		dataIsAvailable = getQPQuickEvent().getClassMappings().get(
				"Exhibitor Groups") != null && groupsCount > 0;

		return dataIsAvailable;
	}

}
