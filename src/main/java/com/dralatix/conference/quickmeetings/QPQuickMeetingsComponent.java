/*
 * Quick-meetings component registered under the name "QuickMeetings". It builds the meeting,
 * schedule and attendee-link DAOs and a network helper, and it builds the intents and fragment for
 * the meeting screens. setup registers it on the event bus and tearDown unregisters it. Between
 * those, onPostSetup creates the DAOs and the helper, so the getters and the network methods
 * depend on onPostSetup having run. Each network call is passed straight to mNetworkHelper.
 * getMyMeetings first reads the last server update time for the current attendee. The setters let
 * a caller swap in other DAOs or another helper.
 */
package com.dralatix.conference.quickmeetings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.dao.EventDAOImpl;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.dao.MyScheduleDAOImpl;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAO;
import com.dralatix.conference.quickmeetings.dao.AttendeeMeetingsLinkDAOImpl;
import com.dralatix.conference.quickmeetings.dao.MeetingDAO;
import com.dralatix.conference.quickmeetings.dao.MeetingDAOImpl;
import com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelper;
import com.dralatix.conference.quickmeetings.service.QuickMeetingsNetworkHelperImpl;
import com.dralatix.conference.quickmeetings.view.MyScheduleAndMeetingPagerActivity;
import com.dralatix.conference.quickmeetings.view.MyScheduleAndMeetingsPagerFragment;
import com.dralatix.conference.quickmeetings.view.details.NewQuickMeetingActivity;
import com.dralatix.conference.quickmeetings.view.details.QuickMeetingDetailsActivity;
import com.dralatix.conference.quickmeetings.view.details.QuickMeetingResponseDetailsActivity;
import com.dralatix.core.data.dao.LastServerUpdateDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.tools.bus.QPEventBus;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class QPQuickMeetingsComponent extends QPComponent {

	/**
	 * These fields stay null until onPostSetup assigns them or a setter is called.
	 */
	private MyScheduleDAO mMyScheduleDAO;
	private MeetingDAO mMeetingDAO;
	private AttendeeMeetingsLinkDAO mAMDAO; 
	private QuickMeetingsNetworkHelper mNetworkHelper;
	private LastServerUpdateDAO mLastServerUpdateDAO;
	
	/**
	 * Only forwards to the superclass; no DAO or helper is built here.
	 */
	public QPQuickMeetingsComponent(Context qpContext, QPQuickEvent snapEvent, ObjectGraph appObjectGraph) {
		super(qpContext, snapEvent,appObjectGraph);
	}

	/**
	 * Static key for this component; the row adapter looks the component up in
	 * getQPComponentsByName() by this name.
	 */
	public static String getComponentName() {
		return "QuickMeetings";
	}
	
	@Override
	public void setup(Context context) {
		// Paired with the unregister in tearDown, so the instance stops receiving bus events after
		// teardown.
		QPEventBus.getInstance().register(this);		
	}

	@Override
	public void onPostSetup(Context context){
        super.onPostSetup(context);
        // Order matters here. mLastServerUpdateDAO must be set before the network helper is built
        // with it. mMeetingDAO must exist before MyScheduleDAOImpl receives its object type name.
        // The local eventDAO is shared by the schedule DAO and the network helper.
        mLastServerUpdateDAO = getQPQuickEvent().getLastServerUpdateDAO();
        mMeetingDAO = new MeetingDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager()); 
        EventDAO eventDAO = new EventDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
        mMyScheduleDAO = new MyScheduleDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager(),getQPQuickEvent(),eventDAO.getObjectTypeName(),mMeetingDAO.getObjectTypeName());
        mNetworkHelper = new QuickMeetingsNetworkHelperImpl(getQPQuickEvent(), eventDAO, mLastServerUpdateDAO);
		// Fills the helper's injected members from the app object graph. A helper set through
		// setQuickMeetingsNetworkHelper is stored without this injection.
		getAppObjectGraph().inject(mNetworkHelper);
        mAMDAO = new AttendeeMeetingsLinkDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}
	
	@Override
	protected Set<String> getDependentComponentNames() {
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPEventsComponent.getComponentName());
		dependentComponents.add(QPMyScheduleComponent.getComponentName());
		return dependentComponents;
	}
	
	public MyScheduleDAO getMyScheduleDAO() {
		return mMyScheduleDAO;
	}

	public MeetingDAO getMeetingDAO() {
		return mMeetingDAO;
	}
	
	public AttendeeMeetingsLinkDAO getAttendeeMeetingsLinkDAO() {
		return mAMDAO;
	}
	
	@Override
	public void tearDown() {
		QPEventBus.getInstance().unregister(this);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		
	}
	
	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		// Always returns null. Meeting screens are opened through getMeetingDetailIntent,
		// getNewMeetingIntent and getMeetingResponseIntent.
		QL.with(this).w("Detail intents are handled separately. Update this once QPObject is in place");
		return null;
	}
	
	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		QL.with(this).w("No details fragment for QuickMeeting");
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		// Passes component_id and snapEventAppId, the same keys that getMainFragment puts in its
		// bundle.
		Intent intent = new Intent(context, MyScheduleAndMeetingPagerActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced with a new one. A bundle passed in is written to in place, and
		// its component_id and snapEventAppId entries are overwritten.
		if(bundle==null){
			bundle = new Bundle();
		}
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());	
        QMFragment frag = MyScheduleAndMeetingsPagerFragment.newInstance(bundle);
        return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
	

    /**
     * qpObj is not read. The intent carries only the component id, a localized "details" title
     * that falls back to the resource string, and the app id. The two methods below build the same
     * extras for their own activities.
     */
    public Intent getMeetingDetailIntent(Context ctx, QPObject qpObj) {
        Intent intent = new Intent(ctx, QuickMeetingDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title",localer.getString(L.LABEL_DETAILS, ctx.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }
    
    public Intent getNewMeetingIntent(Context ctx, QPObject qpObj) {
        Intent intent = new Intent(ctx, NewQuickMeetingActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, ctx.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }
    public Intent getMeetingResponseIntent(Context ctx, QPObject qpObj) {
        Intent intent = new Intent(ctx, QuickMeetingResponseDetailsActivity.class);
        intent.putExtra("component_id", getComponentId());
        intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, ctx.getString(R.string.LABEL_DETAILS)));
        intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
        return intent;
    }

	public void setQuickMeetingsNetworkHelper(QuickMeetingsNetworkHelperImpl quickMeetingsHelper) {
		mNetworkHelper = quickMeetingsHelper;
	}

	public void getMyMeetings(QMCallback<Boolean> UpdateUICallback,
			QMCallback<Integer> progressCallback) {
		// The timestamp is looked up by the current attendee id and the quickMeeting type name,
		// then passed to the helper as a decimal string.
		long meetingUpdateLastServerTimestamp = mLastServerUpdateDAO.getLastServerUpdate(getQPQuickEvent().getQPUserManager().getUserAttendeeId(), LastServerUpdateDAO.LASTSERVERUPDATE_TYPE.quickMeeting.name(), null);
		mNetworkHelper.getMyMeetings(UpdateUICallback,String.valueOf(meetingUpdateLastServerTimestamp),progressCallback);
	}
	
	
	public void createMeeting( QMCallback<Boolean> UpdateMeetingCallback, 
            String title,
            String startTime,
            String endTime,
            String description,
            String location,
            String status,
            ArrayList<String> inviteeIds,
            String ownerId,
            String ownerType,
            QMCallback<Integer> progressCallback) {
		// Passed straight to the helper with no checks; callbacks report the outcome and progress.
		mNetworkHelper.createMeeting(UpdateMeetingCallback, title, startTime, endTime, description, location, status, inviteeIds, ownerId, ownerType, 
				progressCallback);
	}
	
	public void editMeeting(QMCallback<Boolean> uiCallback, String meetingId, String status,String ownerId,
			QMCallback<Integer> progressCallback){
		mNetworkHelper.editMeeting(uiCallback, meetingId, status, ownerId, progressCallback);
	}
	
	public void sendMeetingResponse(QMCallback<Boolean> responseCallback,
            String response,
            String message,
            String meetingId,
            String attendeeId,
            QMCallback<Integer> progressCallback){
		mNetworkHelper.sendMeetingResponse(responseCallback, response, message, meetingId, attendeeId, progressCallback);
	}

	public void ownerHasReadMeetingResponse(QMCallback<Boolean> ackCallback,
            String meetingId,
            String attendeeId,
            String flag,
            QMCallback<Integer> progressCallback){
		mNetworkHelper.ownerHasReadMeetingResponse(ackCallback, meetingId, attendeeId, flag, progressCallback);
	}


    public void setMyScheduleDAO(MyScheduleDAO myScheduleDAO){
        mMyScheduleDAO = myScheduleDAO;
    }

    public void setMeetingDAO(MeetingDAO dao){
        mMeetingDAO = dao;
    }

    public void setAttendeeMeetingsLinkDAO(AttendeeMeetingsLinkDAO dao){
        mAMDAO = dao;
    }

}
