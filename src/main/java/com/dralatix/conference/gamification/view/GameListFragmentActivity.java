/*
 * Hosts a single GameListFragment in the gameInfoFragment container and sends search to the
 * current component's search screen.
 */
package com.dralatix.conference.gamification.view;

import android.content.Intent;
import android.os.Bundle;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class GameListFragmentActivity extends QMActionBarFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_details);
		setupActivity();
		bindContents();
		styleViews();
	}

    @Override
    protected void styleViews() {

    }

    @Override
	protected void bindContents() {
		// If the container already holds a fragment, such as one restored after recreation,
		// nothing is added, which avoids a duplicate list.
		if (getSupportFragmentManager().findFragmentById(R.id.gameInfoFragment) != null) {
			return;
		}
		GameListFragment frag = GameListFragment.newInstance(null);				
		getSupportFragmentManager().beginTransaction().add(R.id.gameInfoFragment,frag).commit();
	}
	
	@Override
	public void refresh() {

	}

	@Override
	protected void launchSearchView() {
		// Search opens the search intent of the component this activity was started for.
		Intent intent = qpComponent.getSearchIntent(this);
    	startActivity(intent);
	}

}
