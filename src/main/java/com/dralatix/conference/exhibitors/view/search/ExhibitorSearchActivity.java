/*
 * Exhibitor search screen built on SearchActivity. setupActionItems registers company and
 * booth-number filters. setupAdapters builds a cursor adapter from the exhibitor and map DAOs,
 * which it gets from components looked up by name on the quick event. bindContents picks the
 * starting filter from the launching intent. Tapping a result opens the exhibitor component's
 * detail screen with the row id, and onDestroy closes the held cursor.
 */
package com.dralatix.conference.exhibitors.view.search;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.adapter.ExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.dao.ExhibitorDAO;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.interactivemaps.dao.QPMapDAO;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

public class ExhibitorSearchActivity extends SearchActivity {

	/**
	 * Filter ids passed to buildSearchFilterItem and stored in mCurrentState; setupActionItems
	 * registers filters only for SEARCH_COMPANY and SEARCH_BOOTH_NUMBER.
	 */
	public static final int SEARCH_COMPANY = 0;
	public static final int SEARCH_COUNTRY = 1;
	public static final int SEARCH_BOOTH_NUMBER = 3;
	public static final int SEARCH_UNIVERSAL = 4;


	/**
	 * Handed to the adapter in setupAdapters and closed in onDestroy when non-null.
	 */
	protected Cursor mCursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long itemId) {
				// The detail intent is built without an object; the exhibitor is identified only
				// by the row id added under "ID" below.
				Intent intent = qpComponent.getDetailIntent(ExhibitorSearchActivity.this, null);
				QL.with(this).i("Item clicked: " + itemId);
				Bundle bundle = new Bundle();
				bundle.putLong("ID", itemId);
				intent.putExtras(bundle);
				ExhibitorSearchActivity.this.startActivity(intent);
			}
		};
	}

	@Override
	public void setupActionItems() {
		String searchString = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
		QMSearchFilterItem company = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_COMPANY, getString(R.string.Company)), searchString, SEARCH_COMPANY);
		QMSearchFilterItem boothNumber = QMSearchFilterItem.buildSearchFilterItem(L.getString(L.LABEL_SEARCH_BOOTH, getString(R.string.LABEL_SEARCH_BOOTH)), searchString, SEARCH_BOOTH_NUMBER);
		mListOfFilterItems.add(company);
		mListOfFilterItems.add(boothNumber);
	}

	@Override
	public void setupAdapters() {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		// Both components are fetched from the event's by-name registry and cast, so each must be
		// registered under its component name before this runs.
		QPExhibitorsComponent qpExhibitorComponent = (QPExhibitorsComponent) super.qpQuickEvent.getQPComponentsByName().get(QPExhibitorsComponent.getComponentName());
		QPInteractiveMapsComponent qpInteractiveMapsComponent = (QPInteractiveMapsComponent) super.qpQuickEvent.getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
		ExhibitorDAO exhibitorDAO = qpExhibitorComponent.getExhibitorDAO();
		QPMapDAO mapDAO = qpInteractiveMapsComponent.getMapDAO();
		this.mCurrentAdapter = new ExhibitorRowCursorAdapter(ExhibitorSearchActivity.this, exhibitorDAO, mapDAO, styleSheet, mCursor, R.layout.exhibitor_row_with_logo, 1, true);
	}

	@Override
	protected void bindContents() {
		super.bindContents();
		this.mSearchEditText.setHint(L.getString(L.LABEL_SEARCH, getString(R.string.Search)));
		Bundle b = getIntent().getExtras();
		// A caller can preselect a filter, e.g. SEARCH_INDEX 3 starts in booth-number search;
		// without the extra the screen starts in company search.
		if (b != null && b.containsKey(QMBundleKeys.SEARCH_INDEX)) {
			int searchIndex = b.getInt(QMBundleKeys.SEARCH_INDEX);
			this.mCurrentState = searchIndex;
		} else {
			this.mCurrentState = SEARCH_COMPANY;
		}
	}

	@Override
	protected void onDestroy() {
		// The cursor is closed after the superclass teardown, and only when one was set.
		super.onDestroy();
		if (this.mCursor != null) {
			this.mCursor.close();
		}
	}
}
