/*
 * Runs a component's list screen through the loader cycle of QMListLoaderFragment, asking the
 * component's list interface at each step: for the loader helper, for the data on the loader's
 * thread, for the first adapter and for the texts once the data arrives. The data last loaded is
 * kept in mData and passed back to the interface for row clicks and menus. The interface comes
 * from the component and is cached, so qpComponent must be set before the first call.
 */
package com.dralatix.qmactivity;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dralatix.core.loader.helper.LoaderAdapterHelper;
import com.dralatix.core.tools.log.QL;

/**
 * The list screen of a component: everything it shows comes from the component's
 * {@link QPListFragmentInterface} (see {@link com.dralatix.quickstart.configuration.QPComponent#getListFragmentInterface()}).
 */
public class QPListFragment<A extends BaseAdapter, T> extends QMListLoaderFragment<A, T> {

	protected QPListFragmentInterface<A, T> mQPListFragmentInterface;

	/** The data last loaded. */
	protected T mData;

	@SuppressWarnings("unchecked")
	protected QPListFragmentInterface<A, T> getListFragmentInterface() {
		// Looked up once and then reused; while qpComponent is null this returns null and each
		// later call tries again.
		if (mQPListFragmentInterface == null && qpComponent != null) {
			mQPListFragmentInterface = (QPListFragmentInterface<A, T>) qpComponent.getListFragmentInterface();
		}
		return mQPListFragmentInterface;
	}

	@Override
	protected LoaderAdapterHelper<A, T> getLoaderHelper() {
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		if (listInterface == null) {
			// QMListLoaderFragment calls getLoaderHelper from onCreate, so a component without a
			// list interface fails as the fragment is created rather than later with a null.
			throw new IllegalStateException(QPListFragmentInterface.class.getSimpleName()
					+ " must be provided by the component " + (qpComponent == null ? null : qpComponent.getName()));
		}
		return listInterface.getLoaderHelper();
	}

	@Override
	public T getLoaderContents() {
		// Runs on the loader's thread; onLoaderFinish sets mData again with the data the loader
		// delivered.
		mData = getListFragmentInterface().getListData(mContext);
		return mData;
	}

	@Override
	protected A createListAdapter(T data) {
		return getListFragmentInterface().getListAdapter(mContext, data);
	}

	@Override
	protected void onLoaderFinish(T data) {
		mData = data;
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		// Runs after the helper holds the new adapter or the swapped data, so the adapter passed
		// here already carries the new rows.
		setListAdapter(mLoaderHelper.getAdapter(), listInterface.getListBackgroundResource(),
				listInterface.getListTitle(mContext), listInterface.getListHeaderMessage(mContext));
		mListView.setOnItemClickListener(getOnItemClickListener());
		if (listInterface.getRegisterForContextMenu()) {
			registerForContextMenu(mListView);
		}
		goToListViewPosition();
	}

	@Override
	protected int getRowLayout() {
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		return (listInterface != null) ? listInterface.getListRowLayout() : super.getRowLayout();
	}

	@Override
	protected AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The ListView counts header rows in position, so they are subtracted to index the
				// data: with one header, a tap on position 2 asks for item 1.
				int dataPosition = position - mListView.getHeaderViewsCount();
				Intent intent = getListFragmentInterface().getOnListItemClickedIntent(mContext, dataPosition, id, mData);
				if (intent != null) {
					attachAppIdToIntent(intent);
					startActivity(intent);
				} else {
					QL.with(this).d("No intent for the item at " + dataPosition);
				}
			}
		};
	}

	@Override
	protected boolean providesOptionsMenu() {
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		return listInterface != null && listInterface.providesOptionsMenu();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		if (listInterface != null) {
			listInterface.getOnCreateOptionsMenu(menu, inflater, mData);
			updateOptionsMenuTitle(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		// The interface gets the first chance at the item; the superclass handles it only when the
		// interface returns false.
		if (listInterface != null && listInterface.getOnOptionsItemSelected(mContext, item, mData)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		if (listInterface != null) {
			listInterface.getOnCreateContextMenu(mContext, menu, v, menuInfo, mData);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		QPListFragmentInterface<A, T> listInterface = getListFragmentInterface();
		// Context item selections are offered to every fragment of the activity, so only a visible
		// fragment lets its interface handle them.
		if (isVisible() && listInterface != null && listInterface.getOnContextItemSelected(mContext, item, mData)) {
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected void styleViews() {
	}
}
