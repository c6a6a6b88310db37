/*
 * Renders a mixed universal-search result list, where group headers and results of several
 * conference types share one row layout. For each position, bindViews looks up the row's views,
 * resets them to hidden, applies the style sheet, then fills fields by the item's runtime class.
 * Grouping comes from getHeaderLabel: getHeaderId hashes that label and getHeaderViewText shows
 * it, so items whose class maps to the same title fall under one header. Component references are
 * fetched once in the constructor from the event's name-keyed component map and read by both
 * binding and labelling.
 */
package com.dralatix.conference.search.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralatix.adapter.QMHeaderRowArrayAdapter;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.documents.model.QPDocument;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.model.QPSpeaker;
import com.dralatix.conference.sponsors.QPSponsorsComponent;
import com.dralatix.conference.sponsors.model.QPSponsor;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.model.Header;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.ViewUtility;
import com.dralatix.utility.picasso.CropCircleTransformation;
import com.dralatix.utility.picasso.QPic;

import java.util.ArrayList;
import java.util.Map;

public class UniversalSearchHeaderRowAdapter extends
		QMHeaderRowArrayAdapter {

	/**
	 * These view fields are reassigned on every bindViews call, so they always point at the row
	 * bound most recently; styleViews reads them and must therefore run after the lookups.
	 */
	private  TextView mHeaderText;
	private  View mHeaderRowLayout;
	private  View mGenericRowLayout;
	private  ImageView mLeftImage ,mCenterImage;
	private  TextView mCenterTextTop;
	private  TextView mCenterTextCenter;
	private  TextView mCenterTextBottom;
	private QPQuickEvent qpSnapEvent;
	private CropCircleTransformation mCropCircleTransformation;
	
	/**
	 * Components are looked up by name and may be null when the event lacks one; getHeaderLabel
	 * and the event branch call them without null checks, so a list holding an item type needs
	 * that type's component in the map.
	 */
	private Map<String, QPComponent> qpComponentMap;
	private QPEventsComponent qpEventsComponent;
	private QPSpeakersComponent qpSpeakersComponent;
	private QPAttendeesComponent qpAttendeesComponent;
	private QPSponsorsComponent qpSponsorsComponent;
	private QPExhibitorsComponent qpExhibitorsComponent;

	public UniversalSearchHeaderRowAdapter(Context context,
			QPQuickEvent qpSnapEvent,
			int rowResourceId, int rowHeaderResourceId,ArrayList<?> list, boolean sortAlphablet, Class c, ListView listView) {
		super(context, qpSnapEvent.getStyleSheet(), rowResourceId,
				rowHeaderResourceId, list,sortAlphablet,c, listView);
		this.qpSnapEvent = qpSnapEvent;

		// Each cast assumes the entry stored under that name has the matching class; a missing
		// entry just leaves the field null.
		this.qpComponentMap = qpSnapEvent.getQPComponentsByName();
		this.qpEventsComponent = (QPEventsComponent) qpComponentMap.get(QPEventsComponent.getComponentName());
		this.qpSpeakersComponent = (QPSpeakersComponent) qpComponentMap.get(QPSpeakersComponent.getComponentName());
		this.qpAttendeesComponent = (QPAttendeesComponent) qpComponentMap.get(QPAttendeesComponent.getComponentName());
		this.qpSponsorsComponent = (QPSponsorsComponent) qpComponentMap.get(QPSponsorsComponent.getComponentName());
		this.qpExhibitorsComponent = (QPExhibitorsComponent) qpComponentMap.get(QPExhibitorsComponent.getComponentName());
		
		// One transformation instance is shared by every attendee thumbnail load this adapter
		// starts.
		this.mCropCircleTransformation = new CropCircleTransformation();
	}

	@Override
	protected void bindViews(View v, int position) {
		
        mHeaderRowLayout = v.findViewById(R.id.headerRelativeLayout);
        mHeaderText = (TextView) v.findViewById(R.id.rowTextHeader);
        mGenericRowLayout = v.findViewById(R.id.rowRelativeLayout);
        
        mLeftImage = (ImageView) v.findViewById(R.id.rowImageLeft);
        mCenterImage = (ImageView) v.findViewById(R.id.rowImageCenter);
        mCenterTextTop = (TextView) v.findViewById(R.id.rowTextTop);
        mCenterTextCenter = (TextView) v.findViewById(R.id.rowTextCenter);
        mCenterTextBottom = (TextView) v.findViewById(R.id.rowTextBottom);
        
        // Every optional view is hidden and the top text left-aligned first, so a view recycled
        // from another item type (for example a sponsor row with centered text) starts from the
        // same state.
        TextUtility.setTextVisibility(mLeftImage, View.GONE);
        TextUtility.setTextVisibility(mCenterImage, View.GONE);
        TextUtility.setTextVisibility(mCenterTextTop, View.GONE);
        TextUtility.setTextVisibility(mCenterTextCenter, View.GONE);
        TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
        TextUtility.setTextGravity(mCenterTextTop, Gravity.LEFT);
        

        // Default styles go on before the type branches so the event branch can override the top
        // and center styles afterwards.
        styleViews();
        // Header items skip the whole block below, so for them only the reset and default styling
        // happen here.
        Object qObj = qList.get(position);
        if(!(qObj instanceof Header)){
        	mHeaderRowLayout.setVisibility(View.GONE);
        	mGenericRowLayout.setVisibility(View.VISIBLE);
        	
        	if(qObj instanceof QPEvent){
        		QPEvent qEvent = (QPEvent)qObj;
        		// Start and end times are formatted separately and joined under the date, giving a
        		// top text of the weekday, month, day and year line, a newline, then "start -
        		// end".
        		String startTime = DateTimeExtensions.formatTime(qEvent.getStartTime());
        		String endTime = DateTimeExtensions.formatTime(qEvent.getEndTime());

        		// Events swap the defaults: the top date text becomes normal secondary color at
        		// default size, the title bold primary color two units larger.
        		TextUtility.setTextStyle(mCenterTextTop, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
        		TextUtility.setTextStyle(mCenterTextCenter, styleSheet.getDefaultTextSize()+2f, styleSheet.getPrimaryColor(), Typeface.BOLD);
				TextUtility.setText(mCenterTextCenter,qEvent.getTitle());

        		String date = DateTimeExtensions.formatDateString(qEvent.getEventDate(),"EEE, MMM d, yyyy");
        		TextUtility.setText(mCenterTextTop, date + "\n" + startTime + " - " + endTime);

        		// The venues component is optional; when it is absent a null DAO is passed and the
        		// location lookup works without venue data.
        		QPVenuesComponent qpVenuesComponent = (QPVenuesComponent)qpComponentMap.get(QPVenuesComponent.getComponentName());
    			VenueDAO venueDAO = null;
    			if(qpVenuesComponent!=null){
    				venueDAO = qpVenuesComponent.getVenueDAO();
    			}
				TextUtility.setText(mCenterTextBottom, qpEventsComponent.getEventDAO().getEventLocationWithVenue(qEvent,venueDAO));

        	} else if (qObj instanceof QPSpeaker){
        		QPSpeaker qSpeaker = (QPSpeaker)qObj;
        		String firstName = qSpeaker.getFirstName();
        		String lastName = qSpeaker.getLastName();
        		String title = qSpeaker.getTitle();
        		String company = qSpeaker.getCompany();
        		String imageUrl = qSpeaker.getMediumImageUrl();
        		TextUtility.setText(mCenterTextTop,firstName + " " + lastName);
        		TextUtility.setText(mCenterTextCenter,title);
        		TextUtility.setText(mCenterTextBottom,company);
        		
        		// Layout params are changed in place and stay on a recycled view, so each branch
        		// that shows a left image sets its size explicitly; here a 60dp square.
        		LayoutParams layoutParam = mLeftImage.getLayoutParams();
        		layoutParam.width = (int) ViewUtility.convertDipToPx(getContext(), 60);
        		layoutParam.height =  (int) ViewUtility.convertDipToPx(getContext(), 60);
        		
        		QPic.with(getContext())
        			.load(imageUrl)
        			.placeholder(R.drawable.image_speaker_default)
        			.into(mLeftImage);
        	} else if (qObj instanceof QPAttendee){
        		QPAttendee qAttendee = (QPAttendee)qObj;
        		TextUtility.setText(mCenterTextTop,qAttendee.getFullName());
        		TextUtility.setText(mCenterTextCenter,qAttendee.getTitle());
				TextUtility.setText(mCenterTextBottom,qAttendee.getCompany());
				
		    	
		    	// With messaging available the left image becomes an email button sized to its
		    	// content; otherwise it shows a circle-cropped 60dp thumbnail with a default
		    	// placeholder.
		    	if(qpSnapEvent.isMessagingAvailable()){
		    		mLeftImage.setImageResource(R.drawable.button_row_email_selector);
		    		LayoutParams layoutParam = mLeftImage.getLayoutParams();
	        		layoutParam.height = LayoutParams.WRAP_CONTENT;
	        		layoutParam.width = LayoutParams.WRAP_CONTENT;
		    	}else{
		    		LayoutParams layoutParam = mLeftImage.getLayoutParams();
	        		layoutParam.width = (int) ViewUtility.convertDipToPx(getContext(), 60);
	        		layoutParam.height =  (int) ViewUtility.convertDipToPx(getContext(), 60);
	        		QPic.with(getContext())
	        			.load(qAttendee.getAttendeeThumbnailUrl())
	        			.transform(mCropCircleTransformation)
	        			.placeholder(R.drawable.image_attendee_default)
	        			.into(mLeftImage);	
		    	}
        	} else if (qObj instanceof QPDocument){
        		QPDocument qDocument = (QPDocument)qObj;
        		TextUtility.setText(mCenterTextTop,qDocument.getTitle());
        	} else if (qObj instanceof QPExhibitor){
        		QPExhibitor qExhibitor = (QPExhibitor)qObj;
        		TextUtility.setText(mCenterTextTop,qExhibitor.getCompany());
        		// The booth number is appended after a fixed label, so a booth "12" shows as
        		// "Booth number: 12".
        		TextUtility.setText(mCenterTextCenter,"Booth number: " + qExhibitor.getBoothNumber());

        	} else if (qObj instanceof QPSponsor){
        		QPSponsor qSponsor = (QPSponsor)qObj;
        		String imagePath = qSponsor.getImageUrl();
        		TextUtility.setText(mCenterTextTop,qSponsor.getCompany());

        		// Only the height is forced to 100dp; the width keeps whatever the layout or a
        		// previous binding left.
        		LayoutParams layoutParam = mCenterImage.getLayoutParams();
        		layoutParam.height =  (int) ViewUtility.convertDipToPx(getContext(), 100);
        		QPic.with(mContext)
        			.loadWithoutMemCache(imagePath)
        			.placeholder(R.drawable.image_sponsor_default)
                    .into(mCenterImage);
        		
        		// Sponsor rows show just the company name centered above the logo, so the center
        		// and bottom texts stay hidden.
        		TextUtility.setTextVisibility(mCenterTextCenter, View.GONE);
        		TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
        		TextUtility.setTextGravity(mCenterTextTop, Gravity.CENTER);
        	}
        }
	}
	
	/**
	 * Base styles: header bold in the row-header color, top text bold primary two units larger,
	 * center and bottom normal secondary at default size.
	 */
	protected void styleViews(){
		TextUtility.setTextStyle(mHeaderText, styleSheet.getDefaultTextSize(), styleSheet.getRowHeaderTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCenterTextTop, styleSheet.getDefaultTextSize()+2f, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCenterTextCenter, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextStyle(mCenterTextBottom, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
	}


	/**
	 * Checks run in order and the first matching class wins; any other QPObject falls back to its
	 * table name, and a non-QPObject gets a single space.
	 */
	private String getHeaderLabel(Object type) {
		String title;
		if (type instanceof QPEvent) {
			title = qpEventsComponent.getTitle();
		} else if (type instanceof QPSpeaker) {
			title = qpSpeakersComponent.getTitle();
		} else if (type instanceof QPAttendee) {
			title = qpAttendeesComponent.getTitle();
		} else if (type instanceof QPExhibitor) {
			title = qpExhibitorsComponent.getTitle();
		} else if (type instanceof QPSponsor) {
			title = qpSponsorsComponent.getTitle();
		} else if (type instanceof QPObject) {
			QPObject qObject = (QPObject)type;
			title = qObject.getTableName();
		} else {
			title = " ";
		}
		return title;
	}

	@Override
	public long getHeaderId(int position) {
		long h;
		Object qObj = qList.get(position);
		if(qObj instanceof QPObject){
			QPObject qObject = (QPObject)qObj;
			String label = getHeaderLabel(qObject);
			h = label.hashCode();
		} else {
			h = 0;
		}

		return h;
	}

	@Override
	protected String getHeaderViewText(int position) {
		Object qObj = qList.get(position);
		String label;
		if(qObj instanceof QPObject){
			QPObject qObject = (QPObject)qObj;
			label = getHeaderLabel(qObject);
		} else {
			label = null;
		} 

		return label;
	}
}
