package com.dralatix.conference.tellafriend;

import android.content.Context;

import com.dralatix.conference.tellafriend.view.TellAFriendActivity;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * Tell a friend: an email with the event's text (the fields shareAddress, shareSubject and shareBody).
 */
public class QPTellAFriendComponent extends QPSingleViewComponent {

	public QPTellAFriendComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Tell A Friend";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return TellAFriendActivity.class;
	}
}
