package com.dralatix.qmactivity.nestedLists;

import android.content.Context;
import android.widget.BaseAdapter;

import com.dralatix.qmactivity.QPListFragmentInterface;

/**
 * A {@link QPListFragmentInterface} whose list first shows groups, then the content of the group chosen.
 */
public interface QPNestedListFragmentInterface<A extends BaseAdapter, T> extends QPListFragmentInterface<A, T> {

	/** The groups (or the content) under the group parentId ("" for the top level). */
	public T getGroupsListData(Context ctx, String parentId);

	public A getGroupsListAdapter(Context ctx, T data);

	public int getGroupsListRowLayout();

	public String getGroupIdFrom(long listItemId);

	public void setCurrentGroup(String currentGroupId);

	public boolean isGroup(T data);

	public boolean isContent(T data);

	public boolean needsAllButton();
}
