/*
 * onCreate builds the views in code, then setupActivity reads the extras and prepares the square
 * bitmap, styleViews colours the image background, and bindContents sets the labels and listeners.
 * That order matters because styleViews needs the image view and bindContents needs mPhoto. Save
 * writes mPhoto as a JPEG into the cache directory before finishing, and a read or write failure
 * shows an error toast instead. A camera photo given as a file URI is deleted once its square copy
 * is written.
 */
package com.dralatix.conference.settings.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Shows the photo the user picked for the profile, turned upright and cut to a square, and on Save hands the
 * square photo back to My Profile (extra QMBundleKeys.PHOTO_IMAGE_PATH, the uri of the file written) to be
 * uploaded.
 * Extras: QMBundleKeys.PHOTO_IMAGE_PATH (path or uri of the photo), QMBundleKeys.PHOTO_ROTATION (degrees),
 * QMBundleKeys.PHOTO_CAMERA (taken with the camera).
 */
public class MyProfileEditPhotoActivity extends QMActionBarFragmentActivity {

	/**
	 * Longest side of the saved square in pixels; larger crops are scaled down to it, smaller ones
	 * keep their size.
	 */
	private static final int MAX_PHOTO_SIDE = 640;
	/**
	 * JPEG quality on the 0 to 100 scale of Bitmap.compress.
	 */
	private static final int JPEG_QUALITY = 90;

	private ImageView mPhotoImageView;
	private Button mSaveButton;
	private Button mCancelButton;
	private Bitmap mPhoto;
	/**
	 * Only camera photos have their source file deleted on Save.
	 */
	private boolean mIsCameraPhoto;
	private String mImagePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(createContentView());
		setupActivity();
		styleViews();
		bindContents();
	}

	private LinearLayout createContentView() {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);

		mPhotoImageView = new ImageView(this);
		mPhotoImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		mPhotoImageView.setAdjustViewBounds(true);
		// Height 0 with weight 1 gives the photo all the height the buttons leave.
		layout.addView(mPhotoImageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		mCancelButton = new Button(this);
		buttons.addView(mCancelButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mSaveButton = new Button(this);
		buttons.addView(mSaveButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		layout.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		setTitle(L.getString(L.LABEL_EDIT_PHOTO, getString(R.string.LABEL_EDIT_PHOTO)));
		Bundle extras = getIntent().getExtras();
		// Without extras the path stays null and no rotation is applied.
		int rotation = 0;
		if (extras != null) {
			mImagePath = extras.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
			rotation = extras.getInt(QMBundleKeys.PHOTO_ROTATION, 0);
			mIsCameraPhoto = extras.getBoolean(QMBundleKeys.PHOTO_CAMERA, false);
		}
		// mPhoto stays null when the image cannot be read or has no pixels, and bindContents then
		// disables Save.
		mPhoto = getSquarePhoto(BitmapDrawableUtility.getBitmapFromPath(this, mImagePath), rotation);
	}

	@Override
	protected void styleViews() {
		if (styleSheet != null) {
			mPhotoImageView.setBackgroundColor(styleSheet.getBackgroundColor());
		}
	}

	@Override
	protected void bindContents() {
		mCancelButton.setText(L.getString(L.BUTTON_CANCEL, getString(R.string.BUTTON_CANCEL)));
		mSaveButton.setText(L.getString(L.BUTTON_SAVE, getString(R.string.BUTTON_SAVE)));
		if (mPhoto == null) {
			QL.with(this).w("Could not read the photo at " + mImagePath);
			ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
			// Cancel stays enabled so the user can still leave the screen.
			mSaveButton.setEnabled(false);
		} else {
			mPhotoImageView.setImageBitmap(mPhoto);
		}
		mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				setResult(Activity.RESULT_CANCELED);
				finish();
			}
		});
		mSaveButton.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(android.view.View v) {
				savePhoto();
			}
		});
	}

	@Override
	public void refresh() {
	}

	/**
	 * Writes the square photo to a file and returns its uri to My Profile.
	 */
	private void savePhoto() {
		File file = writePhoto(mPhoto);
		if (file == null) {
			ActivityUtility.showShortToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
			return;
		}
		// Only a file: URI is deleted; other schemes, such as content:, are left alone.
		if (mIsCameraPhoto && mImagePath != null) {
			// the camera's full size photo is no longer needed
			Uri uri = Uri.parse(mImagePath);
			if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
				new File(uri.getPath()).delete();
			}
		}
		Intent data = new Intent();
		data.putExtra(QMBundleKeys.PHOTO_IMAGE_PATH, Uri.fromFile(file).toString());
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private File writePhoto(Bitmap photo) {
		if (photo == null) {
			return null;
		}
		// The current time in the name puts each saved photo in a new file.
		File file = new File(getCacheDir(), "my_profile_photo_" + System.currentTimeMillis() + ".jpg");
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// compress returns false when the bitmap could not be written, and null then makes
			// savePhoto show the error toast.
			if (!photo.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
				return null;
			}
			return file;
		} catch (IOException e) {
			QL.with(this).e("Could not write the photo to " + file.getAbsolutePath(), e);
			return null;
		} finally {
			// The stream is closed on every path, including the early returns; an error while
			// closing is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}

	/**
	 * The photo turned by rotation degrees, cut to its centre square and scaled down to MAX_PHOTO_SIDE.
	 */
	private static Bitmap getSquarePhoto(Bitmap bitmap, int rotation) {
		if (bitmap == null) {
			return null;
		}
		// Worked example: 3000 x 2000 gives side 2000, x 500, y 0 and scale 640 / 2000 = 0.32, so
		// the result is 640 x 640; a 500 x 400 photo gives a 400 x 400 crop that is not scaled.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
		if (side <= 0) {
			return null;
		}
		int x = (bitmap.getWidth() - side) / 2;
		int y = (bitmap.getHeight() - side) / 2;
		Matrix matrix = new Matrix();
		// Rotations of 0, 360 or -360 degrees add no rotation; on a square, 90 or 270 degrees keep
		// the result square.
		if (rotation % 360 != 0) {
			matrix.postRotate(rotation);
		}
		if (side > MAX_PHOTO_SIDE) {
			float scale = (float) MAX_PHOTO_SIDE / side;
			matrix.postScale(scale, scale);
		}
		// The matrix is applied to the cropped square, and true turns on filtering for smoother
		// scaling.
		return Bitmap.createBitmap(bitmap, x, y, side, side, matrix, true);
	}
}
