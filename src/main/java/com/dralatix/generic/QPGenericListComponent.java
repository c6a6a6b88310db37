/*
 * A configured component that opens GenericListActivity as its one main view; getComponentName
 * gives the fixed name under which it is listed.
 */
package com.dralatix.generic;

import android.content.Context;

import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * A list of its sub-components, each opening its main view.
 */
public class QPGenericListComponent extends QPSingleViewComponent {

	public QPGenericListComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Generic List";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return GenericListActivity.class;
	}
}
