/*
 * Opens a web page screen: onCreate sets the layout, then runs setupActivity, bindContents and
 * styleViews in that order. bindContents hands the intent's extras to QMWebFragment.newInstance
 * and adds the fragment to the content container, or logs a warning when there are no extras.
 */
package com.dralatix.qmactivity;

import android.os.Bundle;

import com.dralatix.conference.facebook.QPFacebookComponent;
import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;

public class QMWebActivity extends QMActionBarFragmentActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_activity_basic);
        setupActivity();
        bindContents();
        styleViews();
	}

	@Override
	protected void styleViews() {}

	@Override
	protected void bindContents() {
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			// Skipped on recreation, because the fragment manager restores the fragment already
			// added there.
			if (getSupportFragmentManager().findFragmentById(R.id.content) == null) {
				QMWebFragment frag = QMWebFragment.newInstance(bundle);
		        getSupportFragmentManager().beginTransaction().add(R.id.content, frag).commit();
			}
		} else {
			QL.with(this).w("WebView no bundle was supplied to the WebActivity");
		}
	}

    @Override
    protected boolean shouldRequestActionBarDeterminateProgressBar() {
        return true;
    }

    @Override
    public boolean shouldReportAnalytics() {
        // Analytics are reported only when the component's name contains one of three strings.
        return qpComponent != null && (
                qpComponent.getName().contains(QPFacebookComponent.getComponentName())
                        || qpComponent.getName().contains("City")
                        || qpComponent.getName().contains(QPWebViewComponent.getComponentName()));
    }
}
