/*
 * Swaps the exhibitor search adapter for one that is also given the group DAO, the interactive map
 * DAO and a group id. The group id comes from the String "ID" extra that
 * QPGroupedExhibitorsComponent.getSearchIntent puts on the intent.
 */
package com.dralatix.conference.exhibitors.group.view.search;

import android.os.Bundle;

import com.dralatix.conference.exhibitors.QPExhibitorsComponent;
import com.dralatix.conference.exhibitors.group.QPGroupedExhibitorsComponent;
import com.dralatix.conference.exhibitors.group.adapter.GroupedExhibitorRowCursorAdapter;
import com.dralatix.conference.exhibitors.view.search.ExhibitorSearchActivity;
import com.dralatix.conference.interactivemaps.QPInteractiveMapsComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;

/**
 * This class injects the necessary cursor adapter to the grouped
 * exhibitors search view.
 */
public class GroupedExhibitorSearchActivity extends ExhibitorSearchActivity {
    /*
     * (non-Javadoc)
     * 
     * @see com.dralatix.conference.exhibitors.view.search.ExhibitorSearchActivity#setupAdapters()
     */
    @Override
    public void setupAdapters() {

        // Stays empty when the intent has no extras or no "ID" key.
        String groupId = "";
        // get arguments
        Bundle savedInstanceState = getIntent().getExtras();
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ID")) {
                groupId = savedInstanceState.getString("ID");
            }
        }

        QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
        // The cast requires the activity's component to be a QPGroupedExhibitorsComponent; any
        // other component throws ClassCastException here.
        QPGroupedExhibitorsComponent qpExhibitorComponent = ((QPGroupedExhibitorsComponent) qpComponent);
        // The maps component is looked up by name in the event's component registry only to supply
        // its map DAO to the adapter.
        QPInteractiveMapsComponent qpInteractiveMapsComponent =
            ((QPInteractiveMapsComponent) qpQuickEvent
                .getQPComponentsByName().get(
                    QPInteractiveMapsComponent.getComponentName()));
        mCurrentAdapter = new GroupedExhibitorRowCursorAdapter(this,
            qpExhibitorComponent.getExhibitorDAO(),
            qpExhibitorComponent.getGroupDAO(),
            qpInteractiveMapsComponent.getMapDAO(), styleSheet, mCursor,
            R.layout.exhibitor_row_with_logo,
            1, true, groupId);
    }

}
