package com.dralatix.conference.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.qmactivity.QMWebFragment;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * A web page (the component's url or content) shown in the app's web view; other screens also open their HTML and links through it.
 */
public class QPWebViewComponent extends QPSingleViewComponent {

	public QPWebViewComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "WebView";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return QMWebActivity.class;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		return getMainViewIntent(context);
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return QMWebFragment.newInstance(bundle);
	}
}
