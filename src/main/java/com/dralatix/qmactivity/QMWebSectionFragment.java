/*
 * Reuses the web fragment with a layout that has a section header. After each bind the header
 * shows the 'activity_title' argument in the secondary color, three units larger than the default
 * text size.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;
import android.view.View;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;

public class QMWebSectionFragment extends QMWebFragment{

    protected View mSectionHeader;

    public static QMWebSectionFragment newInstance(Bundle bundle) {
        final QMWebSectionFragment f = new QMWebSectionFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.qmwebview_info_fragment;
    }

    @Override
    protected void setupFragment(View view){
        super.setupFragment(view);
        // The header view comes from this layout's own id, so it is found only after the parent's
        // setup.
        mSectionHeader = (View) view.findViewById(R.id.qmWebViewHeaderSection);
    }

    @Override
    protected void bindContents() {
        super.bindContents();
        String title = getArguments().getString("activity_title");
        QPStyleSheet styleSheet = getStyleSheet();
        TextUtility.setSectionHeaderView(mSectionHeader, title,
                styleSheet.getSecondaryColor(), styleSheet.getDefaultTextSize() + 3, 0, 0);
    }

    @Override
    protected void styleViews(){

    }
}
