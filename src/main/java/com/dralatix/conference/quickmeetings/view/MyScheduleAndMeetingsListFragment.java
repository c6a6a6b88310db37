/*
 * Lists the user's schedule entries and opens the matching detail screen when a row is tapped. In
 * onCreate it takes the meeting, schedule and event DAOs from their registered components.
 * bindListViewContents reads rows from the schedule DAO's cursor, converts them into the list
 * behind the adapter, and supplies localized title and subtext strings to setListAdapter. A tapped
 * row goes to the event detail screen, or to the meeting detail or response screen, depending on
 * its object type. onStart, and observer message 4 from the pager fragment, both call refresh.
 */
package com.dralatix.conference.quickmeetings.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.conference.quickmeetings.QPQuickMeetingsComponent;
import com.dralatix.conference.quickmeetings.adapter.MyScheduleAndMeetingsArrayAdapter;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.model.QPMeeting;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListFragment;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.localization.L;

import java.util.ArrayList;

public class MyScheduleAndMeetingsListFragment extends QMListFragment {

    private BaseAdapter mAdapter;
    private MeetingDAO mMeetingDAO;
    private MyScheduleDAO mMyScheduleDAO;
    private EventDAO mEventDAO;
    private ArrayList<?> mSchedules;
    public static MyScheduleAndMeetingsListFragment newInstance(Bundle args){
        MyScheduleAndMeetingsListFragment frag = new MyScheduleAndMeetingsListFragment();
        frag.setArguments(args);
        return frag;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // All three components must be registered under these names, because the DAO getters
        // dereference each lookup without a null check.
        QPQuickMeetingsComponent qpComp = (QPQuickMeetingsComponent)getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
        mMeetingDAO = qpComp.getMeetingDAO();
        QPMyScheduleComponent myScheduleComponent = (QPMyScheduleComponent) getQPQuickEvent().getQPComponentsByName().get(QPMyScheduleComponent.getComponentName());
        mMyScheduleDAO = myScheduleComponent.getMyScheduleDAO();
        QPEventsComponent eventsComponent = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
        mEventDAO = eventsComponent.getEventDAO();
    }
    
    @Override
    protected boolean providesOptionsMenu() {
        return true;
    }
    
    @Override
    protected int getRowLayout() {
        return R.layout.list_generic_header;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view_sticky;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = super.onCreateView(inflater, container, savedInstanceState);
        // Closes any cursor left from an earlier view, so a recreated view does not keep it open
        // until bindListViewContents opens a new one.
        if(mCursor != null)
            mCursor.close();
        mListView = (ListView)mView.findViewById(R.id.listView);
        
        return mView;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        refresh(); 
    }
    
    @Override
    protected void styleViews() {
    
    }
    
