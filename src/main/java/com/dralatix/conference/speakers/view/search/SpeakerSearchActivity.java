/*
 * Speaker search screen built on the generic search activity. It adds two filter options, by name
 * and by company, and a speaker row cursor adapter. A click handler opens the speaker detail
 * screen for the tapped row. Labels use localized values, with the string resources passed as
 * fallbacks. bindContents sets the search hint and picks the starting filter from the intent,
 * defaulting to name search.
 */
package com.dralatix.conference.speakers.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.speakers.QPSpeakersComponent;
import com.dralatix.conference.speakers.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.core.view.search.adapter.QMSearchFilterItem;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

public class SpeakerSearchActivity extends SearchActivity {

    /**
     * Filter codes stored as each filter item's value and as mCurrentState.
     */
    public static final int SEARCH_NAME = 0;
    public static final int SEARCH_COMPANY = 1;
    public static final int SEARCH_UNIVERSAL = 2;

    private SpeakerDAO mSpeakerDAO;
    private QPSpeakersComponent qpSpeakersComponent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row id is passed as a long under "ID", which is the key
                // SpeakerDetailsActivity reads.
                Intent intent = qpComponent.getDetailIntent(SpeakerSearchActivity.this, null);
                QL.with(this).i("Item clicked: "+id);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", id);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        };

    }

    @Override
    public void setupActionItems() {
        String searchString = getString(R.string.Search);
        String nameString = getString(R.string.Name); 
        String companyString = getString(R.string.Company);
        
        // Each label is looked up in L, with the resource text passed as the default.
        searchString = L.getString(L.LABEL_SEARCH, searchString);
        nameString = L.getString(L.LABEL_SEARCH_NAME, nameString);
        companyString = L.getString(L.LABEL_COMPANY, companyString);
        
        QMSearchFilterItem searchByNameItem = QMSearchFilterItem.buildSearchFilterItem(nameString, searchString , SEARCH_NAME);
        QMSearchFilterItem searchByCompanyItem = QMSearchFilterItem.buildSearchFilterItem(companyString, searchString , SEARCH_COMPANY);
        // Filters are added in this order, so name comes before company.
        mListOfFilterItems.add(searchByNameItem);
        mListOfFilterItems.add(searchByCompanyItem);
        
    }

    @Override
    public void setupAdapters() {
        // Resolves the speakers component first, because the adapter is built from it.
        initializeDAOs();
        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The adapter starts with no cursor.
        mCurrentAdapter = new SpeakerRowCursorAdapter(this, styleSheet, qpSpeakersComponent, null, R.layout.speakers_row);
    }

    @Override
    protected void bindContents() {
        super.bindContents();

        String searchString = L.getString(L.LABEL_SEARCH, getString(R.string.Search));
        mSearchEditText.setHint(searchString);        

    	Bundle bundle = getIntent().getExtras();

    	// When the intent has no extras or no SEARCH_INDEX key, the search starts on SEARCH_NAME.
    	if(bundle != null && bundle.containsKey(QMBundleKeys.SEARCH_INDEX)) {
    	    mCurrentState = bundle.getInt(QMBundleKeys.SEARCH_INDEX);
	    } else {
	    	mCurrentState = SEARCH_NAME;
	    }
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }


    private void initializeDAOs(){
        qpSpeakersComponent = (QPSpeakersComponent) qpQuickEvent.getQPComponentsByName().get(QPSpeakersComponent.getComponentName());
        mSpeakerDAO = qpSpeakersComponent.getSpeakerDAO();
    }
}
