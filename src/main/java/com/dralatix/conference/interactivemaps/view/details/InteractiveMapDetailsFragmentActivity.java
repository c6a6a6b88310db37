package com.dralatix.conference.interactivemaps.view.details;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

/**
 * Shows the interactive map (with the landmark given by the "ID" extra selected, on the map of the "mapId" extra).
 */
public class InteractiveMapDetailsFragmentActivity extends QMActionBarFragmentActivity {

    private QMFragment frag;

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
        Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        frag = InteractiveMapDetailsFragment.newInstance(bundle);

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        fTransaction.replace(R.id.content, frag);
        fTransaction.commit();
    }

    @Override
    public void refresh() {
    }

    @Override
    public boolean shouldReportAnalytics() {
        return false;
    }
}
