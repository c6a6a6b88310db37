/*
 * Shows a list of general speak-outs read from a database cursor, capped at 100 rows, and opens
 * the posting attendee's detail screen when a row is tapped. onCreateView first fills the list
 * with whatever the speak-out DAO already holds. getLoaderContents and the refresh menu item ask
 * the speak-outs component to fetch new data, and its callback rebuilds the adapter. The DAO
 * fields are set by initializeDAOs, which must run before any query or click handling, so both
 * onCreateView and onActivityCreated call it.
 */
package com.dralatix.conference.speakouts.view;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.dao.AttendeeDAO;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.speakouts.QPSpeakoutsComponent;
import com.dralatix.conference.speakouts.dao.QPSpeakOutDAO;
import com.dralatix.conference.speakouts.model.QPSpeakOut;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class SpeakOutsListFragment extends QPListFragment<QMCursorAdapter, Cursor>{
    
	private AttendeeDAO mAttendeeDAO;
	private QPAttendeesComponent mQPAttendeesComponent;
	private QPSpeakoutsComponent mQPSpeakOutsComponent;
	private QPSpeakOutDAO mSpeakOutDAO;

	/**
	 * Arguments are attached only when a bundle is given, so a null bundle leaves the fragment
	 * without arguments.
	 */
	public static SpeakOutsListFragment newInstance(Bundle bundle) {
		SpeakOutsListFragment frag = new SpeakOutsListFragment();
		if(bundle != null){
			frag.setArguments(bundle);
		}
		return frag;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// The DAOs are needed here because the preload query runs before onActivityCreated, which
    	// initializes them again.
    	initializeDAOs();
    	boolean hasSpeakoutsToPreload = mSpeakOutDAO.hasSpeakOuts();
    	
    	if (hasSpeakoutsToPreload) {
	    	// When local rows exist, the adapter is installed before the second super.onCreateView
	    	// builds the view, and onLoaderFinish runs only once that view exists.
	    	mCursor = mSpeakOutDAO.getAllGeneralSpeakOutsWithLimit(100);
			mLoaderHelper.setAdapter(createListAdapter(mCursor));
    	}
    		
    	mView = super.onCreateView(inflater, container, savedInstanceState);
    	
        if (hasSpeakoutsToPreload) {
        	onLoaderFinish(mCursor);
        }
    	return mView;
    }

    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initializeDAOs();
	}
    
	@Override
	public Cursor getLoaderContents() {
		// The fetch started here completes through updateUICallback, and this method immediately
		// returns the local rows as they are now; a successful fetch later replaces the cursor and
		// adapter.
		refreshSpeakOuts(true);
		Cursor cursor = mSpeakOutDAO.getAllGeneralSpeakOutsWithLimit(100);
		return cursor;
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row id loads the speak-out, and its attendee id loads the attendee;
				// navigation happens only when that attendee exists and is published, otherwise
				// the tap has no visible effect.
				QPSpeakOut speakOut = (QPSpeakOut) mSpeakOutDAO.init(id);
				String attendeeId = speakOut.getAttendeeId();
				QPAttendee attendee = (QPAttendee) mAttendeeDAO.init(attendeeId);

				if (attendee.exists() && attendee.getPublish()) {
					// The detail intent comes from the attendees component, looked up by name in
					// the event's component map, and receives the attendee's id under the key
					// "ID".
					QPComponent qpAttendeeComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
					Intent intent = qpAttendeeComponent.getDetailIntent(mContext, null);
					QL.with(this).i("Item clicked: " + attendee.getId());
					Bundle bundle = new Bundle();
					bundle.putLong("ID", attendee.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}

				// Both loaded models are invalidated once the click is handled, whether or not the
				// detail screen was opened.
				if (attendee != null) {
					attendee.invalidate();
				}
				if (speakOut != null) {
					speakOut.invalidate();
				}
			}
			
		};
	}
    
    private void refreshSpeakOuts(boolean makeSynchronousCall) {
    	((QPSpeakoutsComponent) qpComponent).getSpeakOuts(updateUICallback(), null);
    	// The progress bar is shown after the request is issued, and the callback hides it on both
    	// success and failure.
    	setLoadingProgressBarVisible(true);
    }
    
    private QMCallback<Boolean> updateUICallback(){
    	 return new QMCallback<Boolean>(){
    		 @Override
    		 public void done(Boolean success, Exception e) {
    			 // On success the list is queried again and a new adapter is built; on failure
    			 // only a toast is shown and the current list stays.
    			 if(success){
    				 setLoadingProgressBarVisible(false);
    				 mCursor = mSpeakOutDAO.getAllGeneralSpeakOutsWithLimit(100);
   					 mLoaderHelper.setAdapter(createListAdapter(mCursor));
   					 onLoaderFinish(mCursor);
				} else {
					runOnUiThread(new Runnable(){
							@Override
							public void run() {
								ActivityUtility.showShortToastMessage(mContext, L.getString(L.ALERT_ERROR_MESSAGE, mContext.getString(R.string.SpeakOut_UnableToRetrieve)));
								setLoadingProgressBarVisible(false);
							}
					});
				}
			}
    	 };
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	inflater.inflate(R.menu.menu_speakout, menu);
    	MenuItem menuItem = menu.findItem(R.id.refresh);
    	menuItem.setVisible(getMenuItemIsVisible(menuItem.getItemId()));
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
        case R.id.new_post:
            // Starts the detail screen of this fragment's own component with no extra data.
            Intent intent = qpComponent.getDetailIntent(mContext, null);
            startActivity(intent);
            break;
        case R.id.refresh:
        	refreshSpeakOuts(false);
        	break;
        default:
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected boolean getMenuItemIsVisible(int menuId) {
    	boolean visible = true;
    	switch (menuId) {
    	case R.id.refresh:
    		// Refresh is offered only while the loading progress bar is not showing.
    		visible = !isLoadingProgressBarVisible();
    		break;
    	default:
    		visible = super.getMenuItemIsVisible(menuId);
    	}
    	return visible;
    }
    
    @Override
    public boolean shouldReportAnalytics() {
    	return true;
    }
    

	private void initializeDAOs() {
		// The attendees component is found by name through the event, while the speak-outs
		// component is this fragment's own qpComponent cast to its type.
		mQPAttendeesComponent =  (QPAttendeesComponent)qpComponent.getQPQuickEvent().getQPComponentsByName().get(QPAttendeesComponent.getComponentName());
    	mAttendeeDAO = mQPAttendeesComponent.getQPAttendeeDAO();
		mQPSpeakOutsComponent = (QPSpeakoutsComponent) qpComponent;
    	mSpeakOutDAO = mQPSpeakOutsComponent.getSpeakOutDAO();
	}
}
