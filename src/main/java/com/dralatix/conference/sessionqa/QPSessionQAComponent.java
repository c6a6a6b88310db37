/*
 * Connects the session Q&A feature to the app's component framework. It builds the intents and
 * fragments for the Q&A list, search and detail screens, and it is also its own list-fragment
 * interface, which supplies cursor data, the row adapter, menus and click handling. setup creates
 * the network helper and injects it from the app object graph. onPostSetup then takes the event
 * DAO from the events component, which is declared as a dependency. List data and adapters read
 * through that DAO, and submissions go through sendSessionQA to the network helper.
 */
package com.dralatix.conference.sessionqa;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.events.dao.EventDAO;
import com.dralatix.conference.sessionqa.adapter.SessionQARowCursorAdapter;
import com.dralatix.conference.sessionqa.service.SessionQANetworkHelper;
import com.dralatix.conference.sessionqa.service.SessionQANetworkHelperImpl;
import com.dralatix.conference.sessionqa.view.SessionQAListFragment;
import com.dralatix.conference.sessionqa.view.details.SessionQADetailsActivity;
import com.dralatix.conference.sessionqa.view.search.SessionQASearchActivity;
import com.dralatix.conference.venues.QPVenuesComponent;
import com.dralatix.conference.venues.dao.VenueDAO;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPSessionQAComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

	public QPSessionQAComponent(Context application, QPQuickEvent snapEvent, ObjectGraph objectGraph) {
		super(application, snapEvent, objectGraph);
	}

	/**
	 * Static, so other code can name this component without an instance, the same way this class
	 * names the events and venues components.
	 */
	public static String getComponentName() {
		return "Session QA";
	}

	@Override
	public void setup(Context application) {
		// Injection fills the helper's dependencies, so sendSessionQA only works after setup has
		// run; before that, mNetworkHelper is null.
		this.mNetworkHelper = new SessionQANetworkHelperImpl(getQPQuickEvent());
		getAppObjectGraph().inject(this.mNetworkHelper);

	}

	@Override
	public void onPostSetup(Context application) {
		super.onPostSetup(application);
		// The cast assumes that whatever is registered under the events name is a
		// QPEventsComponent. If nothing is registered there, mEventDAO keeps any value given
		// through setEventDAO, or stays null, and getListData would then throw a
		// NullPointerException.
		QPEventsComponent eventsComponent = (QPEventsComponent) getQPQuickEvent().getQPComponentsByName().get(QPEventsComponent.getComponentName());
		if (eventsComponent != null) {
			mEventDAO = eventsComponent.getEventDAO();
		}
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// Only the events component is listed, because its DAO is taken in onPostSetup. The venues
		// component is optional, and getListAdapter copes with its absence.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPEventsComponent.getComponentName());
		return dependentComponents;
	}

	/**
	 * No-ops: the component holds nothing to release or reload, so the callback variant of refresh
	 * never invokes its callback.
	 */
	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject object) {

		// The object argument is ignored, so every detail intent is the same. Callers that need a
		// specific row add it themselves, as getOnListItemClickedIntent does with the row ID.
		Intent intent = new Intent(context, SessionQADetailsActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", localer.getString(L.LABEL_SESSION_QA_TITLE, getTitle()));
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());

		return intent;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject object) {
		// Always null, so callers have to open details through getDetailIntent instead.
		QL.with(this).w("Detail fragment for Session QA is currently unsupported. Please use getDetailIntent() instead");
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		// QPFragmentActivity is generic, so these two extras are the only thing here that ties the
		// screen to this component.
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A caller's bundle is extended rather than replaced, so its other arguments still reach
		// the fragment.
		if (bundle == null) {
			bundle = new Bundle();
		}

		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
		QMFragment frag = new SessionQAListFragment();
		frag.setArguments(bundle);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, SessionQASearchActivity.class);

		Bundle bundle = new Bundle();
		bundle.putString("component_id", getComponentId());
		bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
		intent.putExtras(bundle);
		// The search screen opens with no transition animation.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					
		return intent;
	}

	public void sendSessionQA(QMCallback<Boolean> callback, String eventId, String comments, QMCallback<Integer> callbackProgress) {
		// Needs setup to have created mNetworkHelper first.
		mNetworkHelper.sendSessionQA(callback, eventId, comments, callbackProgress);
	}

	@Override
	public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public Cursor getListData(Context context) {
		// Each row is an event that has session Q&A, sorted by title. mEventDAO must already be
		// set by onPostSetup or setEventDAO.
		return mEventDAO.getEventsListWithSessionQAOrderByTitle();
	}

	@Override
	public QMCursorAdapter getListAdapter(Context context, Cursor data) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		// Without a venues component, the adapter gets a null venueDAO and is still built.
		QPVenuesComponent qpVenuesComponent = (QPVenuesComponent) getQPQuickEvent().getQPComponentsByName().get(QPVenuesComponent.getComponentName());
		VenueDAO venueDAO = null;
		if (qpVenuesComponent != null) {
			venueDAO = qpVenuesComponent.getVenueDAO();
		}

		return new SessionQARowCursorAdapter(context, this.mEventDAO, venueDAO, styleSheet, data, getListRowLayout());
	}

	@Override
	public boolean getRegisterForContextMenu() {
		// The context menu is never registered, so the two context-menu callbacks below do
		// nothing.
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context context, MenuItem item, Cursor data) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context context, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {
		// The Q&A button is added before the standard menu is inflated, and SHOW_AS_ACTION_ALWAYS
		// keeps it in the action bar instead of the overflow.
		MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.session_qa, Menu.NONE, localer.getString(L.BUTTON_QA, ""))
				.setIcon(R.drawable.button_qa), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
		inflater.inflate(R.menu.list_standard_menu, menu);
	}

	@Override
	public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor data) {

		// Only the default branch clears the flag, so items this component does not recognise are
		// reported as unhandled. The Q&A button opens the detail screen without the "ID" extra
		// that a row click adds.
		boolean handled = true;
		switch (item.getItemId()) {

		case R.id.search:
			Intent search = getSearchIntent(context);
			context.startActivity(search);
			break;

		case R.id.session_qa:
			Intent intent = getDetailIntent(context, null);
			context.startActivity(intent);
			break;

		default:
			handled = false;
			break;
		}
		return handled;
	}

	@Override
	public int getListRowLayout() {
		// Shared with the events list; the adapter looks up eventRowTitle, eventRowScheduledTime
		// and eventRowLocation inside this layout.
		return R.layout.events_row;
	}

	@Override
	public int getListBackgroundResource() {
		return 0;
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
		// The clicked row's id is put under "ID" on top of the usual detail extras.
		Intent detailIntent = getDetailIntent(context, null);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		detailIntent.putExtras(bundle);
		return detailIntent;
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

	@Override
	public boolean providesOptionsMenu() {
		return true;
	}

	@Override
	public String getListTitle(Context context) {
		return null;
	}

	@Override
	public String getListHeaderMessage(Context context) {
		return null;
	}

	/**
	 * Set in onPostSetup or through setEventDAO, and null until one of them runs.
	 */
	private EventDAO mEventDAO;
	private SessionQANetworkHelper mNetworkHelper;

	/**
	 * A DAO set here before onPostSetup is replaced whenever an events component is found. A DAO
	 * set after onPostSetup always stays.
	 */
	public void setEventDAO(EventDAO eventDAO) {
		this.mEventDAO = eventDAO;
	}

}
