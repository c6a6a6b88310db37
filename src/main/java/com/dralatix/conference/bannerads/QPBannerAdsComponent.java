/*
 * Plugs the event's banner ads into the component framework: setup builds the DAO that reads the
 * BannerAds table, and createBannerAdController gives the core controller this component together
 * with an image view and a callback. Refresh loads nothing, and no navigation hook offers a
 * screen, so the component only serves other screens.
 */
package com.dralatix.conference.bannerads;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.dralatix.conference.bannerads.dao.BannerAdDAO;
import com.dralatix.conference.bannerads.dao.BannerAdDAOImpl;
import com.dralatix.conference.bannerads.view.BannerAdCallback;
import com.dralatix.conference.bannerads.view.BannerAdController;
import com.dralatix.conference.bannerads.view.BannerAdControllerCore;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The event's banner ads: the ads rotating in an image view (home screen, drawer, splash) and their DAO.
 */
public class QPBannerAdsComponent extends QPComponent {

	/**
	 * Null until setup runs, unless setBannerAdDAO supplied one first; setup overwrites any DAO
	 * set before it.
	 */
	private BannerAdDAO mBannerAdDAO;

	public QPBannerAdsComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Banner Ads";
	}

	/**
	 * Builds the DAO from the event's database context and locale manager, so getBannerAdDAO
	 * returns null until this has run unless a DAO was set by hand.
	 */
	@Override
	public void setup(Context context) {
		mBannerAdDAO = new BannerAdDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	/**
	 * Reports success at once without loading anything; a null callback is allowed and simply
	 * skipped.
	 */
	@Override
	public void refresh(QMCallback callback) {
		if (callback != null) {
			callback.done(true, null);
		}
	}

	public BannerAdDAO getBannerAdDAO() {
		return mBannerAdDAO;
	}

	/**
	 * Replaces the DAO with any BannerAdDAO implementation; a later setup call replaces it again.
	 */
	public void setBannerAdDAO(BannerAdDAO bannerAdDAO) {
		mBannerAdDAO = bannerAdDAO;
	}

	/** A controller rotating the event's banner ads in the image view. */
	public BannerAdController createBannerAdController(Context context, ImageView bannerAdImageView, BannerAdCallback callback) {
		// Each call builds a separate controller bound to the given image view and callback.
		return new BannerAdControllerCore(context, this, bannerAdImageView, callback, getQPQuickEvent());
	}

	/**
	 * The component has no detail, main or search screen, so this returns false and the intent and
	 * fragment hooks below all return null.
	 */
	@Override
	public boolean hasDetailsView() {
		return false;
	}

	@Override
	public Intent getDetailIntent(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public QMFragment getDetailFragment(Context context, QPObject qpObject) {
		return null;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		return null;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		return null;
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
