/*
 * Shows the child components of the inherited qpComponent as a list of icon-and-title rows.
 * Tapping a row calls launchComponent, which opens the child's main view. When the child requires
 * login and no user is logged in, it instead starts the log-on screen for a result, with the row
 * position attached. When that screen returns RESULT_OK with the position, onActivityResult calls
 * launchComponent again for the same row.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.core.view.listview.sticky.StickyListHeadersAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListActivity;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;

import java.util.ArrayList;
import java.util.List;

public class GenericListActivity extends QMListActivity {
	
	private ArrayList<QPComponent> mQPItems;
	private GenericRowArrayAdapter mArrayAdapter;
	/**
	 * Request code for the log-on screen; onActivityResult acts only on results that carry it.
	 */
	public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_view);
		// The items are read before setupActivity and setRowContentView, so the list exists
		// whenever bindListViewContents builds the adapter on it.
		mQPItems = qpComponent.getComponentListItems();
		setupActivity();
		setRowContentView(R.layout.generic_row);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				launchComponent(position);
			}
		};
	}

	@Override
	protected void bindListViewContents(int id) {
		mArrayAdapter = new GenericRowArrayAdapter(this, id, mQPItems);
		mListView.setAdapter(mArrayAdapter);
		mListView.setOnItemClickListener(getItemClickListener());
	}

	@Override
	protected void bindContents() {
		
	}
	
	@Override
	protected void styleViews() {
		
	}

	
	public class GenericRowArrayAdapter extends ArrayAdapter<QPComponent> implements StickyListHeadersAdapter{
		private int mLayout;

		public GenericRowArrayAdapter(Context context, int layout, List<QPComponent> objects) {
			super(context, layout ,objects);
			this.mLayout = layout;
		}
		@Override
		public View getView(int position, View row, ViewGroup parent) {
			
			LayoutInflater inflater = LayoutInflater.from(getContext());
			// A recycled row is reused as it is; only a null row is inflated, from the layout
			// given to the constructor.
			if(row == null) {
				row = inflater.inflate(mLayout, parent, false);
			}
			// Reads the outer mQPItems, the same list handed to super, so positions line up with
			// the adapter.
			QPComponent qItem = mQPItems.get(position);
			ImageView iv = (ImageView)row.findViewById(R.id.generic_image);
			TextView tv = (TextView)row.findViewById(R.id.generic_text);
			Drawable d = DrawableUtility.getDrawable(getContext(), qItem.getIcon(), getQPQuickEvent());
			
			// A Resources.NotFoundException from any of these calls is swallowed, so the row is
			// returned partly bound, possibly still showing values from its previous use.
			try {
				if(d != null) {
					iv.setImageDrawable(d);
					iv.setVisibility(View.VISIBLE);
				} else {
					iv.setVisibility(View.GONE);
				}
				tv.setText(qItem.getTitle());
				QPStyleSheet styleSheet = getStyleSheet();
				tv.setTextColor(styleSheet.getPrimaryColor());
			} catch(Resources.NotFoundException e){

			}
				
			
			return row;
		}
		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent) {
			return null;
		}
		@Override
		public long getHeaderId(int position) {
			// Every row reports header id 0, so all rows fall under one header, and getHeaderView
			// supplies no view for it.
			return 0;
		}
	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == INTENT_INITIAL_LOGIN_REQUEST_CODE){
			if(resultCode == RESULT_OK){
				Bundle bundle = data.getExtras();
				// The position comes back in the result extras because launchComponent put it on
				// the log-on intent.
				if(bundle != null && bundle.containsKey("genericListListItemPositionToRelaunch")){
					int listItemIndex = bundle.getInt("genericListListItemPositionToRelaunch");
					launchComponent(listItemIndex);
				}
			}
		}
	}
	
	private void launchComponent(int position){
		QPComponent item = mQPItems.get(position);
		if(item.isLoginRequired() && !QPUserManagerCore.sharedUserManager().getUserLoggedIn()){
			Bundle bundle = new Bundle();
			// The position travels on the log-on intent so the row can be relaunched after login.
			// component_id is copied from the log-on intent's own extra into the bundle that is
			// merged back onto it.
			bundle.putInt("genericListListItemPositionToRelaunch", position);
			Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
			bundle.putString("component_id",logOnIntent.getStringExtra("component_id"));
			logOnIntent.putExtras(bundle);
			startActivityForResult(logOnIntent, INTENT_INITIAL_LOGIN_REQUEST_CODE);
		}
		else{
			Intent intent = item.getMainViewIntent(this);
			{
				Bundle bundle = new Bundle();
				// The launched screen receives this list's component index, the tapped position
				// and the item title as activity_title.
				bundle.putInt("component_index", super.getComponentIndex());
				bundle.putInt("list_item_index", position);
				bundle.putString("activity_title", item.getTitle());
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	@Override
	protected String getAnalyticsViewKey() {
		return "details:primary";
	}

}
