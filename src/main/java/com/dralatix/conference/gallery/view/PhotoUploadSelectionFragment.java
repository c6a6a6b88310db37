/*
 * Shows an instruction text and two buttons for picking a photo's source, gallery or camera.
 * onAttach takes the host activity as the PhotoUploadOptionSelectionHandler, and each button tap
 * is forwarded to the matching handler method, so the activity acts on the choice. onCreateView
 * runs setup, styling and binding in that order, because styling and binding both use the views
 * that setupFragment looks up.
 */
package com.dralatix.conference.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.localization.L;
import com.dralatix.utility.TextUtility;

public class PhotoUploadSelectionFragment extends QMFragment {

	private Button mPhotoFromGalleryButton, mPhotoFromCameraButton;
	private TextView mPhotoUploadInstruction;
 
	/**
	 * The host activity, cast in onAttach; both button listeners call it.
	 */
	private PhotoUploadOptionSelectionHandler mListener;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// A host that does not implement the interface makes the cast throw; the exception is
		// caught and its stack trace printed instead of being rethrown from the attach.
		try {
			mListener = (PhotoUploadOptionSelectionHandler) activity;
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
    /**
     * Factory that stores the given context in the inherited mContext field and attaches the
     * arguments bundle.
     */
    public static PhotoUploadSelectionFragment newInstance(Context context, Bundle argumentBundle)
	{
		PhotoUploadSelectionFragment f = new PhotoUploadSelectionFragment();
    	f.mContext = context;
    	f.setArguments(argumentBundle);
    	return f;
	}

	@Override
	protected int getFragmentLayout() {

		return R.layout.photo_upload_fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = super.onCreateView(inflater, container, savedInstanceState);
        setupFragment(view);
        styleViews();
        bindContents();
        
		return view;
	}
	
	@Override
	protected void setupFragment(View view) {
		super.setupFragment(view);
		mPhotoFromGalleryButton = (Button) view.findViewById(R.id.photoUploadGallery);
		mPhotoFromCameraButton = (Button) view.findViewById(R.id.photoUploadCamera);
		mPhotoUploadInstruction = (TextView) view.findViewById(R.id.photoUploadInstruction);
	}
	
	@Override
	protected void styleViews() {
		
		TextUtility.setTextStyle(mPhotoFromGalleryButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mPhotoFromCameraButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
		TextUtility.setTextStyle(mPhotoUploadInstruction, styleSheet.getDefaultTextSize(), styleSheet.getSecondaryColor(), Typeface.NORMAL);
		
	}
	
	@Override
	protected void bindContents() {
		
		super.bindContents();
		
		// Each button's text is set from its localization key, with the bundled string resource
		// passed alongside.
		TextUtility.setLocalizedText(mPhotoFromGalleryButton, L.OPTION_CHOOSE_FROM_GALLERY, getString(R.string.OPTION_CHOOSE_FROM_GALLERY));
		mPhotoFromGalleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mListener.onChoosePhotoFromGallery();
			}
		});

		TextUtility.setLocalizedText(mPhotoFromCameraButton, L.OPTION_CAPTURE_PHOTO, getString(R.string.OPTION_CAPTURE_PHOTO));
		mPhotoFromCameraButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mListener.onChoosePhotoByCamera();
			}
		});
	}

	
	/**
	 * Implemented by the hosting activity to receive which photo source the user chose.
	 */
	public interface PhotoUploadOptionSelectionHandler {
		
		public void onChoosePhotoFromGallery();
		public void onChoosePhotoByCamera();
	
	}

}
