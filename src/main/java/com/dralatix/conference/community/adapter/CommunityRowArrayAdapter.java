/*
 * Binds one QPComponent to each list row, showing its icon when one resolves beside its title in
 * the style sheet's primary colour. The row layout must contain generic_image and generic_text
 * views; CommunityListFragment creates this adapter with its generic_row layout.
 */
package com.dralatix.conference.community.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMArrayAdapter;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class CommunityRowArrayAdapter extends QMArrayAdapter<QPComponent> {

    public CommunityRowArrayAdapter(Context context,
            QPQuickEvent quickEvent, int textViewResourceId,
            ArrayList<?> list) {
        super(context, quickEvent, textViewResourceId, list);
    }

    @Override
    protected void bindViews(View view, int position) {
        // qList holds the list passed to the constructor, so position indexes straight into it,
        // and each entry must be a QPComponent for the cast to succeed.
        final QPComponent item = (QPComponent) qList.get(position);
        final ImageView iv = (ImageView) view.findViewById(R.id.generic_image);
        TextView tv = (TextView) view.findViewById(R.id.generic_text);
        Drawable d = DrawableUtility.getDrawable(getContext(),
                item.getIcon(), qpQuickEvent);
        try {
            // A null drawable hides the image with GONE, so the row collapses to its title.
            // Because rows are recycled, the VISIBLE branch is needed to undo a GONE left by an
            // earlier item.
            if (d != null) {
                iv.setImageDrawable(d);
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }
            TextUtility.setText(tv, item.getTitle());
            TextUtility.setTextColor(tv, styleSheet.getPrimaryColor());
        } catch (Resources.NotFoundException e) {

        }

    }
}
