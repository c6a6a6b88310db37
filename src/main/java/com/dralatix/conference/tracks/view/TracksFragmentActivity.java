/*
 * Hosts the tracks listing in the basic list layout and lets the component supply both the list
 * fragment and the search screen.
 */
package com.dralatix.conference.tracks.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

/**
 * Shows the tracks list of the component named by the intent's "component_id".
 */
public class TracksFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // After a configuration change the fragment manager has already restored the list into
        // R.id.content, so adding again would stack a second list. Without a component,
        // TracksListFragment is built from the same extras.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            QMFragment frag = qpComponent != null
                    ? qpComponent.getMainFragment(getIntent().getExtras())
                    : TracksListFragment.newInstance(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
        }
    }

    @Override
    public void launchSearchView() {
        // Does nothing when there is no component or when the component offers no search intent.
        Intent searchIntent = qpComponent != null ? qpComponent.getSearchIntent(this) : null;
        if (searchIntent != null) {
            startActivity(searchIntent);
        }
    }
}
