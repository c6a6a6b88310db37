/*
 * Hosts one fragment: onCreate inflates the basic list layout, then bindContents places the
 * component's main fragment into R.id.content.
 */
package com.dralatix.conference.community.view;

import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class CommunityFragmentActivity extends QMActionBarFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before bindContents, which adds the fragment into R.id.content from this
        // layout.
        setContentView(R.layout.list_fragment_activity_basic);

        setupActivity();
        bindContents();
        styleViews();

    }

    @Override
    public boolean shouldReportAnalytics() { 
        return false;
    }

    @Override
    protected void setupActivity() {
        super.setupActivity();
    }

    @Override
    protected void styleViews() {

    }

    @Override
    protected void bindContents() {
        // After recreation the fragment manager has already restored the fragment, so adding it
        // again would stack a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.content) != null) {
            return;
        }
        final QMFragment frag = qpComponent.getMainFragment(null);
        getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
    }

}
