/*
 * Binds one gallery per cursor row into a list item. bindContents turns the current cursor row
 * into a QPGallery through the DAO, fills the title and description texts and loads the small
 * preview image. styleContents then colors those same texts from the stylesheet. The two methods
 * share the view fields, so styleContents acts on whichever row bindContents handled last.
 */
package com.dralatix.conference.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.adapter.QMCursorAdapter;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

/**
 * Adapter for binding Gallery rows
 */
public class GalleryRowCursorAdapter extends QMCursorAdapter {

    /**
     * Set by bindContents for the row being bound and read afterwards by styleContents, so these
     * hold only the most recently bound row's views.
     */
    private ImageView galleryPreviewImageView;

    private TextView titleTextView;
    private TextView descriptionTextView;

    private GalleryDAO mGalleryDAO;


    public GalleryRowCursorAdapter(Context context, GalleryDAO galleryDAO, QPStyleSheet styleSheet,  Cursor c, int layout, boolean allowListItemClick){
        super(context, styleSheet, c, layout, true, allowListItemClick);
        mGalleryDAO = galleryDAO;
    }

    @Override
    protected void bindContents(View view, Context context, Cursor cursor){
        QPGallery gallery = mGalleryDAO.init(cursor);
        // The gallery id becomes the row view's tag, so code that receives the view can tell which
        // gallery it shows.
        view.setTag(gallery.getGalleryId());

        titleTextView = (TextView) view.findViewById(R.id.listSubtitleRowTitle);
        descriptionTextView = (TextView) view.findViewById(R.id.listSubtitleRowSubtitle);
        galleryPreviewImageView = (ImageView) view.findViewById(R.id.galleryPreviewImageView);

        TextUtility.setText(titleTextView, gallery.getTitle());
        TextUtility.setText(descriptionTextView, gallery.getDescription());

        String imageUrl = gallery.getSmallImageUrl();
        QPic.with(getContext()).load(imageUrl)
                .placeholder(R.drawable.image_photo_placeholder)
                .into(galleryPreviewImageView);
    }

    @Override
    protected void styleContents() {
        // Reads the text views looked up in bindContents, so it must run after bindContents for
        // the same row.
        TextUtility.setTextColor(titleTextView, styleSheet.getPrimaryColor());
        TextUtility.setTextColor(descriptionTextView, styleSheet.getSecondaryColor());
    }
}
