/*
 * Binds rows of a merged landmark cursor into list items that show either an exhibitor or an
 * event, choosing the row kind from the cursor's column names. bindContents fills the cached view
 * fields and tags the row view with the matching details activity class; styleContents then styles
 * those same cached views. Rows are grouped under headers titled with the owning component's
 * title. Filtering without a FilterQueryProvider re-queries the mapping component with the current
 * map id.
 */
package com.dralatix.conference.sessionmapping.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.events.view.details.EventDetailsMappingTabFragmentActivity;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.exhibitors.view.details.ExhibitorDetailsMappingFragmentActivity;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.DateTimeExtensions;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class LandmarkLinksCursorAdapter extends QMCursorAdapter {
	
	private QPQuickEvent quickEvent;
	
	private ExhibitorDAO exhibitorDAO;
	private EventDAO eventDAO;
	private VenueDAO venueDAO;
	private QPSessionMappingComponent mappingComponent;
	
	/**
	 * Hold the views of the row most recently bound. Every bindContents call overwrites them, so
	 * they refer to only one row at a time.
	 */
	protected ImageView mCenterImage;
	protected TextView mCenterTextTop, mCenterTextCenter, mCenterTextBottom;
	/**
	 * Passed as the landmark id to getMergedConstraintLandmarks when filtering; it stays null
	 * until setMapId is called.
	 */
	protected String mMapId;
	
	public String getMapId() {
		return mMapId;
	}

	public void setMapId(String mMapId) {
		this.mMapId = mMapId;
	}

	public LandmarkLinksCursorAdapter(Context context, QPStyleSheet styleSheet, QPQuickEvent quickEvent, ExhibitorDAO exhibitorDAO, 
			EventDAO eventDAO, VenueDAO venueDAO, QPSessionMappingComponent mappingComponent, Cursor cursor, int layout, 
			boolean sendListItemClick) {
		super(context, styleSheet, cursor, layout, sendListItemClick);
		
		this.quickEvent = quickEvent;
		
		this.exhibitorDAO = exhibitorDAO;
		this.eventDAO = eventDAO;
		this.venueDAO = venueDAO;
		this.mappingComponent = mappingComponent;
	}

	@Override
	protected void bindContents(View view, Context context, Cursor cursor) {
		mCenterImage = (ImageView) view.findViewById(R.id.rowImageCenter);
		mCenterTextTop = (TextView) view.findViewById(R.id.rowTextTop);
		mCenterTextCenter = (TextView) view.findViewById(R.id.rowTextCenter);
		mCenterTextBottom = (TextView) view.findViewById(R.id.rowTextBottom);
		
		// Everything starts hidden so that a recycled row view that last showed the other row kind
		// keeps none of its old image or text.
		TextUtility.setViewVisibility(mCenterImage, View.GONE);
		TextUtility.setViewVisibility(mCenterTextTop, View.GONE);
		TextUtility.setViewVisibility(mCenterTextCenter, View.GONE);
		TextUtility.setViewVisibility(mCenterTextBottom, View.GONE);
		
		// Exhibitor columns are checked first, so a cursor whose columns match both keywords is
		// bound as an exhibitor. The row view's tag records the exhibitor details activity class
		// for this row.
		if(columnNameExists(cursor.getColumnNames(), "exhibitorId")){
			view.setTag(ExhibitorDetailsMappingFragmentActivity.class);
			QPExhibitor exhibitor = exhibitorDAO.init(cursor);
			String boothNumber = exhibitor.getBoothNumber();
			// The booth line appears only when a booth number exists. For example, booth A12 gives
			// the localized booth label followed by ": A12".
			if(TextUtils.isEmpty(boothNumber)){
				TextUtility.setTextVisibility(mCenterTextBottom, View.GONE);
			} else {
				TextUtility.setTextVisibility(mCenterTextBottom, View.VISIBLE);
				TextUtility.setText(mCenterTextBottom, quickEvent.getLocaler().getString(L.LABEL_BOOTH_NUMBER,context.getString(R.string.boothNumber)) + ": " + boothNumber);
			}
			TextUtility.setText(mCenterTextCenter, exhibitor.getCompany());
			TextUtility.setViewVisibility(mCenterImage, View.VISIBLE);
			String imagePath = exhibitor.getImageUrl();
			QPic.with(context).load(imagePath).placeholder(R.drawable.image_exhibitor_default).into(mCenterImage);
		} else if(columnNameExists(cursor.getColumnNames(), "eventId")){
			view.setTag(EventDetailsMappingTabFragmentActivity.class);
			QPEvent event = eventDAO.init(cursor);
			// The top line is the date, a newline, then start and end time joined by " - ". The
			// date pattern EEEE MMMM d names the weekday, month and day of month.
			String eventStartTime = DateTimeExtensions.formatTime(event.getStartTime());
			String eventEndTime = DateTimeExtensions.formatTime(event.getEndTime());
			String eventDate = DateTimeExtensions.formatDateString(event.getEventDate(), "EEEE MMMM d");
			TextUtility.setText(mCenterTextCenter, event.getTitle());
			TextUtility.setText(mCenterTextTop, eventDate  + "\n" + eventStartTime + " - " + eventEndTime);
			// The bottom line is the event's location as EventDAO resolves it with the venue DAO.
			TextUtility.setText(mCenterTextBottom, eventDAO.getEventLocationWithVenue(event, venueDAO));
		}
	}

	@Override
	protected void styleContents() {
		// Works on the views cached by the latest bindContents call, so it relies on running after
		// binding. The title line is two units larger than the default text size.
		TextUtility.setTextStyle(mCenterTextCenter, styleSheet.getDefaultTextSize() +2, styleSheet.getPrimaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCenterTextTop, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mCenterTextBottom, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
	}
	
	/**
	 * Uses a substring match, not equality. With keyWord eventId, columns {_id, eventId} give
	 * true, and a column named parentEventId would also match. Null columns give false.
	 */
	protected boolean columnNameExists(String[] columns, String keyWord){
		boolean exists = false;
		if(columns != null){
			for(String column:columns){
				if (column.contains(keyWord)) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}
	
    @Override 
    public long getHeaderId(int i) { 
    	// Rows of the same kind share a title and therefore one header id. A row of neither kind
    	// gets "", whose hashCode is 0.
    	String title = getHeaderViewText(i);
        return title.hashCode(); 
    } 
    
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        Cursor toReturn = null;
        if (getFilterQueryProvider() != null) {
            toReturn = getFilterQueryProvider().runQuery(constraint);
        } else {
        	// Without a query provider, the constraint and mMapId go to the mapping component, and
        	// the row count is reported through sendMessageHandle before the cursor is returned.
        	MergeCursor cursor = mappingComponent.getMergedConstraintLandmarks(constraint.toString(), getMapId());
            toReturn = cursor;
            sendMessageHandle(cursor.getCount());
        }
        return toReturn;
    }
    
    @Override
    protected String getHeaderViewText(int position) {
        String title = "";
        Cursor cursor = getCursor();
        // Moves the adapter's own cursor to position as a side effect, so code relying on its
        // previous position must reposition it.
        cursor.moveToPosition(position);
        String[] columns = cursor.getColumnNames();
        if(columnNameExists(columns, "exhibitorId")){
			// The title comes from the component registered under the exhibitors or events name,
			// and that component must exist in the quick event for the cast and getTitle call to
			// succeed.
			title = ((QPComponent) quickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName())).getTitle();
		} else if(columnNameExists(columns, "eventId")){
			title = ((QPComponent) quickEvent.getQPComponentsByName().get(QPEventsComponent.getComponentName())).getTitle();
		}
        return title;
    }

}
