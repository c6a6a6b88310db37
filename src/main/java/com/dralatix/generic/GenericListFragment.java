/*
 * Fragment form of the generic list: it finds its component from the component_index argument,
 * fills the list with that component's child components and launches a tapped child. A child that
 * requires login while no user is logged in opens the log-on screen with startActivity. No result
 * comes back to this fragment, so the tap is not repeated here. Otherwise the child's screen is
 * built from its class name by reflection.
 */
package com.dralatix.generic;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GenericListFragment extends QMListFragment {

	private QMArrayAdapter<QPComponent> mArrayAdapter;
	private ArrayList<QPComponent> mItems;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires an arguments bundle; a missing component_index reads as 0, which selects the
		// first component.
		int componentIndex = getArguments().getInt("component_index");
		qpComponent = getQPQuickEvent().getQPComponents().get(componentIndex);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
        // Binding happens here, after the superclass call, so the list is filled before the view
        // is returned.
        bindListViewContents(getRowLayout());
        return mView;
	}

	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.generic_row;
	}

	@Override
	protected void bindListViewContents(int layout) {
		// The items are read from the component again on each bind and kept in mItems for
		// launchComponent.
		mItems = qpComponent.getComponentListItems();
		mArrayAdapter = new GenericListRowArrayAdapter(mContext, qpQuickEvent, layout, mItems);
		mListView.setAdapter(mArrayAdapter);
		mListView.setOnItemClickListener(getOnItemClickListener());
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				launchComponent(position);
			}
		};
	}
	
	@Override
	protected void styleViews() {
		
	}

	private void launchComponent(int position) {
		QPComponent item = mItems.get(position);
		if (item.isLoginRequired() && !QPUserManagerCore.sharedUserManager().getUserLoggedIn()){
			Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
			Bundle bundle = new Bundle();
			bundle.putInt("genericListListItemPositionToRelaunch", position);
			logOnIntent.putExtras(bundle);
			// Started without a request code, so this fragment gets no result from which to
			// relaunch the row.
			startActivity(logOnIntent);
		} else {
			try {
				// The target class is loaded by name; an unknown name shows a debug message and
				// nothing is launched.
				Intent intent = new Intent(getActivity(), Class.forName(item.getClassName()));
				Bundle bundle = new Bundle();
				// component_index is the parsed component id, so an id of "3" passes 3, while a
				// non-numeric id makes Integer.parseInt throw NumberFormatException.
				bundle.putInt("component_index", Integer.parseInt(qpComponent.getComponentId()));
				bundle.putInt("list_item_index", position);
				bundle.putString("activity_title", item.getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			} catch (ClassNotFoundException e) {
				ActivityUtility.showDebugMessage(getActivity(), "Class not found exception: ");
			}
		}
	}

	@Override
	public boolean shouldReportAnalytics() {
		return true;
	}
	
	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}
	
	public class GenericListRowArrayAdapter extends QMArrayAdapter<QPComponent> implements StickyListHeadersAdapter {

		public GenericListRowArrayAdapter(Context context, QPQuickEvent qpQuickEvent, int rowResourceId, ArrayList<QPComponent> list) {
			super(context, qpQuickEvent, rowResourceId, list);
		}

		@Override
		protected void bindViews(View row, int position) {
			// Reads qList from QMArrayAdapter, which was handed mItems through the constructor.
			QPComponent qItem = (QPComponent) qList.get(position);
			ImageView iv = (ImageView)row.findViewById(R.id.generic_image);
			TextView tv = (TextView)row.findViewById(R.id.generic_text);
			QPStyleSheet styleSheet = getStyleSheet();
			Drawable d = DrawableUtility.getDrawable(getContext(), qItem.getIcon(), GenericListFragment.this.qpQuickEvent);

			try {
				// A null drawable hides the icon so the title takes the row. A
				// Resources.NotFoundException during binding is swallowed and leaves the row
				// partly bound.
				if(d != null) {
					iv.setImageDrawable(d);
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
				TextUtility.setText(tv, qItem.getTitle());
				TextUtility.setTextColor(tv, styleSheet.getPrimaryColor());
			} catch(Resources.NotFoundException e){

			}
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		@Override
		public long getHeaderId(int position) {
			// All rows share header id 0, and getHeaderView supplies no header view.
			return 0;
		}

	}
}
