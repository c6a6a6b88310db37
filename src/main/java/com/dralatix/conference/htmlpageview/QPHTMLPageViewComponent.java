package com.dralatix.conference.htmlpageview;

import android.content.Context;

import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * An HTML page of the event (its "value" field: a literal key or the HTML itself) shown in the app's web view as the web view component shows its page.
 */
public class QPHTMLPageViewComponent extends QPWebViewComponent {

	public QPHTMLPageViewComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "HTML Page View";
	}
}
