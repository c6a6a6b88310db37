/*
 * Shows the current attendee's saved schedule as a cursor-backed list, and lets the user fetch it
 * from the server or remove entries from it. onCreate and onResume cache the data objects: one set
 * comes from the host component, cast to the schedule type, and one from the events component,
 * found by name. A server fetch runs when the view is built and again from the refresh item.
 * Removal goes through the context menu, and async results are posted to the UI thread before the
 * list is reloaded.
 */
package com.dralatix.conference.myschedule.view;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.events.model.QPEvent;
import com.dralatix.conference.myschedule.QPMyScheduleComponent;
import com.dralatix.conference.myschedule.dao.MyScheduleDAO;
import com.dralatix.conference.myschedule.model.QPMySchedule;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;

/**
 * A fragment that manages the display and actions of the my-schedule component.
 * 
 */
public class MyScheduleListFragment extends QPListFragment<QMCursorAdapter, Cursor> {

	private EventDAO mEventDAO;
	private MyScheduleDAO mMyScheduleDAO;

	/**
	 * The host qpComponent cast to the schedule type; it decides whether the network is needed and
	 * whether an entry may be deleted.
	 */
	private QPMyScheduleComponent mMyScheduleComponent;

	/**
	 * A static method for creating the My Schedule list fragment using the
	 * given bundle
	 * 
	 * @param bundle
	 * @return MyScheduleListFragment
	 */
	public static MyScheduleListFragment newInstance(Bundle bundle) {

		MyScheduleListFragment frag = new MyScheduleListFragment();

		// A null bundle leaves the arguments unset rather than attaching an empty one.
		if (bundle != null) {
			frag.setArguments(bundle);
		}
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// This must run before onCreateView, because getMyScheduleFromWebservice reads
		// mMyScheduleComponent.
		initializeDAOs();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mView = super.onCreateView(inflater, container, savedInstanceState);

		getMyScheduleFromWebservice();

		return mView;

	}

	@Override
	protected void styleViews() {

	}

	@Override
	public void onResume() {

		super.onResume();

		// Repeats the onCreate lookups so the cached fields are re-read whenever the fragment
		// resumes.
		initializeDAOs();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Only menus opened on an adapter row carry position info; without it nothing is removed,
		// yet the event is still reported as handled.
		if (info != null) {
			handleMyScheduleRemove(info.position);
		}
		return true;
	}

	private void handleMyScheduleRemove(int position) {

		// The position indexes the adapter's current cursor, so it must match the rows as shown.
		QPEvent qEvent = mEventDAO.init(mLoaderHelper.getAdapter().getCursor(),
				position);

		// The entry is identified by the event's object id paired with the current attendee id.
		QPMySchedule qMySchedule = mMyScheduleDAO.init(qEvent.getObjectId(),
				qpQuickEvent.getQPUserManager().getUserAttendeeId());

		if (mMyScheduleComponent.isAllowedToDeleteMySchedule(qMySchedule)) {

			mMyScheduleComponent.deleteFromMySchedule(qMySchedule,
					getRemoveFromMyScheduleCallback(qMySchedule));

			// The callback hides this again on both success and failure.
			setLoadingProgressBarVisible(true);
		} else {

			ActivityUtility.showSmartToastMessage(
					mContext,
					L.getString(L.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE,
							getString(R.string.ALERT_MY_SCHEDULE_IS_READ_ONLY_MESSAGE)));
		}

	}

	protected QMCallback<Boolean> getRemoveFromMyScheduleCallback(
			final QPMySchedule qMySchedule) {

		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean result, Exception e) {

				// This runs before the error check, so the entry is invalidated whether or not the
				// delete succeeded.
				qMySchedule.invalidate();

				if (e != null) {

					QL.with(this).e("Failed to remove from MySchedule");

					// done may arrive off the main thread, so view and toast work is posted
					// through runOnUiThread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setLoadingProgressBarVisible(false);
							ActivityUtility.showShortToastMessage(mContext,
									L.getString(
											L.ALERT_CONNECTION_ERROR_MESSAGE,
											getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setLoadingProgressBarVisible(false);
							refresh();
						}
					});
				}

			}
		};
	}

	private void getMyScheduleFromWebservice() {

		// Both conditions must hold; for example, an offline device with a network-bound schedule
		// skips the fetch, and no progress bar appears.
		if (mMyScheduleComponent.doesMyScheduleRequireNetwork()
				&& ActivityUtility.isOnlineForAction(mContext)) {

			setLoadingProgressBarVisible(true);
			qpComponent.refresh(getMyScheduleFromWebserviceCallback());

		}
	}

	private QMCallback<Boolean> getMyScheduleFromWebserviceCallback() {

		return new QMCallback<Boolean>() {

			@Override
			public void done(Boolean result, Exception e) {

				setLoadingProgressBarVisible(false);

				if (e != null) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ActivityUtility.showShortToastMessage(mContext,
									L.getString(
											L.ALERT_CONNECTION_ERROR_MESSAGE,
											getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE)));
						}
					});
				}

				else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							refresh();
						}
					});
				}

			}
		};

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Without network need the refresh item is never added.
		if (null != mMyScheduleComponent
				&& mMyScheduleComponent.doesMyScheduleRequireNetwork()) {
			inflater.inflate(R.menu.menu_refresh, menu);
			MenuItem item = menu.findItem(R.id.refresh);
			if (item != null)
				item.setVisible(getMenuItemIsVisible(item.getItemId()));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumedEvent = true;

		switch (item.getItemId()) {

		case R.id.refresh:
			getMyScheduleFromWebservice();
			break;

		default:
			consumedEvent = super.onOptionsItemSelected(item);
			break;
		}

		return consumedEvent;
	}

	@Override
	protected boolean getMenuItemIsVisible(int id) {

		boolean result = true;

		switch (id) {

		case R.id.refresh:
			// Hides refresh while the progress bar is up, so the menu cannot start an overlapping
			// fetch.
			result = !isLoadingProgressBarVisible();
			break;
		default:
			// Other ids return the parent's answer directly instead of the default true.
			return super.getMenuItemIsVisible(id);
		}

		return result;
	}

	@Override
	public boolean shouldReportAnalytics() {

		return true;
	}

	private void initializeDAOs() {

		// The cast expects the host to be a schedule component; a null host leaves mMyScheduleDAO
		// unchanged.
		mMyScheduleComponent = (QPMyScheduleComponent) qpComponent;

		if (mMyScheduleComponent != null) {
			mMyScheduleDAO = mMyScheduleComponent.getMyScheduleDAO();
		}

		// Looked up by its registered name; if the events component is absent, mEventDAO keeps its
		// previous value.
		QPEventsComponent mEventsComponent = (QPEventsComponent) getQPComponentByName(QPEventsComponent
				.getComponentName());

		if (mEventsComponent != null) {
			mEventDAO = mEventsComponent.getEventDAO();
		}

	}

}
