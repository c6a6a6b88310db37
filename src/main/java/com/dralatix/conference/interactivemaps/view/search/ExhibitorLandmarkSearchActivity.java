/*
 * Lists exhibitors for a search by company name or by booth number, using the exhibitor row
 * adapter. On a tap, it finds the exhibitor's landmark. If the activity was started for a result,
 * it returns the landmark; otherwise it opens the map detail screen on it. The exhibitor and map
 * components are looked up in setupActivity and then used by the click listener and the adapter.
 */
package com.dralatix.conference.interactivemaps.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.exhibitors.model.QPExhibitor;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPLandmarkDAO;
import com.dralatix.conference.interactivemaps.model.QPLandmark;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

/**
 * Searches the exhibitors that have a landmark on the default map, by company or booth number. A pick returns
 * the landmark's "ID" to the map that asked for it, or opens the map on the landmark.
 */
public class ExhibitorLandmarkSearchActivity extends SearchActivity {

	/**
	 * Filter ids for the two search filters. They are also used as the adapter's search type and
	 * the activity's current state.
	 */
	public static final int SEARCH_EXHIBITOR_LANDMARK_BY_NAME = 10;
	public static final int SEARCH_EXHIBITOR_LANDMARK_BY_BOOTH_NUMBER = 11;

	protected QPInteractiveMapsComponent mQPInteractiveMapComponent;
	protected QPExhibitorsComponent mQPExhibitorsComponent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		// These components are needed by the click listener and setupAdapters, so setupActivity
		// must run before either.
		mQPInteractiveMapComponent = (QPInteractiveMapsComponent) qpQuickEvent.getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
		mQPExhibitorsComponent = (QPExhibitorsComponent) qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
		Bundle extras = getIntent().getExtras();
		// A result is returned only when the caller set activityIsCalledForReturn to true. Missing
		// extras mean a normal launch.
		isCalledForReturn = extras != null && extras.getBoolean("activityIsCalledForReturn", false);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's row id is used as the exhibitor's _id.
				QPExhibitor exhibitor = mQPExhibitorsComponent.getExhibitorDAO().init(id);
				QPLandmarkDAO landmarkDAO = mQPInteractiveMapComponent.getLandmarkDAO();
				// The exhibitor DAO's object type name identifies the exhibitor table. A null
				// mapId lets the landmark be found on any map.
				QPLandmark landmark = landmarkDAO.getLandmarkByObjectTypeAndId(mQPExhibitorsComponent.getExhibitorDAO().getObjectTypeName(), exhibitor.getObjectId(), null);
				// The exhibitor is invalidated once its object id has been read; after that only
				// the landmark is used.
				exhibitor.invalidate();
				// An exhibitor without a landmark does nothing when tapped.
				if (!landmark.exists()) {
					return;
				}
				Bundle bundle = new Bundle();
				// The landmark's row id and its map id let the map screen switch to the right map
				// and select the landmark.
				bundle.putLong("ID", landmark.getId());
				bundle.putString("mapId", landmark.getMapId());
				// When called for a result, the bundle goes back to the caller and this activity
				// closes. Otherwise a map detail screen is started with the same bundle.
				if (isCalledForReturn) {
					Intent result = new Intent();
					result.putExtras(bundle);
					setResult(RESULT_OK, result);
					finish();
				} else {
					Intent intent = mQPInteractiveMapComponent.getDetailIntent(ExhibitorLandmarkSearchActivity.this, landmark);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		};
	}

	@Override
	public void setupActionItems() {
		String hint = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
		QMSearchFilterItem company = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_COMPANY, getString(R.string.Company)), hint, SEARCH_EXHIBITOR_LANDMARK_BY_NAME);
		QMSearchFilterItem boothNumber = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_BOOTH, getString(R.string.LABEL_SEARCH_BOOTH)), hint, SEARCH_EXHIBITOR_LANDMARK_BY_BOOTH_NUMBER);
		mListOfFilterItems.add(company);
		mListOfFilterItems.add(boothNumber);
	}

	@Override
	public void setupAdapters() {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		ExhibitorDAO exhibitorDAO = mQPExhibitorsComponent.getExhibitorDAO();
		// The adapter shows the name with the booth number, and it also receives the map DAO.
		mCurrentAdapter = new ExhibitorRowCursorAdapter(this, exhibitorDAO, mQPInteractiveMapComponent.getMapDAO(), styleSheet, null,
				R.layout.exhibitor_row_with_logo, ExhibitorRowCursorAdapter.SHOW_NAME_WITH_BOOTH_NUMBER, true);
		// The adapter's search type and mCurrentState both start on the company-name search, so
		// the first query matches the first filter.
		mCurrentAdapter.setSearchType(SEARCH_EXHIBITOR_LANDMARK_BY_NAME);
		mCurrentState = SEARCH_EXHIBITOR_LANDMARK_BY_NAME;
	}
}
