/*
 * Builds an activity-feed card for one gallery. The constructor asks the photo DAO for the
 * gallery's latest photo modification time, which feeds the card's priority and its date and time
 * labels. It also loads the gallery's recent photos, requesting NUMBER_OF_PHOTOS_PER_ROW of them.
 * bindContents fills the title and a single row of photo slots, padding it with blank slots, and
 * keeps the card view in mView. Taps on the title, the card or a photo open the gallery
 * component's detail screen; these handlers read mView, so bindContents must have run first.
 */
package com.dralatix.conference.gallery.dataSource;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.activityfeed.dao.DataSourceFeedItemLink;
import com.dralatix.conference.activityfeed.view.FeedItem;
import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.dao.PhotoDAO;
import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.ui.widget.SquareImageView;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

import java.util.List;

public class GalleryFeedItem extends FeedItem {

    /**
     * Serves both as the limit passed to the recent-photo query and as the number of slots each
     * card row is padded to.
     */
    public static int NUMBER_OF_PHOTOS_PER_ROW = 3;
    protected LinearLayout mPhotosLayout;
    protected TextView mTitleTextView;
    protected QPGallery mGallery;
    protected PhotoDAO mPhotoDAO;
    protected List<QPPhoto> mPhotos;
    /**
     * Captured at the end of bindContents so the click handlers have a Context to build intents
     * and start activities from.
     */
    protected View mView;
    /**
     * Holds a date and a time separated by a space; the date and time getters split it at that
     * space.
     */
    private String mModifiedTimeOfMostRecentPhoto;

    public GalleryFeedItem(QPQuickEvent qpSnapEvent, PhotoDAO photoDAO, QPGallery gallery, boolean isTransparencyOn) {
        super(qpSnapEvent, isTransparencyOn);
        mGallery = gallery;
        mPhotoDAO = photoDAO;
        mModifiedTimeOfMostRecentPhoto = mPhotoDAO.modifiedTimeOfGalleryBasedOnMostRecentPhoto(mGallery.getGalleryId());
        setPriority(calculatePriorityBasedOnDisplayTime());
        Cursor cursor = mPhotoDAO.getRecentPhotos(mGallery.getGalleryId(), NUMBER_OF_PHOTOS_PER_ROW);
        mPhotos = mPhotoDAO.convertToList(cursor);
    }


    /**
     * Return the number of new photos in the gallery
     * This is the number of recent photos loaded for the row
     * @return The number
     */
    public int getNumberOfNewPhotos() {
        // Counts only the photos loaded in the constructor, not every photo in the gallery.
        return mPhotos.size();
    }

    @Override
    protected void showCurrentView(View view) {
        LinearLayout galleryLayout = (LinearLayout) view.findViewById(R.id.cardItemGallery);
        TextUtility.setViewVisibility(galleryLayout, View.VISIBLE);
    }

    @Override
    protected String getTimeDisplayValue() {
        // Example: for a value "D T" the split gives ["D", "T"] and this returns "T"; a value with
        // no space splits into one element, so the time comes back empty.
        String[] splitDate = mModifiedTimeOfMostRecentPhoto.split(" ");
        String toReturn = "";
        if (splitDate.length > 1) {
            toReturn = splitDate[1];
        }
        return toReturn;
    }

    @Override
    protected String getDateDisplayValue() {
        // Returns the part before the first space; a value with no space is returned whole as the
        // date.
        String[] splitDate = mModifiedTimeOfMostRecentPhoto.split(" ");
        String toReturn = "";
        if (splitDate.length > 0) {
            toReturn = splitDate[0];
        }
        return toReturn;
    }