    @Override
    public void bindListViewContents(int rowLayout) {
        
    	// The previous cursor is closed before mCursor is replaced; otherwise it would stay open
    	// with nothing left referring to it.
    	if (mCursor != null) {
    		mCursor.close();
    	}
    	mCursor = mMyScheduleDAO.getListingData();
        mSchedules = mMyScheduleDAO.convertToList(mCursor);
        // A colour int of 0 is fully transparent, so the R.drawable.bg_my_schedule background
        // given to setListAdapter can show through.
        mView.setBackgroundColor(0);
        mAdapter = new MyScheduleAndMeetingsArrayAdapter(mContext, qpQuickEvent, rowLayout, mSchedules);
        
           	
           // Each title falls back to the component's registered name when the component is
           // missing, and uses its configured title when it is found.
           String compTitle = QPQuickMeetingsComponent.getComponentName();
           String eventsComponentTitle = QPEventsComponent.getComponentName();
           QPComponent qpComponent = (QPComponent)getQPQuickEvent().getQPComponentsByName().get(QPQuickMeetingsComponent.getComponentName());
           if(qpComponent!=null){
        	   compTitle = qpComponent.getTitle();
           }
           qpComponent = (QPComponent)getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
           if(qpComponent!=null){
        	   eventsComponentTitle = qpComponent.getTitle();
           }
           
           // Each string uses the localizer's value for the L key, with the string resource as the
           // fallback; the component title is the format argument.
           String title = getQPQuickEvent().getLocaler().getString(
        		   L.LABEL_EMPTY_MY_SCHEDULE_TITLE, mContext.getString(R.string.MyComponent_emptyMessage), compTitle);

           String subtext = getQPQuickEvent().getLocaler().getString(
        		   L.LABEL_EMPTY_MY_SCHEDULE_MESSAGE, mContext.getString(R.string.LABEL_EMPTY_MY_SCHEDULE_MESSAGE), eventsComponentTitle);
           
           setListAdapter(mAdapter, R.drawable.bg_my_schedule, L.format(title, compTitle), subtext);

        mListView.setOnItemClickListener(getOnItemClickListener());
        mListView.setLongClickable(true);
        // Restores the position saved by the click handler, so the list comes back at the last
        // tapped row.
        mListView.setSelection(mListPositionToRemember);
    }
    
    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
    	return new AdapterView.OnItemClickListener() {

    		@Override
    		public void onItemClick(AdapterView<?> parent, View clickedView, int posistion, long id) {
            mListPositionToRemember = posistion;
            final Object obj = mListView.getItemAtPosition(posistion);
            Bundle bundle = new Bundle();
            bundle.putLong("ID", id);
            if(QPMySchedule.class.isInstance(obj)){
                QPMySchedule mySchedule = (QPMySchedule) obj;
                // Rows are sent on by comparing the entry's object type with each DAO's type name;
                // entries of any other type open nothing.
                if(mySchedule != null && mySchedule.getObjectType().equals(mEventDAO.getObjectTypeName())){
                    QPComponent eventComponent = (QPComponent)qpQuickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName());
                    if(eventComponent != null){
                        Intent intent = eventComponent.getDetailIntent(mContext, null);
                        // The adapter's row id is passed as the "ID" extra for the detail screen.
                        intent.putExtra("ID", id);
                        startActivity(intent);
                    }
                }else if(mySchedule != null && mySchedule.getObjectType().equals(mMeetingDAO.getObjectTypeName())){

							// The meeting is loaded from the schedule entry's object id so that
							// its owner and attendee can be checked.
							QPMeeting test = (QPMeeting) mMeetingDAO
									.init(mySchedule.getMyScheduleObjectId());
							QPQuickMeetingsComponent meetingComp = (QPQuickMeetingsComponent) qpQuickEvent
									.getQPComponentsByName().get(
											QPQuickMeetingsComponent.getComponentName());

							String mId;
							// An empty owner id falls back to the attendee id; for example, owner
							// "" and attendee "A7" give mId "A7".
							if (TextUtils.isEmpty(test.getOwnerId())) {
								mId = test.getAttendeeId();
							} else {
								mId = test.getOwnerId();
							}
							// The meeting's owner gets the detail view, everyone else the response view
							Intent meetingIntent;
							if (mId.equals(qpQuickEvent.getQPUserManager()
									.getUserAttendeeId())) {
								meetingIntent = meetingComp.getMeetingDetailIntent(
										mContext, null);
							} else {
								meetingIntent = meetingComp
										.getMeetingResponseIntent(mContext, null);
							}
							meetingIntent.putExtra("ID", id);
							startActivity(meetingIntent);
				}
            }
        }
    	};
	}

	@Override
	protected boolean handleObserverMessage(Message msg) {
		// Message 4 is handled here and returns true; every other message is left to the
		// superclass, whose result is returned.
		boolean handled = true;
	    switch (msg.what) {
	        // Sent by the pager fragment once the schedule update has finished
	        case 4:{
        	refresh();
            break;
		    }
	        default:
	        	handled = super.handleObserverMessage(msg);
	            break;
	    }
	    return handled;
	}			
}
