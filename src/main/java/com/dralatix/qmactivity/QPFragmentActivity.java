/*
 * Puts the main fragment from qpComponent into the content container and opens that component's
 * search screen. onCreate sets the layout first and then runs setup, content binding and styling,
 * in that order.
 */
package com.dralatix.qmactivity;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;

public class QPFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_fragment_activity_basic);
		setupActivity();
		bindContents();
		styleViews();
	}

	@Override
	public boolean shouldReportAnalytics() {
		return false;
	}
	
	@Override
	protected void setupActivity() {
		super.setupActivity();
	}

	@Override
	protected void styleViews() {

	}

	@Override
	protected void bindContents() {
		// If a fragment is already in R.id.content, as when the system restores it after a
		// configuration change, this returns early so a second copy is not stacked on top.
		if (getSupportFragmentManager().findFragmentById(R.id.content) != null) return;
		// The activity's intent extras are passed through, so the component can build the fragment
		// from them.
		QMFragment listFragment = qpComponent.getMainFragment(getIntent().getExtras());  
		getSupportFragmentManager().beginTransaction().add(R.id.content, listFragment).commit();
	}

	@Override
	public void launchSearchView() {
		Intent searchIntent = qpComponent.getSearchIntent(this);
		// getSearchIntent may return null, and then nothing starts.
		if (searchIntent != null) {
			startActivity(searchIntent);
		}
	}
}
