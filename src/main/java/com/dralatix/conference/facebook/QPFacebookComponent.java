package com.dralatix.conference.facebook;

import android.content.Context;

import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The event's Facebook page, shown in the app's web view as the web view component shows its page.
 */
public class QPFacebookComponent extends QPWebViewComponent {

	public QPFacebookComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Facebook";
	}
}
