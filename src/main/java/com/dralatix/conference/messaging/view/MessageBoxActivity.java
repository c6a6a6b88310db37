/*
 * Hosts a message box list for a single folder and opens a search limited to that folder. onCreate
 * reads the folder from the launching intent and then runs setup, styling and binding in that
 * order. bindContents puts a MessageBoxFragment, built from the component id and the folder, into
 * the content container.
 */
package com.dralatix.conference.messaging.view;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.search.QPSearchComponent;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;

public class MessageBoxActivity extends QMActionBarFragmentActivity {

	private String folder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity_basic);
		Bundle bundle = getIntent().getExtras();
		// Without extras the folder stays null, and the fragment and search receive no folder.
		if(bundle != null){
			folder = bundle.getString("folder");
		}
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void styleViews() {		
	}

	@Override
	protected void bindContents() {
		MessageBoxFragment messageBoxFragment = MessageBoxFragment.newInstance(qpComponent.getComponentId(), folder);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, messageBoxFragment).commit();
	}

	@Override
	public boolean shouldReportAnalytics() {
		// Analytics are not reported here; the hosted fragment reports them.
		return false;
	}

	@Override
	protected void launchSearchView() {
		Intent intent = qpComponent.getSearchIntent(this);
		Bundle intentBundle = new Bundle();
		// The folder is added only when it is neither null nor empty, and the analytics override
		// records the search under the search component's name.
		if (!TextUtils.isEmpty(folder)) {
			intentBundle.putString(QMBundleKeys.SEARCH_MESSAGE_FOLDER, folder);
		}
		intentBundle.putString("component_name_analytics_override", QPSearchComponent.getComponentName());
		intent.putExtras(intentBundle);
		startActivity(intent);
	}
}
