package com.dralatix.qmactivity;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.dralatix.core.loader.helper.LoaderAdapterHelper;

/**
 * What a component provides so that {@link QPListFragment} can show its list: the data, the
 * adapter, the texts, the row clicks and the menus.
 *
 * @param <A> the adapter of the list
 * @param <T> the data of the list (a Cursor, an ArrayList...)
 */
public interface QPListFragmentInterface<A extends BaseAdapter, T> {

	public LoaderAdapterHelper<A, T> getLoaderHelper();

	/** Reads the list's data; called off the main thread. */
	public T getListData(Context ctx);

	public A getListAdapter(Context ctx, T data);

	public Intent getOnListItemClickedIntent(Context ctx, int position, long id, T data);

	public int getListRowLayout();

	public String getListTitle(Context ctx);

	/** The message shown when the list is empty. */
	public String getListHeaderMessage(Context ctx);

	/** The image shown when the list is empty. */
	public int getListBackgroundResource();

	public boolean providesOptionsMenu();

	public void getOnCreateOptionsMenu(Menu menu, MenuInflater inflater, T data);

	public boolean getOnOptionsItemSelected(Context ctx, MenuItem item, T data);

	public boolean getRegisterForContextMenu();

	public void getOnCreateContextMenu(Context ctx, ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo, T data);

	public boolean getOnContextItemSelected(Context ctx, MenuItem item, T data);
}
