package com.dralatix.core.view.listview.sticky;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView that shows a {@link StickyListHeadersAdapter}'s section headers: a row whose header id differs
 * from the row before it is shown with its header view above it. Positions, ids and item clicks stay the
 * adapter's own.
 */
public class StickyListHeadersListView extends ListView {

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter instanceof StickyListHeadersAdapter ? new HeadersAdapter((StickyListHeadersAdapter) adapter) : adapter);
	}

	/**
	 * Hands everything on to the adapter (it has no fixed header or footer views of its own); each row view is the
	 * adapter's row, under the adapter's header view where a section starts, and carries the row's tag for item clicks.
	 */
	private class HeadersAdapter extends HeaderViewListAdapter {

		private final StickyListHeadersAdapter mHeadersAdapter;

		HeadersAdapter(StickyListHeadersAdapter adapter) {
			super(null, null, adapter);
			mHeadersAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout row = (LinearLayout) convertView;
			View header = null;
			View item = null;
			if (row == null) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.VERTICAL);
			} else {
				header = row.getChildCount() > 1 ? row.getChildAt(0) : null;
				item = row.getChildAt(row.getChildCount() - 1);
				row.removeAllViews();
			}
			if (position == 0 || mHeadersAdapter.getHeaderId(position) != mHeadersAdapter.getHeaderId(position - 1)) {
				row.addView(mHeadersAdapter.getHeaderView(position, header, row));
			}
			item = mHeadersAdapter.getView(position, item, parent);
			row.addView(item);
			row.setTag(item.getTag());
			return row;
		}
	}
}
