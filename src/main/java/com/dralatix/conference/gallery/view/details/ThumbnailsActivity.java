/*
 * Shows a grid of photo thumbnails for one gallery, or for the DAO's unfiltered listing when no
 * "ID" extra is given, and returns the tapped photo to the caller. Tapping a cell finishes with
 * RESULT_OK and the photo's record id under "ID". The back key finishes with RESULT_CANCELED. The
 * cursor is queried again on each onStart and closed when replaced or when the activity is
 * destroyed.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.utility.picasso.QPic;

public class ThumbnailsActivity extends QMActionBarFragmentActivity {


	private GridView mGridView;
	private Cursor mCursor;
	private QPGallery mGallery;
	private QPGalleryComponent mQPGalleryComponent;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mQPGalleryComponent = (QPGalleryComponent) qpComponent;
		setContentView(R.layout.photo_thumbnail);

		setupActivity();

		// The grid is found here, and bindContents uses it from onStart, which follows onCreate.
		mGridView = (GridView) findViewById(R.id.myGrid);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Querying again on each start picks up photos added while the screen was stopped.
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();

		Bundle ex = getIntent().getExtras();		
		// With no "ID" extra mGallery stays null, and bindContents lists photos without a gallery
		// filter.
		if(ex != null && ex.containsKey("ID"))
		{
			long gallery_id = ex.getLong("ID");
			mGallery = mQPGalleryComponent.getGalleryDAO().init(gallery_id);
		}
	}


	@Override
	protected void bindContents() {		

		// The old cursor is kept until the new adapter is set, so the grid never points at a
		// closed cursor.
		Cursor oldCursor = mCursor;
		if(mGallery == null)
			mCursor = mQPGalleryComponent.getPhotoDAO().getListingData();
		else
			mCursor = mQPGalleryComponent.getPhotoDAO().getListingData(mGallery.getGalleryId());

		mGridView.setAdapter(new ImageAdapter(this, mCursor));
		// The checks avoid closing the cursor now in use or closing one twice.
		if(oldCursor != null && oldCursor != mCursor && !oldCursor.isClosed())
			oldCursor.close();
	}

	@Override
	public void onDestroy() {
		if(mCursor != null && !mCursor.isClosed())
			mCursor.close();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_CANCELED, which the details screen ignores; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent returnIntent = new Intent();			
			setResult(RESULT_CANCELED, returnIntent);
			finish();
			return true;
		}

		return false;
	}

	@Override
	protected void styleViews() {
	}

	/**
	 * newView builds and sizes each cell, and bindView refills a recycled one from the current
	 * cursor row.
	 */
	public class ImageAdapter extends CursorAdapter {
		private Context mContext;		

		public ImageAdapter(Context c, Cursor cursor) {
			super(c, cursor);
			mContext = c;
		}

		public void bindView(View view, Context context, Cursor cursor) {
			ImageView imageView = (ImageView) view.findViewById(R.id.thumbnail);

			QPPhoto photo = mQPGalleryComponent.getPhotoDAO().init(cursor);

			// The tag holds the photo's record id; onClick reads it back.
			view.setTag(photo.getId());

			setImage(imageView,photo);
		}

		public View newView(Context context, Cursor cursor, ViewGroup parent) {			

			QPPhoto photo = mQPGalleryComponent.getPhotoDAO().init(cursor);

			final LayoutInflater inflater = LayoutInflater.from(context);
			// Inflated with no parent, so the layout params are set explicitly below.
			final View thumb  = inflater.inflate(R.layout.gallery_thumbnail, null);

			// smaller thumbnails on medium-density screens
			int orientation = getResources().getDisplayMetrics().densityDpi;
			// Medium-density (160 dpi) screens get 80×80-pixel cells and all others 100×100; the
			// numbers are raw pixels.
			if (orientation == DisplayMetrics.DENSITY_MEDIUM) {
				thumb.setLayoutParams(new GridView.LayoutParams(80, 80));				
			} else {
				thumb.setLayoutParams(new GridView.LayoutParams(100, 100));
			}			
			thumb.setPadding(5, 5, 5, 5);		
			thumb.setClickable(true);
			thumb.setOnClickListener(onClick);
			ImageView imageView = (ImageView) thumb.findViewById(R.id.thumbnail);
			imageView.setAdjustViewBounds(false);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);			
			thumb.setTag(photo.getId()); 
			setImage(imageView,photo);
			return thumb;
		}

		private void setImage(ImageView view, QPPhoto photo) {
			// Uses the first non-empty URL of small, medium, then large.
			String imageUrl = photo.getSmallImageUrl();
			if(TextUtils.isEmpty(imageUrl))
				imageUrl = photo.getMediumImageUrl();
			if(TextUtils.isEmpty(imageUrl))
				imageUrl = photo.getLargeImageUrl();
			QPic.with(mContext).load(imageUrl).placeholder(R.drawable.image_photo_placeholder).into(view);
		}

		private View.OnClickListener onClick =  new View.OnClickListener() {
			public void onClick(View v) {	
				// Converts the boxed long tag back through its string form.
				long photo_id = Long.valueOf(v.getTag().toString());

				Bundle ex = new Bundle();				
				ex.putLong("ID", photo_id);

				Intent returnIntent = new Intent();
				returnIntent.putExtras(ex);
				// GalleryDetailsFragmentActivity reads this "ID" under request code 131 and moves
				// its pager to that photo.
				setResult(RESULT_OK, returnIntent);
				finish();
			}
		};
	}

}
