/*
 * Prepares a map-based detail screen from its launch intent. On creation it resolves the event,
 * falling back to the manager's current event, and the component and style sheet, with a freshly
 * initialised style sheet when no event is found. On start it reports a "details:primary" view.
 * setupActivity() sets the title and wires the right bar button.
 */
package com.dralatix.qmactivity.details;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.google.android.maps.MapActivity;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMAnalyticsHelper;
import com.dralatix.qmactivity.QMCommon;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;

/**
 * A detail screen showing its row on a map. Like {@link QMDetailsActivity}, the intent's extras
 * name the event, the component and the row ("ID"); the subclass loads the row, then calls
 * setupActivity(), styleViews() and bindContents(). The buttons of the bar above the map call
 * the setXxxMiddleBarButton methods.
 */
public abstract class QMDetailsMapActivity extends MapActivity {

	protected QPQuickEvent qpQuickEvent;
	protected QPComponent qpComponent;
	protected QPStyleSheet styleSheet;

	protected abstract void styleViews();

	protected abstract void bindContents();

	public abstract void setLeftMiddleBarButton(Context context, String title);

	public abstract void setCenterMiddleBarButton(Context context, String title);

	public abstract void setRightMiddleBarButton(Context context, String title);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		qpQuickEvent = QMCommon.initQPSnapEvent(this, extras);
		// Without an event in the extras, the manager's current event is used; the null check
		// below still covers a lookup that finds none.
		if (qpQuickEvent == null) {
			QPMultiEventManager eventManager = QPMultiEventManagerImpl.getInstance();
			qpQuickEvent = eventManager.getSnapEventByAppId(eventManager.getCurrentQuickEventId());
		}
		qpComponent = QMCommon.initQPComponent(extras);
		if (qpQuickEvent != null) {
			styleSheet = qpQuickEvent.getStyleSheet();
		} else {
			// With no event to take colours from, a new style sheet is initialised so styleViews()
			// has one to read.
			styleSheet = new QPStyleSheet();
			styleSheet.init();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// shouldReportAnalytics() is checked here and again in reportAnalytics(), so overriding it
		// to false silences both this view report and direct calls.
		if (shouldReportAnalytics()) {
			reportAnalytics("details:primary", getAnalyticsParams());
		}
	}

	protected void setupActivity() {
		Bundle extras = getIntent().getExtras();
		// The extra "activity_title" wins, and the component's title is the fallback; with
		// neither, the window title is left as it was.
		String title = (extras != null) ? extras.getString("activity_title") : null;
		if (TextUtils.isEmpty(title) && qpComponent != null) {
			title = qpComponent.getTitle();
		}
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		// The layout may have no right bar button; then nothing is wired.
		final View rightButton = findViewById(R.id.rightMiddleBarButton);
		if (rightButton != null) {
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The title is read at click time, so it includes the one set above.
					setRightMiddleBarButton(QMDetailsMapActivity.this, String.valueOf(getTitle()));
				}
			});
		}
	}

	public boolean shouldReportAnalytics() {
		return true;
	}

	protected String[] getAnalyticsParams() {
		return new String[] { "" };
	}

	public void reportAnalytics(String event, String... params) {
		if (shouldReportAnalytics()) {
			QMAnalyticsHelper.reportAnalytics(this, qpComponent, event, params);
		}
	}

	/**
	 * MapActivity requires this answer; the screen shows no route.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
