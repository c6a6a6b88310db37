/*
 * Shows the list of records linked to a landmark. After the generic fragment layout is set, the
 * hooks run in the order setupActivity, bindContents, styleViews. bindContents puts a
 * LandmarkLinksListFragment, built from the launching intent's extras, into the
 * genericListFragment container.
 */
package com.dralatix.conference.sessionmapping.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class LandmarkLinksFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle b){
		super.onCreate(b);
		setContentView(R.layout.generic_fragment);
		setupActivity();	
		bindContents();
		styleViews();
		
	}


	@Override
	protected void styleViews() {
	
	}

	@Override
	protected void bindContents() {
	
		FragmentManager fManager = this.getSupportFragmentManager();
		// A fragment already in the container, such as one the fragment manager restored after the
		// activity was recreated, is kept as is, so a second list is not stacked on top of it.
		if (fManager.findFragmentById(R.id.genericListFragment) != null) {
			return;
		}
		FragmentTransaction fTransaction = fManager.beginTransaction();
		LandmarkLinksListFragment listFragment = (LandmarkLinksListFragment) LandmarkLinksListFragment.newInstance(getIntent().getExtras());
		
		fTransaction.add(R.id.genericListFragment, listFragment);
		fTransaction.commit();
		
	}

}
