/*
 * Shows the survey list from SurveyInfo items, one row per survey session, with headers that
 * separate event surveys from the others. Each row shows the survey title. Event sessions also
 * show the event's date and time range and the event title, read through the EventDAO. The row
 * background and indicator icon come from the session state: sent, pending or neither. Every item
 * in the list is cast to SurveyInfo, so the list must hold only that type.
 */
package com.dralatix.conference.surveys.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.surveys.model.QPSurvey;
import com.dralatix.conference.surveys.model.QPSurveySession;
import com.dralatix.conference.surveys.view.SurveyInfo;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class SurveyRowArrayAdapter extends QMArrayAdapter {

	private TextView mTimeTextView;
	private TextView mTitleTextView;
	private TextView mLocationTextView;
	private ImageView mRowCompleteInd;
	private TextView mHeaderTextView;
	private EventDAO mEventDAO;

	public SurveyRowArrayAdapter(Context context, QPQuickEvent quickEvent,EventDAO eventDAO,
			int rowResource, ArrayList list) {
		super(context, quickEvent, rowResource, list);
		this.mEventDAO = eventDAO;
	}
	
	/**
	 * Returning false makes the Android list ask isEnabled for each position rather than treating
	 * every row as clickable.
	 */
	@Override
	public boolean areAllItemsEnabled(){
		return false;
	}

	@Override
	public long getItemId(int position) {

		// Stays 0 when the cast or any lookup throws, so a broken item still yields an id instead
		// of an exception.
		long surveyId = 0;
		try {
			SurveyInfo surveyInfo = (SurveyInfo) super.getItem(position);
			QPSurveySession surveySession = surveyInfo.getSurveySession();
			surveyId = surveySession.getId();
		} catch (Exception e) {

		}
		return surveyId;
	}

	@Override
	protected void bindViews(View view, int position) {

		SurveyInfo surveyInfo = (SurveyInfo) qList.get(position);
		mTimeTextView = (TextView) view.findViewById(R.id.surveyRowTime);
		mTitleTextView = (TextView) view.findViewById(R.id.surveyRowTitle);
		mLocationTextView = (TextView) view
				.findViewById(R.id.surveyRowLocation);
		mRowCompleteInd = (ImageView) view.findViewById(R.id.surveyRowCompleteInd);

		TextUtility.setTextStylePrimary(mTitleTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mTimeTextView, styleSheet);
		TextUtility.setTextStyleSecondary(mLocationTextView, styleSheet);

		TextUtility.setViewVisibility(View.VISIBLE, mTitleTextView, mTimeTextView, mLocationTextView);

		QPSurveySession link = surveyInfo.getSurveySession();
		QPSurvey survey = surveyInfo.getSurvey();
		
		
		// A missing survey is logged and invalidated, and the row keeps its styling but gets no
		// text or state indicator from this call.
		if(!survey.exists()) {
			QL.with(this).e("Survey doesn't exist with Id "+link.getSurveyId());
			survey.invalidate();
		} else {
			// Non-event sessions show only the survey title, with time and location hidden.
			if (!link.isEventSurveySession()) {
	
				TextUtility.setText(mTitleTextView, survey.getTitle());
				TextUtility.setViewVisibility(mTimeTextView, View.GONE);
				TextUtility.setViewVisibility(mLocationTextView, View.GONE);
	
			} else {
				QPEvent event = mEventDAO.init(link.getEventId());
	
				String date = DateTimeExtensions.formatDateString(event.getEventDate(),
						"EEE, MMM d, yyyy");
				String startTime = DateTimeExtensions.formatTime(event.getStartTime());
				String endTime = DateTimeExtensions.formatTime(event.getEndTime());
				String title = event.getTitle();
	
				// An empty formatted date blanks the time line instead of showing just the start
				// and end times.
				if (!date.equals("")) {
					TextUtility.setText(mTimeTextView, date + " " + startTime + " - " + endTime);
				} else {
					TextUtility.setText(mTimeTextView, "");
				}
				TextUtility.setText(mTitleTextView, survey.getTitle());
				// The location line holds the event's title, not a place.
				TextUtility.setText(mLocationTextView, title);
	
				// The event is only needed for these strings, so it is invalidated once they are
				// read.
				event.invalidate();
			}
			// Sent and pending rows get a grey background with a check or pending icon; every
			// other state keeps the selectable row background with an arrow.
			QPSurveySession.SURVEY_STATE state = link.getState(null, surveyInfo.getSurveyDAO(), surveyInfo.getCompletedSurveyDAO(), surveyInfo.getCompletedPollDAO());
			if(QPSurveySession.SURVEY_STATE.sent.equals(state)){
				view.setBackgroundColor(Color.LTGRAY);	
				mRowCompleteInd.setVisibility(View.VISIBLE);
				mRowCompleteInd.setImageResource(R.drawable.image_indicator_check);
			} else if(QPSurveySession.SURVEY_STATE.pending.equals(state)){
				view.setBackgroundColor(Color.LTGRAY);		
				mRowCompleteInd.setVisibility(View.VISIBLE);
				mRowCompleteInd.setImageResource(R.drawable.image_pending);
			} else {
				view.setBackgroundResource(R.drawable.list_transparent_row_selector);
				mRowCompleteInd.setVisibility(View.VISIBLE);
				mRowCompleteInd.setImageResource(R.drawable.image_arrow);
			}
		}

	}
	@Override
    protected String getHeaderViewText(int position) {

		SurveyInfo qSurveyInfo = (SurveyInfo) qList.get(position);
		String headerType = "";
		QPSurveySession qSurveySession = qSurveyInfo.getSurveySession();
		String eventId = qSurveySession.getEventId();
		String surveyId = qSurveySession.getSurveyId();
		// The header text comes from the session, based on its survey id, its event id and the
		// SurveyDAO.
		headerType = qSurveySession.getSurveyHeaderType(surveyId, eventId,qSurveyInfo.getSurveyDAO());
        
        return headerType;
    }
	
	@Override
    public long getHeaderId(int position) {
    	long headerId = 0;
		SurveyInfo qSurveyInfo = (SurveyInfo) qList.get(position);
		QPSurveySession qSurveySession = qSurveyInfo.getSurveySession();
		String eventId = qSurveySession.getEventId();
    	
    	// Blank event ids count as empty: an id of "  " trims to "" and stays in header 0, while
    	// any other non-empty id goes to header 1.
    	if(!TextUtils.isEmpty(eventId)
    			&& !TextUtils.isEmpty(eventId.trim())){
    		headerId = 1;
    	}
    	
        return headerId;
    }
	
	@Override
	public void invalidateContents(){
		// Invalidates every SurveyInfo in the list; any non-SurveyInfo element throws
		// ClassCastException.
		for(Object o :  qList){
			SurveyInfo info = (SurveyInfo) o;
			info.invalidate();
		}
	}
}
