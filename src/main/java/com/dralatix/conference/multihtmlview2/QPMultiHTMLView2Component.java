package com.dralatix.conference.multihtmlview2;

import android.content.Context;

import com.dralatix.conference.webview.QPWebViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * One of the event's HTML pages (its "literalKey" field names the literal holding the HTML), shown in the app's web view as the web view component shows its page.
 */
public class QPMultiHTMLView2Component extends QPWebViewComponent {

	public QPMultiHTMLView2Component(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "MultiHTMLView2";
	}
}
