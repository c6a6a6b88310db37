/*
 * Hosts the interactive maps component's main fragment and routes search requests from the action
 * bar. onCreate sets the layout, then runs setupActivity, bindContents and styleViews in that
 * order. bindContents looks up the maps component by name, keeps it and the fragment it creates,
 * and puts that fragment into R.id.content. launchSearchView reads both kept fields, so it depends
 * on bindContents having run. It starts the chosen search screen from the fragment so the result
 * returns there.
 */
package com.dralatix.conference.interactivemaps.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.conference.sessionmapping.QPSessionMappingComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMFragment;

public class MapsFragmentActivity extends QMActionBarFragmentActivity {

    private QMFragment frag;
    /**
     * Stays null until bindContents looks the component up by name.
     */
    QPInteractiveMapsComponent component = null;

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
        component = (QPInteractiveMapsComponent) getQPQuickEvent().getQPComponentsByName().get(QPInteractiveMapsComponent.getComponentName());

        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();

        // we need to create the main fragment
        frag = component.getMainFragment(new Bundle());

        // replace swaps out whatever fragment is already in R.id.content, so the new main fragment
        // is not stacked on top of an older one.
        fTransaction.replace(R.id.content, frag);
        fTransaction.commit();


    }


    @Override
    public void refresh() {

    }

    @Override
    public boolean shouldReportAnalytics() {
        // This host does not report analytics, while the hosted MapsListFragment reports its own.
        return false;
    }

    @Override
    protected void launchSearchView() {

        // Session mapping search takes over when it is present and not the default
        QPSessionMappingComponent qpSessionMappingComponent = (QPSessionMappingComponent) getQPQuickEvent().getQPComponentsByName().get(QPSessionMappingComponent.getComponentName());
        Intent intent;
        // In every other case, including when session mapping is absent or is the default
        // component, the maps component's own search intent is used.
        if(qpSessionMappingComponent != null && !qpSessionMappingComponent.isDefault()) {
            intent = qpSessionMappingComponent.getSearchIntent(this);
        } else {
            intent = component.getSearchIntent(this);
        }

        Bundle bundle = new Bundle();
        // The search screen receives this flag marking it as started for a result.
        bundle.putBoolean("activityIsCalledForReturn", true);
        intent.putExtras(bundle);

        // Starting from the fragment rather than the activity delivers the result, with request
        // code 66, to the fragment.
        frag.startActivityForResult(intent, 66);

    }

}
