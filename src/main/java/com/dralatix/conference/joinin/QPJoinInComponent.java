/*
 * Component for the live polls of sessions. setup creates the LivePollDAO that reports whether a
 * session has a poll. The getters return the polling site's base URL and paths, each defaulting so
 * that it is never null. Both the main and detail views open the JoinIn web activity. There is no
 * fragment or search view, and refreshing has no work to do.
 */
package com.dralatix.conference.joinin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.conference.joinin.dao.LivePollDAO;
import com.dralatix.conference.joinin.view.QPJoinInWebActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * JoinIn: the live polls of sessions, run on the polling site (fields "lumiBaseUrl", else the component's url, else
 * the event's server; "lumiLoginPath" and "lumiPollPath") and opened from a session's details when the session has a
 * live poll.
 */
public class QPJoinInComponent extends QPComponent {

	/**
	 * This field is null until setup runs, so getLivePollDAO and isComponentEnabledForEvent need
	 * setup first.
	 */
	private LivePollDAO mLivePollDAO;

	public QPJoinInComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "JoinIn";
	}

	@Override
	public void setup(Context context) {
		mLivePollDAO = new LivePollDAO(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		// Nothing is fetched. A non-null callback is told right away that the refresh succeeded.
		if (callback != null) {
			callback.done(true, null);
		}
	}

	public LivePollDAO getLivePollDAO() {
		return mLivePollDAO;
	}

	/** Whether the session (event object id) has a live poll. */
	public boolean isComponentEnabledForEvent(String eventObjectId) {
		// An empty or null id returns false without querying the database.
		return !TextUtils.isEmpty(eventObjectId) && mLivePollDAO.hasLivePoll(eventObjectId);
	}

	public String getLumiBaseUrl() {
		// Fallback order: the "lumiBaseUrl" field, then the component's url, then the event's
		// server url. For example, with an empty field and an empty component url, the server url
		// is used. A null result becomes "".
		String url = getFieldWithKey("lumiBaseUrl");
		if (TextUtils.isEmpty(url)) {
			url = TextUtils.isEmpty(getUrl()) ? getQPQuickEvent().getServerUrl() : getUrl();
		}
		return url == null ? "" : url;
	}

	public String getLumiLoginPath() {
		String path = getFieldWithKey("lumiLoginPath");
		// A missing field gives "" rather than null, so callers can join it onto the base URL.
		return path == null ? "" : path;
	}

	public String getLumiPollPath() {
		String path = getFieldWithKey("lumiPollPath");
		return path == null ? "" : path;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		// qpObject is not used. Every detail intent opens the same web activity with the
		// component's base bundle.
		Intent intent = new Intent(context, QPJoinInWebActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		// The main view is the same web screen as the detail view.
		return getDetailIntent(context, null);
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		return null;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
