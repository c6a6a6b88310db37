/*
 * Hosts the activity-feed list: it builds an argument bundle from the current component and
 * attaches one ActivityFeedListFragment to the content container.
 */
package com.dralatix.conference.activityfeed.view;

import android.os.Bundle;

import com.dralatix.conference.twitter.view.TwitterOAuthFragment;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class ActivityFeedFragmentActivity extends QMActionBarFragmentActivity implements TwitterOAuthFragment.OnButtonSelectedListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
        resetActionBarTitle();
    }

    /**
     * Returning true asks the base activity for a determinate progress bar in the action bar.
     */
    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar(){
        return true;
    }

    @Override
    protected void styleViews(){
    }

    @Override
    protected void bindContents(){
        Bundle extras = new Bundle();
        extras.putInt("component_index", qpComponent.getPosition());
        extras.putString("component_name", qpComponent.getName());

        // The fragment is added only when the container is empty. After recreation the fragment
        // manager restores the old fragment, so no second copy is stacked on it.
        if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
            ActivityFeedListFragment frag = ActivityFeedListFragment.newInstance(extras);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.content, frag)
                    .commit();
        }
    }

    /**
     * Required by TwitterOAuthFragment.OnButtonSelectedListener, and here it does nothing.
     */
    @Override
    public void onBackButtonClicked(){}

    /**
     * Opts this screen out of the base class's analytics reporting.
     */
    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }


}
