/*
 * Lists the current component's child components and opens the one tapped. The loader fetches
 * qpComponent.getComponentListItems(), CommunityRowArrayAdapter renders each row, and the click
 * listener is set when loading finishes. Tapping a component that requires login while no user is
 * logged in opens the log-on view instead. Otherwise the component's main view is started for a
 * result, and a result carrying a stored position relaunches that component.
 */
package com.dralatix.conference.community.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.conference.community.adapter.CommunityRowArrayAdapter;
import com.dralatix.core.loader.helper.ArrayLoaderNoDeleteHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMListLoaderFragment;
import com.dralatix.quickstart.configuration.QPComponent;

import java.util.ArrayList;

public class CommunityListFragment extends
        QMListLoaderFragment<QMArrayAdapter<QPComponent>, ArrayList<QPComponent>> {

    /**
     * Request code used for every component launch; onActivityResult matches on it to decide
     * between relaunching and deferring to the superclass.
     */
    public static final int INTENT_INITIAL_LOGIN_REQUEST_CODE = 10914;

    public static CommunityListFragment newInstance(Bundle bundle) {
        // A null bundle becomes an empty one, so fragments made here always carry arguments.
        Bundle args = bundle;
        if (args == null) {
            args = new Bundle();
        }

        CommunityListFragment frag = new CommunityListFragment();
        frag.setArguments(args);

        return frag;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.list_view;
    }

    @Override
    protected int getRowLayout() {
        return R.layout.generic_row;
    }


    @Override
    protected void bindListViewContents(int orientation_UNUSED) {

    }

    @Override
    protected AdapterView.OnItemClickListener getOnItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                launchComponent(position);

            }
        };
    }

    @Override
    protected void styleViews() {

    }

    private void launchComponent(int position) {
        // Indexes the same list that getLoaderContents returns, so a row position maps straight to
        // its component.
        QPComponent selectedQPComponent = qpComponent.getComponentListItems()
                .get(position);
        Bundle bundle = new Bundle();

        // Log-on branch: the position is stored under the relaunch key, and component_id is read
        // back from the log-on intent itself before the bundle is merged into it.
        if (selectedQPComponent.isLoginRequired() && !(qpQuickEvent.getQPUserManager().getUserLoggedIn())) {
            bundle.putInt("genericListListItemPositionToRelaunch", position);
            Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
            bundle.putBoolean("com.dralatix.applicationstart.launchSetting", true);
            bundle.putString("component_id", logOnIntent.getStringExtra("component_id"));
            logOnIntent.putExtras(bundle);
            startActivity(logOnIntent);
        } else {
            bundle.putInt("list_item_index", position);
            Intent intent = selectedQPComponent.getMainViewIntent(mContext);
            intent.putExtras(bundle);
            // Started for a result so that onActivityResult can see a relaunch position handed
            // back by the opened view.
            startActivityForResult(intent, INTENT_INITIAL_LOGIN_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result whose extras hold the relaunch key triggers a relaunch. For example,
        // genericListListItemPositionToRelaunch = 2 calls launchComponent(2), which checks login
        // again before opening.
        if (requestCode == INTENT_INITIAL_LOGIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                if (bundle != null
                        && bundle
                                .containsKey("genericListListItemPositionToRelaunch")) {
                    int listItemIndex = bundle
                            .getInt("genericListListItemPositionToRelaunch");
                    launchComponent(listItemIndex);
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public boolean shouldReportAnalytics() {
        return true;
    }

    @Override
    protected String getAnalyticsViewKey() {
        return "listing:primary";
    }

    @Override
    protected LoaderAdapterHelper<QMArrayAdapter<QPComponent>, ArrayList<QPComponent>> getLoaderHelper() {
        return new ArrayLoaderNoDeleteHelperImpl<QPComponent>();
    }

    @Override
    protected void onLoaderFinish(ArrayList<QPComponent> data) {
        // Runs after each load, installing the helper's adapter and attaching the click listener;
        // this is the only place the listener is set.
        setListAdapter(mLoaderHelper.getAdapter());
        mListView.setOnItemClickListener(getOnItemClickListener());
    }

    @Override
    protected QMArrayAdapter<QPComponent> createListAdapter(ArrayList<QPComponent> data) {
        return new CommunityRowArrayAdapter(mContext, qpQuickEvent, getRowLayout(), data);
    }

    @Override
    public ArrayList<QPComponent> getLoaderContents() {
        return qpComponent.getComponentListItems();
    }

}
