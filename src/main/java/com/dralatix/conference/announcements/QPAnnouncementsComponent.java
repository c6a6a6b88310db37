package com.dralatix.conference.announcements;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcements.dao.AnnouncementDAOImpl;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAOImpl;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.core.database.QPObject;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QMCallback;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.HashSet;
import java.util.Set;

import dagger.ObjectGraph;

/**
 * The event's announcements: the list of the announcements meant for the user (AnnouncementsListFragment)
 * and the announcement cards of the activity feed.
 */
public class QPAnnouncementsComponent extends QPComponent {

	private AnnouncementDAO mAnnouncementDAO;
	private AnnouncementTargetingsDAO mAnnouncementTargetingsDAO;

	public QPAnnouncementsComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Announcements";
	}

	@Override
	public void setup(Context context) {
		mAnnouncementDAO = new AnnouncementDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager(),
				getQPQuickEvent().getQPUserManager());
		mAnnouncementTargetingsDAO = new AnnouncementTargetingsDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPAttendeesComponent.getComponentName());
		return dependentComponents;
	}

	@Override
	public void tearDown() {
	}

	@Override
	public void refresh() {
	}

	@Override
	public void refresh(QMCallback callback) {
		if (callback != null) {
			callback.done(true, null);
		}
	}

	public AnnouncementDAO getAnnouncementDAO() {
		return mAnnouncementDAO;
	}

	public void setAnnouncementDAO(AnnouncementDAO announcementDAO) {
		mAnnouncementDAO = announcementDAO;
	}

	public AnnouncementTargetingsDAO getAnnouncementTargetingsDAO() {
		return mAnnouncementTargetingsDAO;
	}

	public void setAnnouncementTargetingsDAO(AnnouncementTargetingsDAO announcementTargetingsDAO) {
		mAnnouncementTargetingsDAO = announcementTargetingsDAO;
	}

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
		Intent intent = new Intent(context, AnnouncementsFragmentActivity.class);
		intent.putExtras(createBaseIntentBundle());
		return intent;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		bundle.putAll(createBaseIntentBundle());
		return AnnouncementsListFragment.newInstance(bundle);
	}

	@Override
	public Intent getSearchIntent(Context context) {
		return null;
	}
}
