/*
 * Binds cursor rows of group records into list rows that show each group's title, and supplies
 * section header ids and texts for those rows. Each row is turned into a group object through
 * groupDAO, either from the cursor's current row or from a given position. Rows with an empty
 * title or the group id "all" get header id 0 and empty header text. Every other row shares one
 * header, whose id is the hash of groupsSectionHeader and whose text is that string. textView and
 * separator hold the views of the row bound last, and the styling methods act on those.
 */
package com.dralatix.qmactivity.nestedLists;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filterable;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.core.data.QPBaseDAO;
import com.dralatix.core.database.QPGroupObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class GroupRowCursorAdapter<D extends QPBaseDAO<T>, T extends QPGroupObject> extends QMCursorAdapter implements Filterable {

	protected String groupsSectionHeader;
	protected D groupDAO;

	/**
	 * Overwritten on each bindContents call, so these point at the most recently bound row only.
	 */
	protected TextView textView;
	protected View separator;

	public GroupRowCursorAdapter(Context context, D groupDAO,
			QPStyleSheet styleSheet, Cursor c, int groupLayout,
			boolean allowItemClick, String groupsSectionHeader) {
		super(context, styleSheet, c, groupLayout, true, allowItemClick);
		this.groupDAO = groupDAO;
		this.groupsSectionHeader = groupsSectionHeader;
	}

	@Override
	protected void styleContents() {
		TextUtility.setTextStyle(textView, styleSheet.getAttendeeTitleTextSize(), styleSheet.getPrimaryColor(),
				styleSheet.getSansSerifLightTypeface());
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {

		// init reads the group from the cursor's current row, which the adapter has already moved
		// to this row's position.
		T group = (T) groupDAO.init(cursor);

		textView = (TextView) getItemFromView(view, R.id.groupRowTitle);
		textView.setText(group.getTitle());

		//set item divider for a group
		separator = getItemFromView(view, R.id.viewSeparator);
		// Layouts without a viewSeparator view skip the divider styling.
		if(separator != null) 
			styleSeparator();
	}

	@SuppressWarnings("unchecked")
	@Override
	public long getHeaderId(int position) {

		T group = (T) groupDAO.init(getCursor(), position);
		String groupTitle = group.getTitle();
		String groupId = group.getGroupId();
		// A row with no title, or the "all" group, stays out of the shared section and gets id 0
		// instead.
		if (TextUtils.isEmpty(groupTitle) || "all".equals(groupId)) {
			return 0l;
		}

		// All other rows return the same id, so they fall under one header. groupsSectionHeader
		// must not be null here.
		return groupsSectionHeader.hashCode();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String getHeaderViewText(int position) {

		T group = (T) groupDAO.init(getCursor(), position);
		String groupTitle = group.getTitle();
		String groupId = group.getGroupId();
		// Uses the same test as getHeaderId, so the id-0 rows show blank header text.
		if (TextUtils.isEmpty(groupTitle) || "all".equals(groupId)) {
			return "";
		}

		return groupsSectionHeader;
	}

	public D getGroupDAO() {
		return groupDAO;
	}

	public String getGroupsSectionHeader() {
		return groupsSectionHeader;
	}

	protected View getItemFromView(View mainView, int resourceId) {

		return mainView.findViewById(resourceId);
	}

	protected void styleSeparator() {

		// The color is looked up through the separator's own context. A null context would give
		// color 0.
		TextUtility.setTextBackgroundColor(separator, styleSheet.getSeparatorColor(separator.getContext()));
	}
}
