/*
 * Shows the event's visible components as a drawer menu list, styled with the stylesheet's
 * navigation color, and keeps one row highlighted. onActivityCreated builds the broadcast receiver
 * and filter. bindListViewContents builds the rows through getDrawerItems and highlights the host
 * activity's active component. Row clicks and MainDrawerComponentSelectedEvent from QPEventBus
 * both move the highlight. Clicks are also passed to the host, which must implement
 * MainEventComponentListingListener. Between onStart and onStop, an update-completed broadcast
 * makes the adapter redraw.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.dralatix.conference.componentcategory.dao.ComponentCategoryLinkDAOImpl;
import com.dralatix.conference.start.adapter.DrawerItem;
import com.dralatix.conference.start.adapter.MainDrawerMenuAdapter;
import com.dralatix.conference.start.event.MainDrawerComponentSelectedEvent;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

public class MainEventComponentListingFragment extends QMListFragment{

	/**
	 * Host activity, set in onAttach; it receives row clicks and supplies the currently active
	 * component.
	 */
	private MainEventComponentListingListener mListListener;
	
	public MainEventComponentListingFragment() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Any failure of the cast, such as a host that does not implement the listener, becomes an
		// IllegalArgumentException naming the activity and the required interface.
		try {
			mListListener = (MainEventComponentListingListener) activity;
		} catch (Exception e) {
			throw new IllegalArgumentException(ActivityUtility.getObjectTag(activity) + " must implement " + MainEventComponentListingListener.TAG);
		}
	}
	
	/**
	 * Callback interface to communicate this fragments events
	 *
	 */
	public interface MainEventComponentListingListener{
		public static final String TAG = MainEventComponentListingListener.class.getName();
		
		/**
		 * Called on a ListingItem Click
		 * @param itemClicked the drawer item that was clicked
		 * @param position the position of the item clicked
		 */
		public void onComponentListingItemClicked(Object itemClicked, int position);


		public QPComponent getCurrentActiveComponent();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		return mView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListView.setFastScrollEnabled(false);
		mListView.setFadingEdgeLength(0);
		// Setup runs here, which Android calls before onStart, so the receiver and filter exist by
		// the time onStart registers them.
		setupFragment(mView);
		refresh();
	}
	
    @Override
    protected void setupFragment(View view) {
    	super.setupFragment(view); 
    	mAppXMLUpdateFilter = new IntentFilter("com.dralatix.quickstart.database.xmlUpdated");
    	mAppXMLUpdateFilter.addAction("com.dralatix.quickstart.database.updateCompleted");
    	mAppXMLDownloadBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Only the update-completed action passes this test; an xmlUpdated broadcast is
				// received but leaves the list untouched.
				if(!intent.getAction().equals("com.dralatix.quickstart.database.xmlUpdated")
						&& intent.getAction().equals("com.dralatix.quickstart.database.updateCompleted")) {
					// The receiver can fire before bindListViewContents has created the adapter,
					// so a null adapter is skipped.
					if(mMenuDrawerAdapter != null){
						mMenuDrawerAdapter.notifyDataSetChanged();
					}
				}
			}
		};
    }
    
    
    protected void goToListViewPosition(final int selectedPosition) {
		// The highlight change is posted to the list's message queue, so it runs after the
		// inherited no-argument goToListViewPosition call below.
		mListView.post(new Runnable() {
			public void run() {
				mMenuDrawerAdapter.setSelectedPosition(selectedPosition);
			}
		});
		goToListViewPosition();
	}
	
	@Override
	protected void bindListViewContents(int layout) {		
		// Rows are rebuilt on every bind, but the adapter is created only on the first bind and
		// kept afterward.
		mListOfDrawerItems = getDrawerItems();
		
		if(mMenuDrawerAdapter == null){
			mMenuDrawerAdapter = new MainDrawerMenuAdapter(mContext, qpQuickEvent, R.layout.menu_drawer_row, mListOfDrawerItems);
		}

		QPStyleSheet styleSheet = getStyleSheet();
		mView.setBackgroundColor(Color.TRANSPARENT);
		// Dividers take the pressed variant of the navigation background color.
		int complementaryColor = BitmapDrawableUtility.getPressedColor(styleSheet.getNavigationBackgroundColor());
        mListView.setDivider(new ColorDrawable(complementaryColor));
		mListView.setDividerHeight((int) ActivityUtility.convertDipToPx(mContext, 1));
		setListAdapter(mMenuDrawerAdapter, "Check back later!");
		mListView.setBackgroundColor(styleSheet.getNavigationBackgroundColor());
		
		mListView.setOnItemClickListener(getOnItemClickListener());
		
		// After binding, the active component's row is highlighted and scrolled to the top; a null
		// active component leaves the highlight unchanged here.
		QPComponent currentlySelectedComponent = mListListener.getCurrentActiveComponent();
		if(currentlySelectedComponent != null){
			onDrawerItemSelectedFromExternalEntity(currentlySelectedComponent.getComponentId());
		}
	}
	
	@Override
	protected void styleViews() {}
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_view;
	}

	@Override
	protected int getRowLayout() {
		return R.layout.menu_drawer_row;
	}

	private MainDrawerMenuAdapter mMenuDrawerAdapter;
	private ArrayList<DrawerItem> mListOfDrawerItems;
	
	@Override
	protected OnItemClickListener getOnItemClickListener() {
		OnItemClickListener listener = new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The click position indexes straight into mListOfDrawerItems, so adapter rows and
				// this list must stay in the same order.
				if(mListListener != null){
					mMenuDrawerAdapter.setSelectedPosition(position);
					mMenuDrawerAdapter.notifyDataSetInvalidated();
					Object obj = mListOfDrawerItems.get(position);
					mListListener.onComponentListingItemClicked(obj, position);
				}
			}
		};
		return listener;
	}

	
	/**
	 * Keeps a component only if it is visible, its name lacks AddRemoveMySchedule and its title
	 * lacks COMPONENT NAME. When the category map exists, a component also needs an entry mapped
	 * to true. Otherwise it is marked invisible, so later calls drop it at the first check. A null
	 * map means no category filtering.
	 */
	private ArrayList<DrawerItem> getDrawerItems(){
    	ArrayList<DrawerItem> listOfDrawerItems = new ArrayList<DrawerItem>();
		ComponentCategoryLinkDAOImpl componentCategoryLinkDAO = new ComponentCategoryLinkDAOImpl(getQPQuickEvent().getQPContext(),getQPQuickEvent().getQPEventLocaleManager());
		HashMap<String, Boolean> map = componentCategoryLinkDAO.getVisibleComponentsByCategory(getQPQuickEvent());
		
    	ArrayList<QPComponent> components = qpQuickEvent.getQPComponents();
    	
    	for(QPComponent qpComp : components){
    		if(qpComp.isVisible() && 
    		   !qpComp.getName().contains("AddRemoveMySchedule") && 
    		   !qpComp.getTitle().contains("COMPONENT NAME")){

    			if(map != null){
    				// containsKey guards the unboxing of map.get, which would throw on a missing
    				// key.
    				if(map.containsKey(qpComp.getComponentId()) && map.get(qpComp.getComponentId())){
    					DrawerItem di = new DrawerItem();
    					di.setQPComponent(qpComp);
    					listOfDrawerItems.add(di);	
    				}
    				else{
    					qpComp.setVisible(false);
    				}
    			}
    			else {
					DrawerItem di = new DrawerItem();
					di.setQPComponent(qpComp);
					listOfDrawerItems.add(di);	
				}
			}
    	}
    	
    	return listOfDrawerItems;
    }

	
	/**
	 * Rebuilds the item list and takes the index of the first item whose component id matches.
	 * With no match the index stays -1 and is passed to both the list view and the adapter.
	 * Nothing happens while the adapter is missing or empty.
	 */
	private void onDrawerItemSelectedFromExternalEntity(String componentId){
		if(mMenuDrawerAdapter!=null && !mMenuDrawerAdapter.isEmpty()){
			ArrayList<DrawerItem> listOfDrawerItems = getDrawerItems();
			int newPosition = -1;
			for(int i = 0; i < listOfDrawerItems.size(); i ++){
				DrawerItem item = listOfDrawerItems.get(i);
				QPComponent qComponent = item.getQPComponent();
				
				if(qComponent != null){
					if(qComponent.getComponentId().equals(componentId)){
						newPosition = i;
						break;
					}
				}	
			}
			mListView.setSelectionFromTop(newPosition, 0);
			mMenuDrawerAdapter.setSelectedPosition(newPosition);
			mMenuDrawerAdapter.notifyDataSetInvalidated();
		}
	}
	
	/**
	 * Otto delivers this while the fragment is registered on QPEventBus through registerBusStops.
	 */
	@Subscribe
	public void onComponentSelectedEvent(MainDrawerComponentSelectedEvent event) {
		onDrawerItemSelectedFromExternalEntity(event.componentId);
	}
	
	//App XML Changed Broadcast Receiver
		protected BroadcastReceiver mAppXMLDownloadBroadcastReceiver;
		private IntentFilter mAppXMLUpdateFilter;
		
		@Override
		public void onStart() {
			super.onStart();
			// Paired with unregistering in onStop, so broadcasts reach the receiver only while the
			// fragment is started.
			mContext.registerReceiver(mAppXMLDownloadBroadcastReceiver, mAppXMLUpdateFilter);
		}
		
		@Override
		protected void registerBusStops() {
			super.registerBusStops();
			 QPEventBus.getInstance().register(this);
		}
		
		@Override
		protected void unregisterBusStops() {
			super.unregisterBusStops();
			 QPEventBus.getInstance().unregister(this);
		}

		@Override
		public void onStop() {
			super.onStop();
			mContext.unregisterReceiver(mAppXMLDownloadBroadcastReceiver);
		}
		
}
