package com.dralatix.conference.cityguide;

import android.content.Context;

import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The city guide: a web page (the component's url, or its "value" literal) shown in the app's web view as the web view component shows its page.
 */
public class QPCityGuideComponent extends QPWebViewComponent {

	public QPCityGuideComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "City Guide";
	}
}
