/*
 * A Spinner that shows a fixed text label and, when tapped, opens a modal popup list where each
 * tap toggles one item's selected flag instead of choosing a single value. The built-in spinner
 * adapter holds only the label. The real items come from a QMArrayAdapter set through
 * setMultiSpinnerUIModelArrayAdapter, and its list is toggled in place. performClick records a
 * bitmask of selected items, so hasSelectionChanged can later tell whether the popup changed
 * anything.
 */
package com.dralatix.ui.widget;

import android.content.Context;
import android.support.v7.internal.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.utility.ActivityUtility;

import java.util.ArrayList;

public class MultiSpinner extends Spinner implements AdapterView.OnItemClickListener {

    /**
     * Called after every toggle in the popup.
     */
    public static interface MultiSelectListener {
        public void onSelect();
    }

    private MultiSelectListener mMultiSelectListener;

    private ListPopupWindow mListPopupWindow;
    /**
     * Holds only the single label string shown in the closed spinner.
     */
    private ArrayAdapter<String> mProxyAdapter;
    private QMArrayAdapter<? extends MultiSpinnerUIModel> mlistAdapter;
    private ArrayList<? extends MultiSpinnerUIModel> mModel;
    private View mDimView;
    /**
     * Selection bitmask taken when the popup opens, compared by hasSelectionChanged.
     */
    private int mSignature;

    public MultiSpinner(Context context) {
        super(context);
        mProxyAdapter = new ArrayAdapter<String>(context, R.layout.multi_select_title);
        // Calls super directly because this class's own setAdapter override throws.
        super.setAdapter(mProxyAdapter);
        constructDropdown(context);
    }

    public MultiSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mProxyAdapter = new ArrayAdapter<String>(context, R.layout.multi_select_title);
        super.setAdapter(mProxyAdapter);
        constructDropdown(context);
    }

    /**
     * Must be called before the popup is used. Until then mModel is null, performClick records a
     * signature of 0, and onItemClick throws.
     */
    public void setMultiSpinnerUIModelArrayAdapter(QMArrayAdapter<? extends MultiSpinnerUIModel> arrayAdapter) {
        mlistAdapter = arrayAdapter;
        mModel = (ArrayList<? extends MultiSpinnerUIModel>) mlistAdapter.getList();
        mListPopupWindow.setAdapter(mlistAdapter);
    }

    /**
     * The popup is anchored to this spinner but sized on its own: 240dp wide, shifted 20dp left,
     * and modal. Item taps come back to onItemClick.
     */
    private void constructDropdown(Context context){
        mListPopupWindow = new ListPopupWindow(getContext());
        mListPopupWindow.setAnchorView(this);
        mListPopupWindow.setBackgroundDrawable(getResources()
                .getDrawable(android.support.v7.appcompat.R.drawable.abc_menu_dropdown_panel_holo_light));
        mListPopupWindow.setContentWidth(ActivityUtility.convertDipToPxInt(context, 240));
        mListPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mListPopupWindow.setHorizontalOffset(ActivityUtility.convertDipToPxInt(context, -20));
        mListPopupWindow.setModal(true);
        mListPopupWindow.setOnItemClickListener(this);
    }

    /**
     * Replaces the single proxy entry and selects it, so the closed spinner shows the new text.
     */
    public void setSpinnerLabel(String label) {
        mProxyAdapter.clear();
        mProxyAdapter.add(label);
        setSelection(0);
    }

    public void setDismissListener(PopupWindow.OnDismissListener dismissListener) {
        mListPopupWindow.setOnDismissListener(dismissListener);
    }

    public void setMultiSelectListener(MultiSelectListener listener){
        this.mMultiSelectListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int which, long l) {
        // which indexes the model list directly, so the popup adapter must present the same list
        // in the same order. An out-of-range index throws instead of being ignored.
        if (null != mModel && which < mModel.size()) {
            MultiSpinnerUIModel currentItem = mModel.get(which);
            boolean currentSelected = currentItem.isSelected();
            //toggle the selection
            currentItem.setSelected(!currentSelected);
            if (null != mlistAdapter) {
                mlistAdapter.notifyDataSetChanged();
            }
            if (mMultiSelectListener != null) {
                mMultiSelectListener.onSelect();
            }
        } else {
            throw new IllegalArgumentException("Argument 'which' is out of bounds.");
        }
    }

    /**
     * Replaces the spinner's own dropdown, and returning true reports the click as handled.
     */
    @Override
    public boolean performClick() {
        //Store the current selection state
        mSignature = computeSignature(mModel);
        //Show the popup menu
        mListPopupWindow.show();
        return true;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        throw new RuntimeException("setAdapter is not supported by MultiSelectSpinner.");
    }

    public void setDimView(View dimView) {
        mDimView = dimView;
    }

    /**
     * Bit i is set when item i is selected. For example, items 0 and 2 selected give 1 + 4 = 5,
     * and an empty or null list gives 0.
     */
    private int computeSignature(ArrayList<? extends MultiSpinnerUIModel> modelItems) {
        int signature = 0;
        if (modelItems != null) {
            for (int i = 0; i < modelItems.size(); i++) {
                signature += modelItems.get(i).isSelected() ? 1 << i : 0;
            }
        }
        return signature;
    }

    /**
     * True when any flag differs from when the popup last opened; toggling the same item twice
     * reports no change.
     */
    public boolean hasSelectionChanged() {
        return mSignature != computeSignature(mModel);
    }

    /**
     * Shows or hides the view passed to setDimView, and does nothing if none was set.
     */
    public void dimBackground(boolean shouldDim) {
        if (null != mDimView) {
            if (shouldDim) {
                mDimView.setVisibility(View.VISIBLE);
            } else {
                mDimView.setVisibility(View.GONE);
            }
        }
    }
}
