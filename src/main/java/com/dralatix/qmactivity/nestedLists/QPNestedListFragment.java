/*
 * Shows either a list of groups or the content of a group. It is driven by a
 * QPNestedListFragmentInterface taken from the inherited list-fragment interface. onCreate casts
 * that interface and fails when it is absent, then reads an optional "ID" argument to choose the
 * current group. getLoaderContents loads the data for currentGroupId into mData. createListAdapter
 * and getRowLayout then test that data to choose between the content and the group adapter and row
 * layout.
 */
package com.dralatix.qmactivity.nestedLists;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.BaseAdapter;

import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragmentInterface;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.quickstart.configuration.QPComponent;

public class QPNestedListFragment<A extends BaseAdapter, T> extends QPListFragment<A, T> {

	protected QPNestedListFragmentInterface<A, T> mQPNestedListFragmentInterface;
	/**
	 * Empty until an "ID" argument maps to a group, and passed as-is to getGroupsListData.
	 */
	protected String currentGroupId = "";
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// The cast is unchecked for A and T. If the object has the wrong type, the throw is
			// only logged and the field keeps its earlier value.
			mQPNestedListFragmentInterface = (QPNestedListFragmentInterface<A, T>) super.mQPListFragmentInterface;
		} catch (Exception e) {
			QL.with(this).e("Exception during oncreate()", e);
		}
		
		// Every later method dereferences this field, so a missing interface is rejected here
		// rather than failing later.
		if(mQPNestedListFragmentInterface == null) {
			throw new IllegalArgumentException(QPNestedListFragmentInterface.class.getSimpleName() + 
					" must be provided by the " + QPComponent.class.getSimpleName());
		}
		setHasOptionsMenu(providesOptionsMenu());
		Bundle b = getArguments(); 
		if(null != b && b.containsKey("ID")) {
			long id = b.getLong("ID");
			// The numeric ID is mapped to a group id string, and the interface is told the current
			// group before any data loads.
			currentGroupId = mQPNestedListFragmentInterface.getGroupIdFrom(id);
			mQPNestedListFragmentInterface.setCurrentGroup(currentGroupId);
		}
        
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected A createListAdapter(T data) {

		// Content data gets the content adapter and anything else gets the groups adapter. The
		// cast to A is unchecked.
		return (A) ((mQPNestedListFragmentInterface.isContent(data)) ? mQPNestedListFragmentInterface.getListAdapter(mContext, data) : mQPNestedListFragmentInterface.getGroupsListAdapter(mContext,data));
	}

	@SuppressWarnings("unchecked")
	@Override
	public T getLoaderContents() {
		
		// The result is stored in mData as well as returned, because getRowLayout and
		// onCreateOptionsMenu read mData later.
		mData = (T) mQPNestedListFragmentInterface.getGroupsListData(mContext, currentGroupId);
		return mData;
	}

	@Override
	protected int getRowLayout() {

		int rowResource = -1;
		// Group data uses the group row layout. Content data and any other data both fall back to
		// the list row layout.
		if (mQPNestedListFragmentInterface.isGroup(mData)) {
			rowResource = mQPNestedListFragmentInterface.getGroupsListRowLayout();
		} else if (mQPNestedListFragmentInterface.isContent(mData)) {
			rowResource = mQPNestedListFragmentInterface.getListRowLayout();
		} else {
			rowResource = mQPNestedListFragmentInterface.getListRowLayout();
		}
		return rowResource;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		MenuItem item = menu.findItem(R.id.search);
		// Search is hidden before any data loads and while groups are shown, so it stays visible
		// only for non-group data.
		if (item != null && (null == mData || mQPNestedListFragmentInterface.isGroup(mData))) {
			item.setVisible(false);
		}
	}
	
	protected void setQMFragmentInterface(
			QMFragmentInterface mQMFragmentInterface) {
		super.mQMFragmentInterface = mQMFragmentInterface;
	}
	
	protected void setData(T mData) {
		super.mData = mData;
	}
	
	/**
	 * Sets both fields, so this class and the superclass use the same interface object.
	 */
	protected void setListFragmentInterface(final QPNestedListFragmentInterface<A,T> listFInterface){
		mQPNestedListFragmentInterface = listFInterface;
		mQPListFragmentInterface = listFInterface;
		
	}

}
