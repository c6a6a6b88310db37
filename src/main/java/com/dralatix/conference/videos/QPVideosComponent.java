/*
 * Plugs a video list into the app's component framework. It creates the video DAO in setup, serves
 * as its own list interface, and supplies the list's data cursor, row adapter, layout, background
 * and empty title. Tapping a row reads that video's URL. YouTube links are opened in the device
 * browser; any other URL goes into an intent for VideoPlayActivity. Menus, context menus, search
 * and detail fragments are not provided.
 */
package com.dralatix.conference.videos;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.videos.adapter.VideoRowCursorAdapter;
import com.dralatix.conference.videos.dao.VideoDAO;
import com.dralatix.conference.videos.dao.VideoDAOImpl;
import com.dralatix.conference.videos.model.QPVideo;
import com.dralatix.core.database.QPObject;
import com.dralatix.core.loader.helper.CursorLoaderHelperImpl;
import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;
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
import com.dralatix.utility.ActivityUtility;

import dagger.ObjectGraph;

public class QPVideosComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor>{

	private VideoDAO mVideoDAO;

	public QPVideosComponent(Context context, QPQuickEvent qpQuickEvent,
			ObjectGraph objectGraph) {
		super(context, qpQuickEvent, objectGraph);
	}
	
	@Override
	public void setup(Context context) {
		// mVideoDAO is set only here or through setVideoDAO. One of them must run before
		// getListData, getListAdapter or getOnListItemClickedIntent, since all three dereference
		// it.
		mVideoDAO = new VideoDAOImpl(getQPQuickEvent().getQPContext(), 
				getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void onPostSetup(Context context) {
		super.onPostSetup(context);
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
	public Intent getDetailIntent(Context context, QPObject object) {
		// The object argument is not read, so every detail intent targets VideoPlayActivity with
		// the same extras. getOnListItemClickedIntent adds the video URL afterwards.
		Intent intent = new Intent(context,VideoPlayActivity.class);
		intent.putExtra("component_id", getComponentId());
		intent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		intent.putExtra("snapEventAppId",this.getQPQuickEvent().getAppId());
        return intent;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent intent = new Intent(context,QPFragmentActivity.class);
		intent.putExtra("component_id", this.getComponentId());
		intent.putExtra("snapEventAppId",this.getQPQuickEvent().getAppId());
		return intent;
	}
	
	@Override
	public QMFragment getDetailFragment(Context context, QPObject object) {
		return null;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		// A null bundle is replaced. A passed-in bundle is modified in place, so the caller's
		// bundle also receives the component and app IDs.
		if(bundle==null){
			bundle = new Bundle();
		}
		bundle.putString("component_id", this.getComponentId());
		bundle.putString("snapEventAppId",this.getQPQuickEvent().getAppId());
		QMFragment frag = new QPListFragment();
		frag.setArguments(bundle);
        return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
	
	public void setVideoDAO(VideoDAO dao){
		mVideoDAO=dao;
	} 
	
	public static String getComponentName(){
		return "Videos";
	}
	

	@Override
	public boolean providesOptionsMenu() {
		return false;
	}
	
	@Override
	public boolean getRegisterForContextMenu(){
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context context, MenuItem item, Cursor c) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context context, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, Cursor c) {
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor c) {
	}
	
	@Override
	public boolean getOnOptionsItemSelected(Context context, MenuItem item, Cursor c) {
		return false;
	}
	
	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		return this;
	}

	@Override
	public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		return new CursorLoaderHelperImpl();
	}

	@Override
	public Cursor getListData(Context context) {
		return mVideoDAO.getListingData();
	}

	@Override
	public QMCursorAdapter getListAdapter(Context context, Cursor data) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		return new VideoRowCursorAdapter(context, mVideoDAO, styleSheet, data, getListRowLayout());
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int pos, long id, Cursor data) {
		// The video is built from the cursor row at pos. Its URL is read here, before the video is
		// invalidated at the end.
		QPVideo video = mVideoDAO.init(data, pos);
		String url = video.getAndroidUrl();
		Intent intent = getDetailIntent(context, null);
		// Any URL containing "youtube" anywhere goes to the device browser, and null is returned.
		// If opening it throws, a warning is logged and the VideoPlayActivity intent is returned
		// with no URL set.
		if (url.contains("youtube")) {
			try {
				ActivityUtility.openInDeviceBrowser(context, url);
				intent = null;
			}catch (Exception e) {
				QL.with(this).w("cannot open youtube "+e.getMessage());
			}
		}else {
			if (!url.startsWith("http")) {
				url = "http://"+url;
			}
			intent.setData(Uri.parse(url));
			intent.putExtras(VideoPlayActivity.prepareBundle(url));
			// FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
		}
		video.invalidate();
		return intent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.video_row;
	}

	@Override
	public String getListHeaderMessage(Context context) {
		return "";
	}
	
	@Override
	public int getListBackgroundResource(){
		return R.drawable.bg_videos;
	}

	@Override
	public String getListTitle(Context context) {
		// The Component_emptyMessage resource serves as the default for the localized empty-videos
		// text, and the component title is passed as a further argument.
		return localer.getString(L.LABEL_EMPTY_VIDEOS, context.getResources().getString(R.string.Component_emptyMessage), getTitle());
	}
}
