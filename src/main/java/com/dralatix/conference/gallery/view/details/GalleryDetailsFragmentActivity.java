/*
 * Shows the photos of one gallery, or of every listed photo when the intent has no "ID" extra, as
 * pages in a ViewPager titled "position / total". onCreate runs setupActivity, which picks the
 * gallery and styles the empty-state view. It then runs bindContents, which loads the photo cursor
 * into mPhotos and builds the adapter. Last it jumps to the photo named by the PHOTO_RECORD_ID
 * extra. The gallery menu item opens the thumbnail grid with request code 131, and the chosen
 * photo's "ID" comes back through onActivityResult into moveToPhoto. onDestroy releases the
 * gallery and the cursor.
 */
package com.dralatix.conference.gallery.view.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.adapter.PhotoFragmentAdapter;
import com.dralatix.conference.gallery.dao.GalleryDAO;
import com.dralatix.conference.gallery.model.QPGallery;
import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.TextUtility;

import java.util.ArrayList;

public class GalleryDetailsFragmentActivity extends GalleryDetailsParentFragmentActivity {

	private static String TAG = GalleryDetailsFragmentActivity.class.getName() ;
	/**
	 * Static, so every instance of this class shares it; bindContents sets it to the photo count
	 * and setActivityTitle reads it as the title's total.
	 */
	private static int NUM_ITEMS = 0;

