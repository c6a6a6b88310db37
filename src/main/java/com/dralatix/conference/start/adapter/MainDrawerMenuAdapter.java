/*
 * Binds each navigation drawer row: the title and icon come from the item's component when it has
 * one, otherwise from the item's own title and icon resource id. Every row gets its notification
 * text and the stylesheet's navigation text style. The row whose index equals the stored selected
 * position gets a solid highlight color derived from the navigation background, and every other
 * row gets the transparent selector. setSelectedPosition only stores the index, so the highlight
 * moves only when rows are bound again through bindViews.
 */
package com.dralatix.conference.start.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class MainDrawerMenuAdapter extends QMArrayAdapter<DrawerItem> {

    /**
     * -1 means no row is highlighted; any negative value does the same, because bindViews requires
     * a value of zero or more before comparing.
     */
    private int mSelectedPosition = -1;

    /**
     * These three view references are reassigned on every bindViews call, so they only point into
     * the row currently being bound.
     */
    private ImageView mRowIconIV;
    private TextView mRowTitleTV;
    private TextView mRowNotificationTV;

    public MainDrawerMenuAdapter(Context context, QPQuickEvent qpQuickEvent, int resource,
                                       ArrayList objects) {
        super(context, qpQuickEvent, resource, objects);
    }

    @Override
    protected void bindViews(View v, int position) {
        mRowIconIV = (ImageView) v.findViewById(R.id.rowIcon);
        mRowTitleTV = (TextView) v.findViewById(R.id.rowTitle);
        mRowNotificationTV = (TextView) v.findViewById(R.id.rowNotificationTV);

        TextUtility.setTextStyle(mRowTitleTV, styleSheet.getDefaultNavigationTextSize(),
                styleSheet.getNavigationTextColor(), styleSheet.getSansSerifLightTypeface());
        TextUtility.setTextStyle(mRowNotificationTV, styleSheet.getDefaultNavigationTextSize(),
                styleSheet.getNavigationTextColor(), styleSheet.getSansSerifLightTypeface());

        Object obj = getItem(position);
        DrawerItem drawerItem = (DrawerItem) obj;
        QPComponent qpComp = drawerItem.getQPComponent();
        // A component takes precedence: its title and resolved icon are used, and the item's own
        // title and icon resource id are then ignored.
        if (qpComp != null) {
            TextUtility.setText(mRowTitleTV, qpComp.getTitle());
            Drawable drawable =
                    DrawableUtility.getDrawable(getContext(), qpComp.getIcon(),
                            R.drawable.icon, qpQuickEvent);
            // If no drawable is resolved, setImageDrawable is skipped and the icon view keeps
            // whatever image it already showed.
            if (drawable != null) {
                mRowIconIV.setImageDrawable(drawable);
            }
        } else {
            TextUtility.setText(mRowTitleTV, drawerItem.getTitle());
            mRowIconIV.setImageResource(drawerItem.getIconResId());
        }

        TextUtility.setText(mRowNotificationTV, drawerItem.getNotificationText());

        // Check for last touched position
        if ((mSelectedPosition >= 0) && (position == mSelectedPosition)) {
            // Highlight selected item
            int selectedColor = BitmapDrawableUtility.getPressedColorByPercentage(
                    styleSheet.getNavigationBackgroundColor(), 30);
            // A plain color replaces the row selector, so the selected row keeps this tint instead
            // of the selector's pressed states.
            v.setBackgroundColor(selectedColor);
        } else {
            // Set default list item background
            v.setBackgroundResource(R.drawable.list_transparent_row_selector);
        }
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    /**
     * Takes effect only when rows are bound again by bindViews.
     */
    public void setSelectedPosition(int position) {
        mSelectedPosition = position;
    }

}
