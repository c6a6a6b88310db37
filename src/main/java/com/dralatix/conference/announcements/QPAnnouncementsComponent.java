/*
 * Registers announcements as a single-view component. setup creates the announcement and targeting
 * DAOs from the event's context, locale manager and user manager. The getters hand these DAOs to
 * code such as AnnouncementsDataSource, and the setters let other implementations take their
 * place. The component declares the attendees component as a dependency, opens
 * AnnouncementsFragmentActivity as its screen, and builds AnnouncementsListFragment with the base
 * intent values added to the caller's bundle.
 */
package com.dralatix.conference.announcements;

import android.content.Context;
import android.os.Bundle;

import com.dralatix.conference.announcements.dao.AnnouncementDAO;
import com.dralatix.conference.announcements.dao.AnnouncementDAOImpl;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAO;
import com.dralatix.conference.announcementtargetings.dao.AnnouncementTargetingsDAOImpl;
import com.dralatix.conference.attendees.QPAttendeesComponent;
import com.dralatix.qmactivity.QMFragment;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import java.util.HashSet;
import java.util.Set;

import dagger.ObjectGraph;

/**
 * The event's announcements: the list of the announcements meant for the user (AnnouncementsListFragment)
 * and the announcement cards of the activity feed.
 */
public class QPAnnouncementsComponent extends QPSingleViewComponent {

	/**
	 * Null until setup runs or a setter is called. AnnouncementsDataSource calls
	 * getCurrentAnnouncements on it without checking for null, so setup must come first.
	 */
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
		// Each setup call builds both DAOs again, replacing any that were set through the setters
		// before it.
		mAnnouncementDAO = new AnnouncementDAOImpl(getQPQuickEvent().getQPContext(), getQPQuickEvent().getQPEventLocaleManager(),
				getQPQuickEvent().getQPUserManager());
		mAnnouncementTargetingsDAO = new AnnouncementTargetingsDAOImpl(getQPQuickEvent().getQPContext(),
				getQPQuickEvent().getQPEventLocaleManager());
	}

	@Override
	protected Set<String> getDependentComponentNames() {
		// A new set on each call. The attendees component supplies the AttendeeDAO that
		// AnnouncementsDataSource passes on to look up the user's category for targeted
		// announcements.
		Set<String> dependentComponents = new HashSet<String>();
		dependentComponents.add(QPAttendeesComponent.getComponentName());
		return dependentComponents;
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
	protected Class<?> getMainViewActivity() {
		return AnnouncementsFragmentActivity.class;
	}

	@Override
	public QMFragment getMainFragment(Bundle bundle) {
		if (bundle == null) {
			bundle = new Bundle();
		}
		// The base values go in after the caller's and override them on a shared key. A null
		// bundle is first replaced by an empty one.
		bundle.putAll(createBaseIntentBundle());
		return AnnouncementsListFragment.newInstance(bundle);
	}
}
