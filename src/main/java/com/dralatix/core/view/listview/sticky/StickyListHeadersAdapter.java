package com.dralatix.core.view.listview.sticky;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

/**
 * A list adapter whose rows are grouped under section headers: rows with the same header id
 * share one header view.
 */
public interface StickyListHeadersAdapter extends ListAdapter {

	/**
	 * The header view of the section holding the row at this position.
	 */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/**
	 * The id of the section holding the row at this position; rows of one section share it.
	 */
	long getHeaderId(int position);
}
