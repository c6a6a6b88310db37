package com.dralatix.conference.start;

import android.content.Context;
import android.content.Intent;

import com.dralatix.quickstart.configuration.QPLayout;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;

import dagger.ObjectGraph;

/**
 * The event's home screen: the pages of component icons (MainEventActivity), or the drawer home screen
 * (MainDrawerActivity) when the event's layout is of type "drawer".
 */
public class QPStartComponent extends QPSingleViewComponent {

	public QPStartComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Home";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		QPLayout layout = getQPQuickEvent().getLayout();
		return (layout != null && layout.isDrawer()) ? MainDrawerActivity.class : MainEventActivity.class;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = super.getMainViewIntent(context);
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}
}
