/*
 * Wires the Articles component into the app's list framework. setup creates the article DAO,
 * getListData queries it for a cursor, and getListAdapter wraps that cursor in an article row
 * adapter that uses the list_subtitle_row layout. The component acts as its own list fragment
 * interface. Navigation builds intents and fragment arguments that carry the component id and the
 * event app id. A list click opens article details, with the row id added as the ID extra. Options
 * and context menus are switched off.
 */
package com.dralatix.conference.articles;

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
import com.dralatix.conference.articles.adapter.ArticleRowCursorAdapter;
import com.dralatix.conference.articles.dao.ArticleDAO;
import com.dralatix.conference.articles.dao.ArticleDAOCore;
import com.dralatix.conference.articles.view.details.ArticleDetailsActivity;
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

public class QPArticlesComponent extends QPComponent implements QPListFragmentInterface<QMCursorAdapter, Cursor> {

	/**
	 * This stays null until setup or setArticleDAO assigns it, and getListData dereferences it, so
	 * one of those must run first.
	 */
	private ArticleDAO articleDAO;

	public QPArticlesComponent(Context context, QPQuickEvent qpSnapEvent, ObjectGraph objectGraph) {
		super(context, qpSnapEvent, objectGraph);
	}

	@Override
	public void setup(Context context) {
		// This replaces any DAO passed in earlier through setArticleDAO, so a DAO injected before
		// setup does not survive it.
		articleDAO = new ArticleDAOCore(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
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
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		// qpObject is not read, so every article gets the same intent and the caller adds which
		// one to show (see getOnListItemClickedIntent).
		Intent detailIntent = new Intent(context, ArticleDetailsActivity.class);
		detailIntent.putExtra("component_id", getComponentId());
		// The title uses the localized LABEL_DETAILS label, with the bundled LABEL_DETAILS string
		// resource passed alongside it.
		detailIntent.putExtra("activity_title", localer.getString(L.LABEL_DETAILS, context.getString(R.string.LABEL_DETAILS)));
		detailIntent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());
		return detailIntent;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		Intent mainViewIntent = new Intent(context, QPFragmentActivity.class);

		//Add the component id to the intent
		mainViewIntent.putExtra("component_id", getComponentId());
		mainViewIntent.putExtra("snapEventAppId", getQPQuickEvent().getAppId());

		return mainViewIntent;
	}

	@Override
	public QMFragment getMainFragment(Bundle mainArgs) {
		// A caller-supplied bundle is reused and gains these two keys, overwriting any values it
		// already held for them; a null one is replaced by a fresh bundle.
		if (mainArgs== null) {
			mainArgs = new Bundle();
		}
		mainArgs.putString("component_id", getComponentId());
		mainArgs.putString("snapEventAppId", getQPQuickEvent().getAppId());
		QMFragment frag = new QPListFragment<>();
		frag.setArguments(mainArgs);
		return frag;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
	
	public void setArticleDAO(ArticleDAO articleDAO) {
		this.articleDAO = articleDAO;
	}

	public static String getComponentName() {
		return "Articles";
	}

	@Override
	public Cursor getListData(Context ctx) {
		return articleDAO.getListingData();
	}

	@Override
	public QMCursorAdapter getListAdapter(Context ctx, Cursor data) {
		QPStyleSheet styleSheet = getQPQuickEvent().getStyleSheet();
		// The adapter takes its row layout from getListRowLayout, so the adapter and the layout
		// reported to the framework always match.
		return new ArticleRowCursorAdapter(
				ctx,
				getArticleDAO(),
				styleSheet,
				data,
				getListRowLayout());
	}

	@Override
	public String getListTitle(Context ctx) {
		return null;
	}

	@Override
	public Intent getOnListItemClickedIntent(Context context, int position, long id, Cursor data) {
		// No object is passed, so the detail intent carries only the component and event ids; the
		// clicked row's id is added here under ID.
		Intent articleDetailsIntent = getDetailIntent(context, null);

		Bundle bundle = new Bundle();
		bundle.putLong("ID", id);
		articleDetailsIntent.putExtras(bundle);
		
		return articleDetailsIntent;
	}

	@Override
	public int getListRowLayout() {
		return R.layout.list_subtitle_row;
	}

	@Override
	public String getListHeaderMessage(Context ctx) {
		// The component title is passed as an extra argument to the localized empty-articles
		// message.
		return localer.getString(L.LABEL_EMPTY_ARTICLES, ctx.getResources().getString(R.string.LABEL_EMPTY_ARTICLES), getTitle());
	}
	
	@Override
	public LoaderAdapterHelper<QMCursorAdapter, Cursor> getLoaderHelper() {
		// A new helper is created on each call rather than cached.
		return new CursorLoaderHelperImpl();
	}	

	@Override
	public boolean providesOptionsMenu() {
		return false;
	}

	@Override
	public boolean getRegisterForContextMenu() {
		return false;
	}

	@Override
	public boolean getOnContextItemSelected(Context ctx, MenuItem item, Cursor data) {
		return false;
	}

	@Override
	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo, Cursor data) {
	}

	@Override
	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, Cursor data) {

	}

	@Override
	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, Cursor data) {
		return false;
	}

	@Override
	public QPListFragmentInterface getListFragmentInterface() {
		// Returns this component, whose overrides above supply the list data, adapter, click
		// intents and menu behavior.
		return this;
	}

	public ArticleDAO getArticleDAO() {
		return articleDAO;
	}

	@Override
	public int getListBackgroundResource() {
		return R.drawable.bg_articles;
	}
}
