/*
 * Hosts the interactive map fragment in a basic layout and passes the launching intent's extras on
 * to it as arguments. When the user asks to search, the activity starts a landmark search on
 * behalf of the fragment, so the picked result returns to the fragment.
 */
package com.dralatix.conference.interactivemaps.view.details;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPComponent;

/**
 * Shows the interactive map (with the landmark given by the "ID" extra selected, on the map of the "mapId" extra).
 */
public class InteractiveMapDetailsFragmentActivity extends QMActionBarFragmentActivity {

    private QMFragment frag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, because bindContents places the fragment into its
        // R.id.content container.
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
        // The extras are copied into a new Bundle so the fragment's arguments do not share the
        // intent's extras. With no extras, the fragment gets an empty bundle.
        Bundle bundle = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
        frag = InteractiveMapDetailsFragment.newInstance(bundle);

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // replace, rather than add, leaves only one map fragment in the container.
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

    /** The search of the map's landmarks (as MapsFragmentActivity), its pick selected on the map by the fragment. */
    @Override
    protected void launchSearchView() {
        // Both components are looked up by name. The session mapping search is used only when that
        // component exists and is not the default one; otherwise the interactive maps search is
        // used.
        QPSessionMappingComponent qpSessionMappingComponent = (QPSessionMappingComponent) getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());
        QPComponent qpInteractiveMapsComponent = getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());
        Intent intent;
        if (qpSessionMappingComponent != null && !qpSessionMappingComponent.isDefault()) {
            intent = qpSessionMappingComponent.getSearchIntent(this);
        } else {
            intent = qpInteractiveMapsComponent.getSearchIntent(this);
        }
        // This flag makes the search activity return the picked landmark instead of opening a new
        // map screen.
        intent.putExtra("activityIsCalledForReturn", true);
        // The search is started from the fragment, so Android delivers its result to the
        // fragment's onActivityResult under REQUEST_LANDMARK_SEARCH.
        frag.startActivityForResult(intent, InteractiveMapDetailsFragment.REQUEST_LANDMARK_SEARCH);
    }
}
