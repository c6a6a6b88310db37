/*
 * Hosts the component's main fragment in a basic layout. onCreate sets the layout and then calls
 * setupActivity, styleViews and bindContents in that order. bindContents passes the intent extras
 * to getMainFragment and puts the returned fragment into R.id.content, and the search action opens
 * the component's search screen.
 */
package com.dralatix.conference.events.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class EventsViewPagerActivity extends QMActionBarFragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_activity_basic);

        setupActivity();
        styleViews();
        bindContents();
    }

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        Bundle b = getIntent().getExtras();
        // Create the main fragment and add it to the activity
        // using a fragment transaction.
        QMFragment frag = qpComponent.getMainFragment(b);
        // Uses replace rather than add, so any fragment already in the content container is
        // swapped out instead of stacked on top.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, frag)
                .commit();
    }


    @Override
    protected void launchSearchView() {
        Intent intent = qpComponent.getSearchIntent(this);
        startActivity(intent);
    }
}
