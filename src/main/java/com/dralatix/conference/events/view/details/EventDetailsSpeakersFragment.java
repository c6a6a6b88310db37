/*
 * Lists an event's speakers as rows inflated straight into a ViewGroup. onCreate resolves the
 * events and speakers DAOs, loads the event by the "ID" argument and reads whether to show the
 * section header. onCreateView finds the header and container and sets the header text. Each
 * onStart calls refresh, which empties the container and adds one clickable row per speaker from a
 * fresh cursor. hasContentToShow counts the speakers on its own, so a caller can skip this tab
 * when the event has none.
 */
package com.dralatix.conference.events.view.details;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.details.QMDetailsListPartialFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class EventDetailsSpeakersFragment extends QMDetailsListPartialFragment {

	private ViewGroup mListViewPartial;
	private View mSectionHeader;
	/**
	 * Defaults to true; the FRAGMENT_SHOW_SECTION_HEADER argument can turn it off in onCreate.
	 */
	private boolean mShowSectionHeader = true;
	
	private QPSpeakersComponent mSpeakersComponent;
	private EventDAO mEventDAO;
	private SpeakerDAO mSpeakerDAO;
	
	public static EventDetailsSpeakersFragment newInstance(Bundle bundle) {

        EventDetailsSpeakersFragment events = new EventDetailsSpeakersFragment();
        events.setArguments(bundle);
        return events;
    }
	
	@Override
	protected int getFragmentLayout() {
		return R.layout.list_fragment_partial;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DAOs must exist before the event is loaded two lines below.
        initializeDAOs();

        long _id = getArguments().getLong("ID");
        mDetailObject = mEventDAO.init(_id);
        mShowSectionHeader = getArguments().getBoolean(QMBundleKeys.FRAGMENT_SHOW_SECTION_HEADER, true);
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (mEventDAO == null || mSpeakerDAO == null) {
			initializeDAOs();
		} 
    }
	
    
	@Override
	public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
    		super.onCreateView(inflater, container, savedInstanceState);
			setupFragment(mView);					
			bindContents();
			styleViews();
            return mView;
   }
	
	@Override
	public void onStart() {
		super.onStart();
		// Rebuilding on every start keeps the rows in step with the current speaker data.
		refresh();
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);

		mSectionHeader = view.findViewById(R.id.headerSection);
		mListViewPartial = (ViewGroup) view.findViewById(R.id.genericListLayout);
	}	
	
	@Override
	public void refresh() {
		super.refresh();
		// Clearing first stops each refresh from appending a second copy of every row.
		mListViewPartial.removeAllViews();
		populateSpeakers();
	}
	
	@Override
	protected void bindContents() {
		super.bindContents();
		// Localized "Speakers" header in the secondary colour, four units above the default text
		// size.
		TextUtility.setLocalizedSectionHeaderView(mSectionHeader, L.componentSpeakersTitle, "Speakers", styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize()+4, 2);

		if(!mShowSectionHeader) {	
			TextUtility.setViewVisibility(mSectionHeader, View.GONE);
		}
	}
	
	protected void populateSpeakers(){
		// Stored in the inherited mCursor field and replaced on every refresh.
		mCursor = mSpeakerDAO.getSpeakersByEventId(mDetailObject.getObjectId());

		for (int i = 0; i < mCursor.getCount(); i++) {
			
			// Builds the speaker from cursor row i; an empty cursor adds no rows and leaves the
			// container empty.
			QPSpeaker qSpeaker = mSpeakerDAO.init(mCursor, i);
			View rowView = View.inflate(mContext, R.layout.speakers_row, null);
		    ImageView imageRow = (ImageView) rowView.findViewById(R.id.speakerRowImage);
			TextView nameRow = (TextView) rowView.findViewById(R.id.speakerRowName);
			TextView titleRow = (TextView) rowView.findViewById(R.id.speakerRowTitle);
			TextView companyRow = (TextView) rowView.findViewById(R.id.speakerRowCompany);
			
	        TextUtility.setText(nameRow, qSpeaker.getDisplayName());
	        TextUtility.setText(titleRow, qSpeaker.getTitle());
	        TextUtility.setText(companyRow, qSpeaker.getCompany());
			
	        TextUtility.setTextStylePrimary(nameRow, styleSheet);
	        TextUtility.setTextStyleSecondary(titleRow, styleSheet);
	        TextUtility.setTextStyleSecondary(companyRow, styleSheet);
	        
			String imageUrl = qSpeaker.getSmallImageUrl();			
			// The default speaker image is shown until the small image URL has loaded.
			QPic.with(mContext).load(imageUrl).placeholder(R.drawable.image_speaker_default).into(imageRow);
			// Each row gets the superclass's item listener for this speaker, tagged with the
			// speakers component name.
			rowView.setOnClickListener(getItemClickListener(qSpeaker, QPSpeakersComponent.getComponentName()));
	        mListViewPartial.addView(rowView);
		}
	}
	
	@Override
	protected void styleViews() {
	
	}
	
	@Override
	public boolean hasContentToShow(Bundle bundle) {
		// Reloads the event from the arguments and replaces mDetailObject, so it does not depend
		// on onCreate having run.
		long _id = this.getArguments().getLong("ID");
		mDetailObject = mEventDAO.init(_id);
		Cursor cursor = mSpeakerDAO.getSpeakersByEventId(mDetailObject.getObjectId());
		int count = cursor.getCount();
		// The cursor is only used for counting, so it is closed at once; any row means there is
		// content.
		cursor.close();
		mDetailObject.invalidate();
		return count > 0;
	}
	
	private void initializeDAOs(){
		// Both components are required here: their DAOs are fetched straight from the cast
		// results.
		QPEventsComponent eventsComponent = (QPEventsComponent) getQPComponentByName(QPEventsComponent.getComponentName());
		mEventDAO = eventsComponent.getEventDAO();
		mSpeakersComponent = (QPSpeakersComponent) getQPComponentByName(QPSpeakersComponent.getComponentName());
		mSpeakerDAO = mSpeakersComponent.getSpeakerDAO();
	}
}
