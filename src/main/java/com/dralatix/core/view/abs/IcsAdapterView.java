/*
 * Keeps the selected position of an adapter-backed view and reports its changes to an
 * OnItemSelectedListener. Subclasses supply the adapter and selected view, write
 * mSelectedPosition, then call selectionChanged. A posted runnable later compares the position
 * with the last one reported, so one listener call can cover several changes.
 */
package com.dralatix.core.view.abs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A view showing the items of an adapter, one of which is selected (the base of {@link IcsSpinner}).
 */
public abstract class IcsAdapterView<T extends Adapter> extends FrameLayout {

	public static final int INVALID_POSITION = -1;

	public interface OnItemSelectedListener {
		void onItemSelected(IcsAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(IcsAdapterView<?> parent);
	}

	protected int mSelectedPosition = INVALID_POSITION;

	/**
	 * Last position reported, so an unchanged valid selection is not reported twice.
	 */
	private int mNotifiedPosition = INVALID_POSITION;

	private OnItemSelectedListener mOnItemSelectedListener;

	private final Runnable mSelectionNotifier = new Runnable() {
		@Override
		public void run() {
			notifySelectionIfChanged();
		}
	};

	public IcsAdapterView(Context context) {
		super(context);
	}

	public IcsAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IcsAdapterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public abstract View getSelectedView();

	public abstract void setSelection(int position);

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		mOnItemSelectedListener = listener;
		// Forgetting the last report makes the new listener hear the current selection once, even
		// if it did not change.
		mNotifiedPosition = INVALID_POSITION;
		selectionChanged();
	}

	public final OnItemSelectedListener getOnItemSelectedListener() {
		return mOnItemSelectedListener;
	}

	public int getSelectedItemPosition() {
		return mSelectedPosition;
	}

	public long getSelectedItemId() {
		T adapter = getAdapter();
		// Long.MIN_VALUE stands for no selected row: no adapter, nothing selected, or a position
		// outside the adapter.
		if (adapter == null || mSelectedPosition < 0 || mSelectedPosition >= adapter.getCount()) {
			return Long.MIN_VALUE;
		}
		return adapter.getItemId(mSelectedPosition);
	}

	public Object getSelectedItem() {
		T adapter = getAdapter();
		if (adapter == null || mSelectedPosition < 0 || mSelectedPosition >= adapter.getCount()) {
			return null;
		}
		return adapter.getItem(mSelectedPosition);
	}

	public int getCount() {
		T adapter = getAdapter();
		return adapter == null ? 0 : adapter.getCount();
	}

	/**
	 * Tells the listener about the new selection, after the current event (like AdapterView does).
	 */
	protected void selectionChanged() {
		// Dropping any pending notifier before posting keeps at most one queued, so a burst of
		// changes yields a single call with the latest position.
		removeCallbacks(mSelectionNotifier);
		post(mSelectionNotifier);
	}

	private void notifySelectionIfChanged() {
		// && binds tighter than ||: return when there is no listener, or when this valid position
		// was already reported; an invalid position is reported each time as onNothingSelected.
		if (mOnItemSelectedListener == null || mNotifiedPosition == mSelectedPosition && mSelectedPosition != INVALID_POSITION) {
			return;
		}
		mNotifiedPosition = mSelectedPosition;
		if (mSelectedPosition >= 0 && mSelectedPosition < getCount()) {
			mOnItemSelectedListener.onItemSelected(this, getSelectedView(), mSelectedPosition, getSelectedItemId());
		} else {
			mOnItemSelectedListener.onNothingSelected(this);
		}
	}
}
