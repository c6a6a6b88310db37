package com.dralatix.ui.widget;

/**
 * An item of a {@link MultiSpinner}'s list: the spinner toggles its selected state when it is clicked.
 */
public abstract class MultiSpinnerUIModel {

    private boolean mSelected;

    public MultiSpinnerUIModel(boolean selected) {
        mSelected = selected;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
