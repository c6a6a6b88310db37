/*
 * Sponsor search screen built on the base search activity: setupAdapters builds a sponsor-row
 * cursor adapter from the sponsors component's DAO and makes it the active adapter, onResume
 * re-runs that adapter's filter with any text already typed, and tapping a row opens the
 * component's detail screen with the row id passed under the "ID" extra.
 */
package com.dralatix.conference.sponsors.view.search;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.conference.sponsors.QPSponsorsComponent;
import com.dralatix.conference.sponsors.adapter.SponsorRowCursorAdapter;
import com.dralatix.core.tools.log.QL;
import com.dralatix.core.view.search.SearchActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.localization.L;

public class SponsorSearchActivity extends SearchActivity{

    /**
     * The only search state this screen uses; bindContents sets it as the current state.
     */
    public final static int SEARCH_NAME = 0;

    protected SponsorRowCursorAdapter sponsorRowAdapter;
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }
    
    @Override
    public AdapterView.OnItemClickListener getItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // The detail intent comes from the inherited component, and the tapped row's id is
                // the only data handed to the detail screen.
                Intent intent = qpComponent.getDetailIntent( SponsorSearchActivity.this, null );
                QL.with(this).i("Item clicked: " + id);
                Bundle bundle = new Bundle();
                bundle.putLong( "ID", id );
                intent.putExtras( bundle );

                startActivity( intent );
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Text typed before leaving the screen is still in the box, so the filter is reapplied to
        // keep the list matching it; with an empty box the adapter is not touched.
        String enteredText = mSearchEditText.getText().toString();
        if (! TextUtils.isEmpty(enteredText)) {
            mCurrentAdapter.getFilter().filter(enteredText);
        }
    }

    @Override
    public void setupActionItems() {
        
    }

    @Override
    public void setupAdapters() {
        // Looks the sponsors component up by name in the event's component map; the DAO it
        // supplies backs the adapter's cursor.
        QPSponsorsComponent qpComponent =  (QPSponsorsComponent)qpQuickEvent.getQPComponentsByName().get( QPSponsorsComponent.getComponentName() );
        QPStyleSheet stylesheet = getQPQuickEvent().getStyleSheet();    
        // The second-to-last flag is true when the same name lookup finds the component.
        sponsorRowAdapter = new SponsorRowCursorAdapter( SponsorSearchActivity.this, stylesheet, qpComponent.getSponsorDAO(), null, R.layout.sponsors_row, ( qpQuickEvent.getQPComponentsByName().get(QPSponsorsComponent.getComponentName()) != null ), true );
        mCurrentAdapter = sponsorRowAdapter;
        
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        mSearchEditText.setHint(L.getString(L.LABEL_SEARCH, getString(R.string.Search)));
        mCurrentState = SEARCH_NAME;
    }
}
