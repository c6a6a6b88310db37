/*
 * Shows the adapter's item at the selected position as its only child. When clicked with no click
 * listener, it opens a single-choice dialog of drop-down views, and the pick becomes the
 * selection. Each change of mSelectedPosition rebuilds the child and then calls selectionChanged.
 * A data-set observer keeps the position within the adapter's count.
 */
package com.dralatix.core.view.abs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;

/**
 * A spinner: shows the selected item of its adapter and, when clicked, a list of the adapter's
 * drop-down views to choose another.
 */
public class IcsSpinner extends IcsAdapterView<SpinnerAdapter> {

	private SpinnerAdapter mAdapter;

	private View mSelectedView;

	private AlertDialog mPopup;

	private final DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only an index past the end moves: to the first item, or to INVALID_POSITION when the
			// adapter is empty; a still-valid index stays and is not reported again.
			if (mSelectedPosition >= getCount()) {
				mSelectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
				selectionChanged();
			}
			showSelectedView();
		}

		@Override
		public void onInvalidated() {
			mSelectedPosition = INVALID_POSITION;
			showSelectedView();
			selectionChanged();
		}
	};

	public IcsSpinner(Context context) {
		this(context, null);
	}

	public IcsSpinner(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IcsSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setClickable(true);
	}

	@Override
	public SpinnerAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(SpinnerAdapter adapter) {
		if (mAdapter != null) {
			// Unregistering first stops the old adapter from changing this spinner's selection
			// after the swap.
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataSetObserver);
		}
		mSelectedPosition = getCount() > 0 ? 0 : INVALID_POSITION;
		showSelectedView();
		selectionChanged();
	}

	@Override
	public View getSelectedView() {
		return mSelectedView;
	}

	@Override
	public void setSelection(int position) {
		// Out-of-range and unchanged positions are ignored, so no rebuild or listener call
		// follows.
		if (position < 0 || position >= getCount() || position == mSelectedPosition) {
			return;
		}
		mSelectedPosition = position;
		showSelectedView();
		selectionChanged();
	}

	@Override
	public boolean performClick() {
		// super.performClick is true when an OnClickListener ran; only otherwise, and only with
		// items to show, does the dialog open.
		boolean handled = super.performClick();
		if (!handled && getCount() > 0) {
			showPopup();
			handled = true;
		}
		return handled;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismissing on detach keeps the dialog from outliving the spinner's window.
		if (mPopup != null && mPopup.isShowing()) {
			mPopup.dismiss();
		}
	}

	private void showSelectedView() {
		removeAllViews();
		mSelectedView = null;
		if (mSelectedPosition >= 0 && mSelectedPosition < getCount()) {
			// A count above zero implies mAdapter is non-null; no convertView is passed, so each
			// call builds a fresh view.
			mSelectedView = mAdapter.getView(mSelectedPosition, null, this);
			addView(mSelectedView);
		}
	}

	private void showPopup() {
		// A new dialog is built on each click with the current position checked; the chosen row
		// goes through setSelection, so its checks and notification apply.
		mPopup = new AlertDialog.Builder(getContext())
				.setSingleChoiceItems(new DropDownAdapter(mAdapter), mSelectedPosition, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						setSelection(which);
						dialog.dismiss();
					}
				})
				.create();
		mPopup.show();
	}

	/**
	 * Shows the drop-down views of a SpinnerAdapter in a list.
	 */
	private static class DropDownAdapter extends BaseAdapter {

		private final SpinnerAdapter mSpinnerAdapter;

		DropDownAdapter(SpinnerAdapter adapter) {
			mSpinnerAdapter = adapter;
		}

		@Override
		public int getCount() {
			return mSpinnerAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mSpinnerAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mSpinnerAdapter.getItemId(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The dialog's list calls getView, and this answers with getDropDownView, so rows use
			// the adapter's drop-down layout.
			return mSpinnerAdapter.getDropDownView(position, convertView, parent);
		}
	}
}
