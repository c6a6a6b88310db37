/*
 * Lets the attendee pick a photo source, preview the photo next to a caption field, and send it
 * through the gallery component. The selection fragment calls back into onChoosePhotoFromGallery
 * or onChoosePhotoByCamera, which each start another activity. onActivityResult turns the returned
 * URI into a path and a rotation and passes them to showPhoto, which fills mBitmap and swaps the
 * source choice for the preview. The upload button reads mBitmap, mPhotoRotation and the caption,
 * and onUploadDone then either finishes with RESULT_OK or re-enables the button and shows an
 * error. The camera URI, photo path and rotation are kept across recreation in the saved-instance
 * bundle, so the preview comes back after a rotation.
 */
package com.dralatix.conference.gallery.view.upload;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.view.PhotoUploadSelectionFragment;
import com.dralatix.core.networking.NetworkManagerException;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.qmactivity.QMProgressDialogFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.BitmapDrawableUtility;
import com.dralatix.utility.TextUtility;

/**
 * Uploads a photo to the event's gallery: the attendee takes a photo or chooses one from the device,
 * sees it, adds a caption and sends it. RESULT_OK once the server took it.
 */
public class PhotoUploadActivity extends QMActionBarFragmentActivity
		implements PhotoUploadSelectionFragment.PhotoUploadOptionSelectionHandler {

	/**
	 * Request codes that onActivityResult uses to tell a pick from the device apart from a camera
	 * capture.
	 */
	public static final int REQUEST_CODE_CHOOSE_FROM_GALLERY = 141;
	public static final int REQUEST_CODE_CAPTURE_PHOTO = 142;
	/**
	 * Tag of the selection fragment, so setupActivity can find a fragment restored after
	 * recreation instead of adding a second one.
	 */
	private static final String SELECTION_FRAGMENT_TAG = "PhotoUploadSelectionFragment";
	/**
	 * Key for the camera output URI in the saved state; the photo path and rotation use the shared
	 * QMBundleKeys instead.
	 */
	private static final String STATE_CAMERA_URI = "photoUploadCameraUri";

	private QPGalleryComponent mQPGalleryComponent;

	private View mSelectionContainer;
	private View mPreviewView;
	private ImageView mPreviewImageView;
	private EditText mCaptionEditText;
	private TextView mDisclaimerTextView;
	private Button mUploadButton;
	private QMProgressDialogFragment mProgressDialog;

	/**
	 * URI the camera was asked to write to. It is kept, and saved across recreation, because the
	 * capture result may come back without a URI of its own.
	 */
	private Uri mCameraUri;
	/**
	 * Path (a URI string) and rotation of the photo last shown in the preview; both are set only
	 * after a bitmap was read, and the rotation is sent with the upload.
	 */
	private String mPhotoPath;
	private int mPhotoRotation;
	private Bitmap mBitmap;
	/**
	 * True from the upload request until its callback, so a second tap cannot start a parallel
	 * upload.
	 */
	private boolean mIsUploading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_upload);

		// Uses the component the activity was opened for when it is the gallery, and otherwise
		// looks the gallery up by name among the event's components. It stays null when neither is
		// found, and every action then returns early.
		if (qpComponent instanceof QPGalleryComponent) {
			mQPGalleryComponent = (QPGalleryComponent) qpComponent;
		} else if (qpQuickEvent != null) {
			mQPGalleryComponent = (QPGalleryComponent) qpQuickEvent.getQPComponentsByName().get(QPGalleryComponent.getComponentName());
		}

		// Restores what onSaveInstanceState wrote before bindContents runs, so showPhoto can
		// redraw the preview; a missing or empty camera URI string becomes null.
		if (savedInstanceState != null) {
			String cameraUri = savedInstanceState.getString(STATE_CAMERA_URI);
			mCameraUri = TextUtils.isEmpty(cameraUri) ? null : Uri.parse(cameraUri);
			mPhotoPath = savedInstanceState.getString(QMBundleKeys.PHOTO_IMAGE_PATH);
			mPhotoRotation = savedInstanceState.getInt(QMBundleKeys.PHOTO_ROTATION, 0);
		}

		// setupActivity must find the views before styleViews and bindContents use them.
		setupActivity();
		styleViews();
		bindContents();
	}

	@Override
	protected void setupActivity() {
		super.setupActivity();
		mSelectionContainer = findViewById(R.id.photoUploadSelectionContainer);
		mPreviewView = findViewById(R.id.photoUploadPreviewView);
		mPreviewImageView = (ImageView) findViewById(R.id.photoUploadPreviewImageView);
		mCaptionEditText = (EditText) findViewById(R.id.photoUploadCaptionEditText);
		mDisclaimerTextView = (TextView) findViewById(R.id.photoUploadDisclaimer);
		mUploadButton = (Button) findViewById(R.id.photoUploadButton);

		// After recreation the fragment manager already holds the selection fragment, so one is
		// added only when no fragment carries the tag.
		Fragment selection = getSupportFragmentManager().findFragmentByTag(SELECTION_FRAGMENT_TAG);
		if (selection == null) {
			// The fragment gets a copy of the intent extras as its arguments, or an empty bundle
			// when the intent has no extras.
			Bundle arguments = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
			selection = PhotoUploadSelectionFragment.newInstance(this, arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.photoUploadSelectionContainer, selection, SELECTION_FRAGMENT_TAG)
					.commit();
		}

		mUploadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				uploadPhoto();
			}
		});
	}

	@Override
	protected void styleViews() {
		TextUtility.setTextStyle(mUploadButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mDisclaimerTextView, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		TextUtility.setTextColor(mCaptionEditText, styleSheet.getPrimaryColor());
	}

	@Override
	protected void bindContents() {
		mCaptionEditText.setHint(L.getString(L.LABEL_PHOTO_DESCRIPTION, "Add a caption"));
		TextUtility.setText(mDisclaimerTextView, L.getString(L.LABEL_UPLOAD_PHOTO_DISCLAIMER,
				"Your photo will be shared with the attendees of the event."));
		TextUtility.setText(mUploadButton, L.getString(L.BUTTON_PHOTO_UPLOAD, getString(R.string.LABEL_PHOTO_UPLOAD)));
		// With no photo yet (empty path) this shows the source choice; after recreation with a
		// saved path it rebuilds the preview.
		showPhoto(mPhotoPath, mPhotoRotation);
	}

	@Override
	public void onChoosePhotoFromGallery() {
		if (mQPGalleryComponent == null) {
			return;
		}
		Intent intent = mQPGalleryComponent.getChoosePhotoFromDeviceIntent(this);
		// startActivityForResult throws when no app can handle the intent. That case is logged and
		// shown as a generic error toast, and the screen stays open.
		try {
			startActivityForResult(intent, REQUEST_CODE_CHOOSE_FROM_GALLERY);
		} catch (Exception e) {
			QL.with(this).w("No app to choose a photo with: " + e.getMessage());
			ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
		}
	}

	@Override
	public void onChoosePhotoByCamera() {
		if (mQPGalleryComponent == null) {
			return;
		}
		// A new temporary output URI is made for each capture and stored before the intent starts,
		// so onActivityResult can find the file.
		mCameraUri = BitmapDrawableUtility.getTempImageOuputFileUri(this);
		Intent intent = mQPGalleryComponent.getChoosePhotoFromCamera(this, mCameraUri);
		try {
			startActivityForResult(intent, REQUEST_CODE_CAPTURE_PHOTO);
		} catch (Exception e) {
			QL.with(this).w("No camera app: " + e.getMessage());
			ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE)));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the screen as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri photoUri = null;
		if (requestCode == REQUEST_CODE_CHOOSE_FROM_GALLERY) {
			photoUri = data != null ? data.getData() : null;
		} else if (requestCode == REQUEST_CODE_CAPTURE_PHOTO) {
			// A camera result that carries its own URI wins. Otherwise the URI handed to the
			// camera is used: data null with mCameraUri set gives mCameraUri.
			photoUri = (data != null && data.getData() != null) ? data.getData() : mCameraUri;
		}
		if (photoUri == null) {
			return;
		}
		// The rotation derived from the URI goes with the path into showPhoto, which applies it to
		// the preview and keeps it for the upload.
		showPhoto(photoUri.toString(), BitmapDrawableUtility.getRotationForImageUri(this, photoUri));
	}

	/**
	 * Shows the chosen photo with the caption field, in place of the choice of source.
	 */
	private void showPhoto(String photoPath, int rotation) {
		if (TextUtils.isEmpty(photoPath)) {
			mSelectionContainer.setVisibility(View.VISIBLE);
			mPreviewView.setVisibility(View.GONE);
			return;
		}
		Bitmap bitmap = BitmapDrawableUtility.getBitmapFromPath(this, photoPath);
		// When the bitmap cannot be read, the fields and views keep their previous values, so an
		// earlier preview stays on screen.
		if (bitmap == null) {
			ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_PHOTO_SIZE_TOO_BIG, "The photo could not be read."));
			return;
		}
		mPhotoPath = photoPath;
		mPhotoRotation = rotation;
		mBitmap = bitmap;
		mPreviewImageView.setImageBitmap(bitmap);
		// Only the view is turned; the bitmap itself is not rotated, and the rotation is sent next
		// to it as text.
		mPreviewImageView.setRotation(rotation);
		mSelectionContainer.setVisibility(View.GONE);
		mPreviewView.setVisibility(View.VISIBLE);
		setActivityTitle(L.getString(L.LABEL_PHOTO_PREVIEW, getString(R.string.LABEL_PHOTO_UPLOAD)));
	}

	private void uploadPhoto() {
		// Ignores taps while an upload runs, before a photo is shown, or without the gallery
		// component, and also returns when the online check fails.
		if (mIsUploading || mBitmap == null || mQPGalleryComponent == null) {
			return;
		}
		if (!ActivityUtility.isOnlineForAction(this)) {
			return;
		}
		mIsUploading = true;
		// Disabled here and re-enabled only on failure, because success finishes the activity.
		mUploadButton.setEnabled(false);
		mProgressDialog = QMProgressDialogFragment.newInstance(L.getString(L.LABEL_UPLOADING, "Uploading..."));
		mProgressDialog.show(getSupportFragmentManager(), QMProgressDialogFragment.TAG);

		String caption = mCaptionEditText.getText().toString().trim();
		mQPGalleryComponent.uploadPhoto(this, mBitmap, caption, String.valueOf(mPhotoRotation),
				new QMCallback<Boolean>() {
					@Override
					public void done(Boolean uploaded, Exception e) {
						// Counts as uploaded only when the result is a non-null true and no
						// exception came with it; null or false with no exception counts as a
						// failure.
						onUploadDone(uploaded != null && uploaded && e == null, e);
					}
				}, null);
		reportAnalytics("PhotoUpload:submit");
	}

	private void onUploadDone(boolean uploaded, Exception e) {
		mIsUploading = false;
		if (mProgressDialog != null) {
			// dismissAllowingStateLoss is used because the callback can arrive after the activity
			// saved its state, and a plain dismiss would throw then.
			mProgressDialog.dismissAllowingStateLoss();
			mProgressDialog = null;
		}
		// Once the activity is finishing, no result is set and no toast is shown.
		if (isFinishing()) {
			return;
		}
		if (uploaded) {
			ActivityUtility.showSmartToastMessage(this, L.getString(L.ALERT_PHOTO_UPLOAD_DONE_MESSAGE, "Your photo was uploaded."));
			setResult(RESULT_OK);
			finish();
			return;
		}
		mUploadButton.setEnabled(true);
		String message;
		// A NetworkManagerException that is not a server error gives the connection-error text. A
		// server error with no cause shows the exception's own message. Any other exception, or
		// none at all, gives the generic error text.
		if (e instanceof NetworkManagerException && !((NetworkManagerException) e).isServerError()) {
			message = L.getString(L.ALERT_CONNECTION_ERROR_MESSAGE, getString(R.string.ALERT_CONNECTION_ERROR_MESSAGE));
		} else if (e instanceof NetworkManagerException && e.getCause() == null) {
			message = e.getMessage();
		} else {
			message = L.getString(L.ALERT_ERROR_MESSAGE, getString(R.string.ALERT_ERROR_MESSAGE));
		}
		ActivityUtility.showSmartToastMessage(this, message);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera URI is saved whenever it is set, because the camera app may still be open
		// when this activity is destroyed. The path and rotation are saved only once a preview
		// exists.
		if (mCameraUri != null) {
			outState.putString(STATE_CAMERA_URI, mCameraUri.toString());
		}
		if (!TextUtils.isEmpty(mPhotoPath)) {
			outState.putString(QMBundleKeys.PHOTO_IMAGE_PATH, mPhotoPath);
			outState.putInt(QMBundleKeys.PHOTO_ROTATION, mPhotoRotation);
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the preview's reference to the bitmap as the activity goes away.
		mPreviewImageView.setImageBitmap(null);
		mBitmap = null;
		super.onDestroy();
	}

	@Override
	public String[] getAnalyticsParams() {
		return new String[] { "" };
	}
}
