/*
 * Backs a swipeable photo pager in which each page is a PhotoFragment built from the photo id at
 * that position.
 */
package com.dralatix.conference.gallery.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dralatix.conference.gallery.model.QPPhoto;
import com.dralatix.conference.gallery.view.details.PhotoFragment;

import java.util.ArrayList;

/**
 * Pages the photos of a gallery one by one, a PhotoFragment each.
 */
public class PhotoFragmentAdapter extends FragmentStatePagerAdapter {

	private int mNumItems;
	private ArrayList<QPPhoto> mPhotos;

	public PhotoFragmentAdapter(FragmentManager fm, int numItems, ArrayList<QPPhoto> photos) {
		super(fm);
		mNumItems = numItems;
		// A null list becomes empty, so the pager then has no pages.
		mPhotos = photos == null ? new ArrayList<QPPhoto>() : photos;
	}

	@Override
	public int getCount() {
		// Capped by the list size: numItems 10 with 7 photos gives 7 pages, so getItem never reads
		// past the list.
		return Math.min(mNumItems, mPhotos.size());
	}

	@Override
	public Fragment getItem(int position) {
		return PhotoFragment.newInstance(mPhotos.get(position).getPhotoId());
	}
}
