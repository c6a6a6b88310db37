/*
 * Hosts the info-booth detail web fragment, built from the extras of the launching intent such as
 * component_id, snapEventAppId and ID.
 */
package com.dralatix.conference.infobooths.view.details;

import android.os.Bundle;

import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;

public class InfoBoothDetailsActivity extends QMWebActivity {

    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return true;
    }

    @Override
    protected void bindContents() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // After recreation the fragment manager restores the existing fragment, and this check
            // stops a second copy being stacked in R.id.content.
            if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
                QMFragment frag = InfoBoothDetailsWebFragment.newInstance(bundle);
                getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
            }
        } else {
            // Without extras no fragment is added, so the screen stays empty and only a warning is
            // logged.
            QL.with(this).w("WebView no bundle was supplied to the Infobooth WebActivity");
        }
    }
}