	private Cursor mCursor;
	private QPGallery mGallery;
	private PhotoFragmentAdapter mAdapter;
	private ViewPager mPager;
	/**
	 * Set when the intent carries no "ID" extra; bindContents then asks the DAO for its listing
	 * without a gallery id.
	 */
	private boolean mShowAll = false;
	/**
	 * Built from mCursor in bindContents; index i is pager page i, and moveToPhoto, the page
	 * listener, menu visibility and analytics all read it.
	 */
	protected ArrayList<QPPhoto> mPhotos;
	protected View mEmptyDetailsView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_pager_fragment);      
		// Being offline only raises a toast; the screen is still built from the DAO.
		if (!ActivityUtility.isOnline(this)) {
			ActivityUtility.showMissingInternetToast(this);
		}

		// Order matters: setupActivity sets mPager, mEmptyDetailsView and mGallery or mShowAll,
		// which bindContents reads.
		setupActivity();
		styleViews();
		bindContents();

		Bundle ex = getIntent().getExtras();
		if(ex != null && ex.containsKey(QMBundleKeys.PHOTO_RECORD_ID))
		{
			// We have an id;
			long photo_id = ex.getLong(QMBundleKeys.PHOTO_RECORD_ID);
			// Runs after bindContents because it searches mPhotos.
			moveToPhoto(photo_id);
		}
	}

	@Override
	public void setupActivity() {
		super.setupActivity();

		// mGalleryDAO stays null when no gallery component is registered under that name.
		QPGalleryComponent qp = (QPGalleryComponent) qpQuickEvent.getQPComponentsByName().get(QPGalleryComponent.getComponentName());
		GalleryDAO mGalleryDAO = null;
		if(qp != null) {
			mGalleryDAO = qp.getGalleryDAO();
		}
		Bundle ex = getIntent().getExtras();		
		if(ex != null && ex.containsKey("ID"))
		{
			long gallery_id = ex.getLong("ID");
			mGallery = mGalleryDAO.init(gallery_id);
		}
		else
		{
			mShowAll = true;
		}

		mPager = (ViewPager) findViewById(R.id.pager);
		mEmptyDetailsView = findViewById(R.id.emptyDetailsView);
		if(mEmptyDetailsView != null) {
			mEmptyDetailsView.setBackgroundColor(styleSheet.getBackgroundColor());

			ImageView backgroundIcon = (ImageView) mEmptyDetailsView.findViewById(R.id.background_icon_imageView);
			TextView titleText = (TextView) mEmptyDetailsView.findViewById(R.id.title_textView);
			TextView subtitleText = (TextView) mEmptyDetailsView.findViewById(R.id.subtitle_textView);

			backgroundIcon.setImageResource(R.drawable.bg_gallery_no_photos);

			TextUtility.setTextStylePrimary(titleText, styleSheet);
			TextUtility.setTextStylePrimary(subtitleText, styleSheet);

			// The title is left blank; the subtitle text comes from L, with the string resource
			// passed as its second argument.
			TextUtility.setText(titleText, "");
			TextUtility.setText(subtitleText, L.getString(L.LABEL_EMPTY_GALLERY_MESSAGE, getString(R.string.LABEL_EMPTY_GALLERY_MESSAGE)));
		}


	}

	@Override
	public void onDestroy() {
		// Both are released before super.onDestroy.
		if(mGallery != null) mGallery.invalidate();
		if(mCursor != null) {
			mCursor.close();
		}
		super.onDestroy();
	}

	@Override
	protected void bindContents() {
		if(mShowAll)
			mCursor = qpGalleryComponent.getPhotoDAO().getListingData();
		else
			mCursor = qpGalleryComponent.getPhotoDAO().getListingData(mGallery.getGalleryId());

		// The list fixes the page count, for example 12 rows give NUM_ITEMS 12 and 12 pages.
		mPhotos = qpGalleryComponent.getPhotoDAO().convertToList(mCursor); 
		if(mPhotos.size() > 0) {
			NUM_ITEMS = mPhotos.size();
		} else {
			NUM_ITEMS = 0;
		}

		mAdapter = new PhotoFragmentAdapter(getSupportFragmentManager(), NUM_ITEMS, mPhotos);
		mPager.setAdapter(mAdapter);
		// onPageSelected reports analytics for the photo on the selected page; onPageScrolled
		// turns the zero-based position into the title, so position 2 of 12 shows "3 / 12".
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){			

			public void onPageSelected(int position) {
				GalleryDetailsFragmentActivity.this.reportAnalyticsWithName(QPGalleryComponent.getComponentName(), "details:secondary", mPhotos.get(position).getGalleryId(), mPhotos.get(position).getObjectId());
			}

			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				setActivityTitle((position + 1) + "");
			}

			public void onPageScrollStateChanged(int state) {
			}

		});
		// With no photos the pager is hidden and the empty-state view shown instead.
		if(mPhotos.size() == 0) {
			mPager.setVisibility(View.GONE);
			mEmptyDetailsView.setVisibility(View.VISIBLE);

			setActivityTitle("Gallery");
		} else {
			mPager.setVisibility(View.VISIBLE);
			mEmptyDetailsView.setVisibility(View.GONE);

			setActivityTitle("1");
		}
	}

	@Override
	public void setActivityTitle(String _title) {
		// With NUM_ITEMS 0 the argument is ignored and "Gallery" is shown; otherwise "3" becomes
		// "3 / 12".
		if (NUM_ITEMS == 0) {
			super.setTitle("Gallery");
		} else {
			super.setTitle(_title + " / " + NUM_ITEMS);
		}
	}

	@Override
	protected void styleViews() {
	}

	protected void showHideHeaderBar() {
		// Toggles the action bar; PhotoFragment calls this when its page is tapped.
		if(getSupportActionBar().isShowing()) {
			getSupportActionBar().hide();
		} else {
			getSupportActionBar().show();			
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode,
				imageReturnedIntent);

		switch (requestCode) {
		// 131 is the request code used by launchThumbnailsScreen; only RESULT_OK carries a photo
		// id in "ID", and a cancelled pick leaves the pager where it was.
		case 131:
			if (resultCode == RESULT_OK) {
				Bundle extras = imageReturnedIntent.getExtras();
				long photo_id = extras.getLong("ID");
				moveToPhoto(photo_id);
			}
			break;
		}
	}

	protected void moveToPhoto(long photo_id)
	{
		// Linear search on the record id; if nothing matches, the pager does not move and nothing
		// is reported.
		for(int i = 0; i < mPhotos.size(); i++)
		{
			QPPhoto photo = mPhotos.get(i);
			if(photo.getId() == photo_id)
			{
				moveToPosition(i);
				reportAnalyticsWithName(QPGalleryComponent.getComponentName(), "details:secondary", photo.getObjectId(), mGallery != null ? mGallery.getObjectId() : "");

				break;
			}
		}
	}

	private void moveToPosition(final int position)
	{
		// Posted to the main thread's queue instead of called directly, so setCurrentItem runs
		// after the current callback, such as onCreate, has returned.
		Runnable r = new Runnable()
		{
			public void run() { mPager.setCurrentItem(position); }
		};
		Handler h = new Handler();
		h.post(r);
	}

	private void launchThumbnailsScreen() {			
		Intent galleryIntent = qpGalleryComponent.getGalleryThumbnailIntent(this);
		Bundle ex = new Bundle();
		// Without a gallery no "ID" is sent, so the thumbnail screen lists photos without a
		// gallery filter.
		if (mGallery != null) {
			ex.putLong("ID", mGallery.getId());
		}
		galleryIntent.putExtras(ex);
		GalleryDetailsFragmentActivity.this.startActivityForResult(galleryIntent, 131);
		if (mGallery != null) {
			GalleryDetailsFragmentActivity.this.reportAnalytics("GalleryDetailsView", mGallery.getGalleryId(), "ALL");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_gallery, menu);


		// Each inflated item's visibility is decided by getMenuItemIsVisible.
		for(int i = 0; i < menu.size(); i++)
		{			
			MenuItem item = menu.getItem(i);
			item.setVisible(getMenuItemIsVisible(item.getItemId()));				
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal = true;
		switch(item.getItemId()) {

		case R.id.gallery:
			launchThumbnailsScreen();
			break;		

		case R.id.photo_upload:
			showUploadOptions();
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
		}
		return retVal;
	}

	@Override
	protected boolean getMenuItemIsVisible(int _id)
	{
		boolean isVisible = true;
		switch(_id) {
		case R.id.gallery:
			// The thumbnails item appears only when at least one photo is loaded.
			isVisible = mPhotos.size() > 0;
			break;						
		default: isVisible = super.getMenuItemIsVisible(_id);
		}
		return isVisible;
	}

	@Override
	public void refresh() {
		//not implemented
	}

	@Override
	public String[] getAnalyticsParams() {
		// Gives {gallery object id or "", first photo's object id or ""}.
		String[] params = null; 
		String id = "";
		if(mPhotos.size() > 0) {
			QPPhoto photo = mPhotos.get(0);
			id = photo.getObjectId();
		}
		params = new String[] {mGallery != null ? mGallery.getObjectId() : "", id};
		return params;
	}



	@Override
	public void onResume() {
		super.onResume();

		// setSystemUiVisibility exists from API level 11.
		if (Build.VERSION.SDK_INT >= 11) {
			mPager.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
		}
	}

}
