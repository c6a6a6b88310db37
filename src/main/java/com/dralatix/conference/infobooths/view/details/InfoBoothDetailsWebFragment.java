/*
 * Creates the info booth detail page. In onCreate it looks the booth up by the row id in its
 * arguments, then writes either the booth's web address or its HTML content back into those same
 * arguments under the web view keys.
 */
package com.dralatix.conference.infobooths.view.details;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.infobooths.QPInfoBoothsComponent;
import com.dralatix.conference.infobooths.model.QPInfoBooth;
import com.dralatix.core.tools.log.QL;
import com.dralatix.qmactivity.QMWebFragment;

/**
 * Shows one info booth (its row "ID" in the arguments): its web address when it has one, else its HTML content.
 */
public class InfoBoothDetailsWebFragment extends QMWebFragment {

    public static InfoBoothDetailsWebFragment newInstance(Bundle bundle) {
        InfoBoothDetailsWebFragment frag = new InfoBoothDetailsWebFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Stops with only a warning when there are no arguments or the component is not the info
        // booths one, since the booth DAO is reached through that component.
        if (args == null || !(qpComponent instanceof QPInfoBoothsComponent)) {
            QL.with(this).w("No info booth to show");
            return;
        }
        // A missing "ID" reads as -1 and is then looked up like any other id.
        long id = args.getLong("ID", -1);
        QPInfoBooth infoBooth = ((QPInfoBoothsComponent) qpComponent).getInfoBoothDAO().init(id);
        if (infoBooth.exists()) {
            // A non-empty URL wins even when content is also set. In the other branch a null
            // description becomes "", so the content key is always present there.
            if (!TextUtils.isEmpty(infoBooth.getUrl())) {
                args.putString(QMBundleKeys.QM_WEBVIEW_URL, infoBooth.getUrl());
            } else {
                String content = infoBooth.getDescription();
                args.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, content == null ? "" : content);
            }
        } else {
            QL.with(this).w("No info booth with the id " + id);
        }
        // This line runs whether or not the booth exists.
        infoBooth.invalidate();
    }
}