    @Override
    protected void bindContents(View view) {
        mTitleTextView = (TextView) view.findViewById(R.id.galleryTitle);
        mPhotosLayout = (LinearLayout) view.findViewById(R.id.photos);

        TextUtility.setText(mTitleTextView, mGallery.getTitle());

        mTitleTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTitle();
            }
        });


        // remove all photos

        mPhotosLayout.removeAllViews();

        // add a photo view for each photo we have
        for(final QPPhoto photo: mPhotos) {
            // Clearing the layout first keeps a repeated bind of the same view from adding a
            // second set of photos.
            mPhotosLayout.addView(getPhotoView(view, photo));
        }

        // add blank photos for number of photos to fill up the row
        int numEmptyPhotos = (NUMBER_OF_PHOTOS_PER_ROW - mPhotos.size());
        // Example: with one photo loaded, 3 - 1 = 2 blank slots are added so the row shows three
        // slots; if the query returned more than three photos the count is negative and no blanks
        // are added.
        if (numEmptyPhotos > 0) {
            for(int i=0; i<numEmptyPhotos; i++) {
                mPhotosLayout.addView(getEmptyPhotoView(view));
            }
        }

        mView = view;
    }

    private ImageView getPhotoView(View view, final QPPhoto photo) {
        // Starts from a blank slot so real and blank photos share the same size and margins, then
        // loads the medium image and crops it to fill the slot.
        ImageView photoView = getEmptyPhotoView(view);
        QPic.with(view.getContext()).load(photo.getMediumImageUrl())
                .placeholder(R.drawable.image_photo_placeholder)
                .into(photoView);
        photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickPhoto(photo.getId());
            }
        });
        return photoView;
    }

    private ImageView getEmptyPhotoView(View view) {
        ImageView photoView = new SquareImageView(view.getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // With weight 1 on every slot, the slots split the row width equally; the 12 dp right
        // margin, converted to pixels for the screen density, spaces them apart.
        params.setMargins(0, 0, ActivityUtility.convertDipToPxInt(view.getContext(), 12), 0);
        params.weight = 1;
        photoView.setLayoutParams(params);
        return photoView;
    }

    @Override
    protected void styleContents() {

        // Uses mTitleTextView, which bindContents sets, so styling has to follow binding.
        TextUtility.setTextColor(mTitleTextView, styleSheet.getActivityFeedPrimaryColor(mIsTransparencyOn));
        TextUtility.setTextSize(mTitleTextView, styleSheet.getCardTitleTextSize());
        mTitleTextView.setTypeface(styleSheet.getSansSerifLightTypeface());
    }

    @Override
    public DataSourceFeedItemLink.ComponentType getComponentType() {
        return DataSourceFeedItemLink.ComponentType.Gallery;
    }

    @Override
    public void onItemClick(Context context) {
        onClickTitle();
    }

    private void onClickTitle() {
        QPComponent qpComponent = (QPComponent) mQPQuickEvent.getQPComponentsByName().get(QPGalleryComponent.getComponentName());
        // The detail intent carries the gallery's record id from getId under "ID", while the DAO
        // queries in the constructor use getGalleryId.
        Intent intent = qpComponent.getDetailIntent(mView.getContext(), null);
        Bundle b = new Bundle();
        b.putLong("ID", mGallery.getId());
        intent.putExtras(b);
        mView.getContext().startActivity(intent);
    }

    private void onClickPhoto(long photoRecordId) {
        QPComponent qpComponent = (QPComponent) mQPQuickEvent.getQPComponentsByName().get(QPGalleryComponent.getComponentName());
        Intent intent = qpComponent.getDetailIntent(mView.getContext(), null);
        Bundle b = new Bundle();
        b.putLong("ID", mGallery.getId());
        // Same as the title tap, plus the tapped photo's record id under PHOTO_RECORD_ID.
        b.putLong(QMBundleKeys.PHOTO_RECORD_ID, photoRecordId);
        intent.putExtras(b);
        mView.getContext().startActivity(intent);
    }

    @Override
    public void cleanupFeedItem() {
        // Invalidates the gallery and each loaded photo; the null checks skip whichever was never
        // set.
        if (mGallery != null) {
            mGallery.invalidate();
        }
        if (mPhotos != null) {
            for(QPPhoto photo: mPhotos) {
                photo.invalidate();
            }
        }
    }

}
