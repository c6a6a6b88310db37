/*
 * Renders one pager page: the photo whose id is passed through newInstance, with its caption,
 * loaded through the gallery component's photo DAO. onCreateView runs setupFragment, styleViews
 * and bindContents in that order. bindContents prefers the large image URL and falls back to the
 * medium one. A tap on the page asks the host GalleryDetailsFragmentActivity to show or hide its
 * action bar.
 */
package com.dralatix.conference.gallery.view.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralatix.conference.gallery.QPGalleryComponent;
import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.utility.TextUtility;
import com.dralatix.utility.picasso.QPic;

public class PhotoFragment extends QMFragment{

	private QPGalleryComponent mQPGalleryComponent;
	private String mPhotoId;
	/**
	 * Argument key under which newInstance stores the photo id for onCreate.
	 */
	public final static String BUNDLE_KEY_PHOTO_ID = "photoID";

	public static PhotoFragment newInstance(String id){
		PhotoFragment frag = new PhotoFragment();
		Bundle args = new Bundle();
		args.putString(BUNDLE_KEY_PHOTO_ID, id);
		frag.setArguments(args);
		return frag;
	}

	private ProgressBar qProgressBar;
	private TextView qPhotoUnavailableTextView;
	private TextView mCaptionTextView;
	private ImageView photoImageView;


	@Override
	protected int getFragmentLayout(){
		return R.layout.gallery_photo;
	}
	@Override 
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Expects arguments set by newInstance; getArguments() returns null for a fragment built
		// any other way.
		mPhotoId = getArguments().getString(BUNDLE_KEY_PHOTO_ID);
		mQPGalleryComponent = (QPGalleryComponent) qpComponent;
	}

	public View onCreateView(
			LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {
		mView = super.onCreateView(inflater, container, savedInstanceState);
		setupFragment(mView);
		styleViews();
		// setupFragment must run first because styleViews and bindContents use the views it finds.
		bindContents();
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);		
	}
	@Override
	protected void setupFragment(View view){
		qProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		qPhotoUnavailableTextView = (TextView) view.findViewById(R.id.photoUnavailableTextView);
		mCaptionTextView = (TextView) view.findViewById(R.id.photoCaptionTextView);
		photoImageView = (ImageView) view.findViewById(R.id.picture);
	}

	@Override
	protected void bindContents(){
		super.bindContents();
		QPPhoto qPhoto = mQPGalleryComponent.getPhotoDAO().init(mPhotoId);
		// For a missing photo the host title gets an empty position, so with 12 photos it reads "
		// / 12".
		if(qPhoto.exists()){
			qProgressBar.setVisibility(View.GONE);
			qPhotoUnavailableTextView.setVisibility(View.INVISIBLE);

			if (!TextUtils.isEmpty(qPhoto.getLargeImageUrl())) {
				String val = qPhoto.getLargeImageUrl();
				// The size suffix is added only when the URL lacks "/large" and contains either
				// marker, so ".../photo/7" becomes ".../photo/7/large" while other URLs load as
				// they are.
				if (!val.contains("/large") && (val.contains("dralatix") || val.contains("quickstart"))) {
					val = val+"/large";
				}
				QPic.with(mContext).load(val)
				.placeholder(R.drawable.image_photo_placeholder).into(photoImageView);
			} else if (!TextUtils.isEmpty(qPhoto.getMediumImageUrl())) {
				String val = qPhoto.getMediumImageUrl();
				if (!val.contains("/medium") && (val.contains("dralatix") || val.contains("quickstart"))) {
					val = val+"/medium";
				}
				QPic.with(mContext).load(val)
				.placeholder(R.drawable.image_photo_placeholder).into(photoImageView);
			} else {
				// Neither URL is set, so the unavailable text is shown in place of the image.
				qPhotoUnavailableTextView.setVisibility(View.VISIBLE);
			} 
			TextUtility.setText(mCaptionTextView, qPhoto.getComment());
			mView.setOnClickListener(getFragmentOnClickListener());
		}else{
			((GalleryDetailsFragmentActivity) getActivity()).setActivityTitle("");
		}
		// Called on both branches, after every value the page needs has been read.
		qPhoto.invalidate();
	}

	@Override
	protected void styleViews(){
		TextUtility.setTextColor(mCaptionTextView, styleSheet.getPhotoGalleryCaptionColor());
		TextUtility.setTextColor(qPhotoUnavailableTextView, styleSheet.getPhotoGalleryUnavailablePhotoTextColor());
	}

	/**
	 * Casts the host, so this fragment must live inside GalleryDetailsFragmentActivity.
	 */
	private View.OnClickListener getFragmentOnClickListener(){
		return new View.OnClickListener() {
			public void onClick(View v) {
				((GalleryDetailsFragmentActivity) getActivity()).showHideHeaderBar();
			}
		};
	}
}
