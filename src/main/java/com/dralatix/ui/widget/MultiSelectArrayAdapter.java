/*
 * Binds rows of a multi-select list using the same view ids and selection logic as the data-source
 * adapter. Here the label and the check image background use the style sheet's primary colour, and
 * the icon is left untinted.
 */
package com.dralatix.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MultiSelectArrayAdapter extends QMArrayAdapter<DataSourceUIModel> {

    /**
     * Re-found from the given view on each bind, so they only hold the latest row.
     */
    private ImageView mCheckImage;
    private TextView mLabel;
    private ImageView mIcon;

    public MultiSelectArrayAdapter(Context context, QPQuickEvent mEvent, int resource, ArrayList<DataSourceUIModel> list) {
        super(context, mEvent, resource, list);
    }

    @Override
    protected void bindViews(View view, int position) {
        DataSourceUIModel currentItem = (DataSourceUIModel) qList.get(position);

        mLabel = (TextView) view.findViewById(R.id.label);
        mCheckImage = (ImageView) view.findViewById(R.id.checkBoxImage);
        mIcon = (ImageView) view.findViewById(R.id.icon);

        TextUtility.setText(mLabel, currentItem.getTitle());
        // The check image is shown only for selected items and is otherwise GONE, so it takes no
        // space.
        if (currentItem.isSelected()) {
            TextUtility.setViewVisibility(mCheckImage, View.VISIBLE);
        } else {
            TextUtility.setViewVisibility(mCheckImage, View.GONE);
        }
        // An id of zero leaves the icon view's current image in place.
        if (currentItem.getIconResourceId() != 0) {
            mIcon.setImageResource(currentItem.getIconResourceId());
        }
        TextUtility.setTextColor(mLabel, styleSheet.getPrimaryColor());
        // Two units above the style sheet default text size, for example 14 becomes 16.
        TextUtility.setTextSize(mLabel, styleSheet.getDefaultTextSize() + 2);
        mLabel.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // The check image gets a primary-colour background rather than the tint the other adapter
        // applies.
        mCheckImage.setBackgroundColor(styleSheet.getPrimaryColor());
    }
}
