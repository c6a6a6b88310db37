/*
 * Opens the email composer prefilled with a share address, subject and body, then closes itself at
 * once without setting any layout of its own. Each value comes first from the event's localized
 * strings, then from a field of the configured component, and finally falls back to an empty
 * string. Analytics is reported after the composer is started, and the analytics view key is
 * compose:primary.
 */
package com.dralatix.conference.tellafriend.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

public class TellAFriendActivity extends QMActionBarFragmentActivity {
	
	
	/**
	 * These three keys are looked up in the localized UI strings. The matching
	 * *_COMPONENT_EXTRA_KEY constants name the component fields used when a UI string is empty.
	 */
	private static final String ADDRESS_UI_STRING_KEY = "componentTellAFriendShareAddress";
	private static final String SUBJECT_UI_STRING_KEY = "componentTellAFriendShareSubject";
	private static final String BODY_UI_STRING_KEY = "componentTellAFriendShareBody";
	private static final String ADDRESS_COMPONENT_EXTRA_KEY = "shareAddress";
	private static final String SUBJECT_COMPONENT_EXTRA_KEY = "shareSubject";
	private static final String BODY_COMPONENT_EXTRA_KEY = "shareBody";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String shareSubject = populateTellAFriendValue(
				SUBJECT_UI_STRING_KEY, SUBJECT_COMPONENT_EXTRA_KEY);
		String shareBody = populateTellAFriendValue(
				BODY_UI_STRING_KEY, BODY_COMPONENT_EXTRA_KEY);
		String shareEmail = populateTellAFriendValue(
				ADDRESS_UI_STRING_KEY, ADDRESS_COMPONENT_EXTRA_KEY);

		// The chooser title falls back to the bundled resource string when the localer has no
		// entry.
		String title = localer.getString(L.ALERT_EMAIL_TITLE, getString(R.string.ALERT_EMAIL_TITLE));
		Intent emailIntent = ActivityUtility.getEmailComposerIntent(this,
				shareEmail, shareSubject, shareBody,
				title);
		
		startActivity(emailIntent);
		super.reportEventAnalytics();
		// Finishing right after startActivity means that going back from the composer skips this
		// screen.
		finish();
	}

	/**
	 * Example: if the localized subject is empty and the component field shareSubject is null,
	 * both isEmpty checks pass and the method returns "", so the composer never receives null.
	 */
	private String populateTellAFriendValue(String uiStringKey,
			String componentExtraKey) {
		String tellAFriendValue = getQPQuickEvent().getLocaler()
				.getString(uiStringKey,"");
		if (TextUtils.isEmpty(tellAFriendValue)) {
			tellAFriendValue = qpComponent.getFieldWithKey(componentExtraKey);
		}
		if (TextUtils.isEmpty(tellAFriendValue)) {
			tellAFriendValue = "";
		}
		return tellAFriendValue;
	}
	
	
	@Override
	protected String getAnalyticsViewKey() {
		return "compose:primary";
	}

	/**
	 * Both hooks are empty because this activity sets no content view, so it has no views to style
	 * or bind.
	 */
	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {

	}
}
