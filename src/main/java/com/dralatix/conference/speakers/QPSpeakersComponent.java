/*
 * Registers the speakers feature as a component. setup builds the speaker data-access object from
 * the event's context and locale manager, and the list hooks then feed its listing cursor into a
 * SpeakerRowCursorAdapter shown in a generic QPListFragment. Every intent and fragment bundle it
 * builds carries the component id and the event app id under fixed keys. Tapping a row opens the
 * details activity with the row id, and the search menu item opens the speaker search activity.
 * The component declares the events component as its dependency and serves as its own list
 * interface.
 */
package com.dralatix.conference.speakers;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.events.QPEventsComponent;
import com.dralatix.conference.speakers.adapter.SpeakerRowCursorAdapter;
import com.dralatix.conference.speakers.dao.SpeakerDAO;
import com.dralatix.conference.speakers.dao.SpeakerDAOImpl;
import com.dralatix.conference.speakers.view.details.SpeakerDetailsActivity;
import com.dralatix.conference.speakers.view.search.SpeakerSearchActivity;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.qmactivity.QPFragmentActivity;
import com.dralatix.qmactivity.QPListFragment;
import com.dralatix.qmactivity.QPListFragmentInterface;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.localization.L;

import dagger.ObjectGraph;

import java.util.HashSet;
import java.util.Set;

public class QPSpeakersComponent extends
		QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

    /**
     * Null until setup runs or setSpeakerDAO is called; getListData and the row adapter both read
     * it.
     */
    private SpeakerDAO mSpeakerDAO;
	
    public QPSpeakersComponent(Context context, QPQuickEvent qpSnapEvent,
			ObjectGraph appObjectGraph) {
		super(context, qpSnapEvent, appObjectGraph);
	}	
	
	
	/**
	 * Static so that other components can name this one without an instance, as
	 * getDependentComponentNames does below with the events component.
	 */
	public static String getComponentName() {
		return "Speakers";
	}

	@Override
	public void setup(Context context) {
        // Replaces any DAO set earlier through setSpeakerDAO.
        mSpeakerDAO = new SpeakerDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
	
	}
	
	@Override
	protected Set<String> getDependentComponentNames() {
		// A new set is built on each call, and it holds only the events component's name.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPEventsComponent.getComponentName());
		return dependentComponents;
	}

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
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		Intent intent = new Intent(context, SpeakerDetailsActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS,
				context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context, QPFragmentActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}

    @Override
    public QMFragment getMainFragment(Bundle bundle) {
        // A caller's bundle is reused and its component_id and snapEventAppId entries are
        // overwritten. A null bundle is replaced, so the fragment always receives both arguments.
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putString("component_id", getComponentId());
        bundle.putString("snapEventAppId", getQPQuickEvent().getAppId());
        QMFragment frag = new QPListFragment();
        frag.setArguments(bundle);
    	return frag;
    }

	@Override
	public Intent getSearchIntent(Context context) {
		Intent intent = new Intent(context, SpeakerSearchActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return intent;
	}
	
	public SpeakerDAO getSpeakerDAO() {
		return mSpeakerDAO;
	}

	public void setSpeakerDAO(SpeakerDAO speakerDAO) {
		this.mSpeakerDAO = speakerDAO;
	}

	@Override
	public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		// Returns a new helper instance on each call.
		return new CursorLoaderHelperImpl();
	}

	@Override
	public Cursor getListData(Context ctx) {
		return mSpeakerDAO.getListingData();
	}

	@Override
	public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		return new SpeakerRowCursorAdapter(ctx, styleSheet, this, data, getListRowLayout());
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position,
			long id, Cursor data) {
		// getDetailIntent ignores its object argument, so the speaker is identified only by the ID
		// extra. For example, a tap on a row with id 42 yields an intent carrying ID=42 plus the
		// component and app id extras.
		Intent intent = getDetailIntent(context, null);
		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		intent.putExtras(bundle);
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.speakers_row;
	}


	@Override
	public String getListHeaderMessage(Context ctx) {
		return localer.getString(L.LABEL_EMPTY_SPEAKERS, ctx.getResources()
				.getString(R.string.LABEL_EMPTY_SPEAKERS), getTitle());
	}

	@Override
	public String getListTitle(Context ctx) {
		return null;
	}


	@Override
	public int getListBackgroundResource() {
		return R.drawable.bg_speakers;
	}


	@Override
	public boolean providesOptionsMenu() {
		return true;
	}


	@Override
	public boolean getRegisterForContextMenu() {
		return false;
	}


	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item,
			Cursor data) {
		return false;
	}


	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
	}


	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater,
			Cursor data) {		
		// The inflated menu is expected to contain R.id.search, the only item that
		// getOnOptionsItemSelected handles.
		inflater.inflate(R.menu.list_standard_menu, menu);		
	}


	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item,
			Cursor data) {
		// The search item starts SpeakerSearchActivity from ctx and reports the event as consumed.
		// Returning false for any other item leaves it to other handlers.
		switch (item.getItemId()) {
		case R.id.search:
			Intent intent = getSearchIntent(ctx);
			ctx.startActivity(intent);
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

}
