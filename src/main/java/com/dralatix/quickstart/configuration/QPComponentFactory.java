/*
 * Builds an event's components by reflection from their configured names. A static table, filled
 * once when the class loads, maps each display name to a fully qualified class name.
 * createQPComponent resolves the class either from an explicit class name or from that table,
 * calls its public (Context, QPQuickEvent, ObjectGraph) constructor, and then stamps the name, the
 * class name and a fallback title onto the new component. Every failure is logged and turns into a
 * null result rather than an exception.
 */
package com.dralatix.quickstart.configuration;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import dagger.ObjectGraph;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes the components of an event from their names (as the globals and getDependentComponentNames give
 * them): each name maps to a QPComponent class with a (Context, QPQuickEvent, ObjectGraph) constructor.
 */
public class QPComponentFactory {

	private static final String TAG = QPComponentFactory.class.getSimpleName();
	/**
	 * Prefix that register puts before each short class name, so
	 * "conference.mynotes.QPMyNotesComponent" becomes
	 * "com.dralatix.conference.mynotes.QPMyNotesComponent".
	 */
	private static final String BASE = "com.dralatix.";

	/**
	 * Display name to full class name. It is only written by the static block, so lookups after
	 * class loading just read it.
	 */
	private static final Map<String, String> COMPONENT_CLASSES = new HashMap<String, String>();

	static {
		// Keys must match the component names exactly as configured, including spaces and case:
		// "My Notes" is found but "my notes" is not.
		register("Home", "conference.start.QPStartComponent");
		register("Container", "core.conference.container.QPContainerComponent");
		register("Events", "conference.events.QPEventsComponent");
		register("Speakers", "conference.speakers.QPSpeakersComponent");
		register("Attendees", "conference.attendees.QPAttendeesComponent");
		register("Grouped Attendees", "conference.attendees.group.QPGroupedAttendeesComponent");
		register("Exhibitors", "conference.exhibitors.QPExhibitorsComponent");
		register("Grouped Exhibitors", "conference.exhibitors.group.QPGroupedExhibitorsComponent");
		register("Sponsors", "conference.sponsors.QPSponsorsComponent");
		register("Documents", "conference.documents.QPDocumentsComponent");
		register("Interactive Maps", "conference.interactivemaps.QPInteractiveMapsComponent");
		register("Venues", "conference.venues.QPVenuesComponent");
		register("My Schedule", "conference.myschedule.QPMyScheduleComponent");
		register("My Notes", "conference.mynotes.QPMyNotesComponent");
		register("My Documents", "conference.mydocuments.QPMyDocumentsComponent");
		register("My Exhibitors", "conference.myexhibitors.QPMyExhibitorsComponent");
		register("Surveys", "conference.surveys.QPSurveysComponent");
		register("Polls", "conference.polls.QPPollsComponent");
		register("Articles", "conference.articles.QPArticlesComponent");
		register("Videos", "conference.videos.QPVideosComponent");
		register("Gallery", "conference.gallery.QPGalleryComponent");
		register("Tracks", "conference.tracks.QPTracksComponent");
		register("WhatsOnNow", "conference.whatsonnow.QPWhatsOnNowComponent");
		register("InfoBooths", "conference.infobooths.QPInfoBoothsComponent");
		register("QuickMeetings", "conference.quickmeetings.QPQuickMeetingsComponent");
		register("Lead Generation", "conference.leadgeneration.QPLeadGenerationComponent");
		register("Session Attendance", "conference.sessionattendance.QPSessionAttendanceComponent");
		register("Like Minded", "conference.likeminded.QPLikeMindedComponent");
		register("Session Mapping", "conference.sessionmapping.QPSessionMappingComponent");
		register("Session QA", "conference.sessionqa.QPSessionQAComponent");
		register("Speakouts", "conference.speakouts.QPSpeakoutsComponent");
		register("Banner Ads", "conference.bannerads.QPBannerAdsComponent");
		register("City Guide", "conference.cityguide.QPCityGuideComponent");
		register("Contact Exchange", "conference.contactexchange.QPContactExchangeComponent");
		register("Exhibitor Collateral", "conference.exhibitorcollateral.QPExhibitorCollateralComponent");
		register("Facebook", "conference.facebook.QPFacebookComponent");
		register("Gamification", "conference.gamification.QPGamificationComponent");
		register("Game Leaderboard", "conference.gamification.QPGameLeaderboardComponent");
		register("Game QR Zone", "conference.gamification.QPGameQRZoneComponent");
		register("Game Quiz", "conference.gamification.QPGameQuizComponent");
		register("HTML Page View", "conference.htmlpageview.QPHTMLPageViewComponent");
		register("JoinIn", "conference.joinin.QPJoinInComponent");
		register("Logon", "conference.logon.QPLogonComponent");
		register("Messaging", "conference.messaging.QPMessagingComponent");
		register("MultiHTMLView1", "conference.multihtmlview1.QPMultiHTMLView1Component");
		register("MultiHTMLView2", "conference.multihtmlview2.QPMultiHTMLView2Component");
		register("MultiHTMLView3", "conference.multihtmlview3.QPMultiHTMLView3Component");
		register("Search", "conference.search.QPSearchComponent");
		register("WebView", "conference.webview.QPWebViewComponent");
		register("Welcome Video", "conference.welcomevideo.QPWelcomeVideoComponent");
		register("Welcome Video Container", "conference.welcomevideocontainer.QPWelcomeVideoContainerComponent");
		register("Settings", "conference.settings.QPSettingsComponent");
		register("Activity Feed", "conference.activityfeed.QPActivityFeedComponent");
		register("Announcements", "conference.announcements.QPAnnouncementsComponent");
		register("Twitter", "conference.twitter.QPTwitterComponent");
		register("Community", "conference.community.QPCommunityComponent");
		register("Tell A Friend", "conference.tellafriend.QPTellAFriendComponent");
		register("Generic List", "generic.QPGenericListComponent");
	}

	/**
	 * A second register call with the same name would replace the earlier class, because this is a
	 * plain map put.
	 */
	private static void register(String name, String className) {
		COMPONENT_CLASSES.put(name, BASE + className);
	}

	/** The class name of the component with this name, or null when there is none. */
	public static String getComponentClassName(String componentName) {
		// Returns null for any name not registered above, which createQPComponent reports as "No
		// component class".
		return COMPONENT_CLASSES.get(componentName);
	}

	/** Makes the component with this name, or returns null when no class is known for it. */
	public QPComponent createQPComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph, String componentName) {
		// Passes a null class name, so the registry table alone decides the class.
		return createQPComponent(context, qpQuickEvent, appObjectGraph, componentName, null);
	}

	/**
	 * Makes a component of the class given (or, when it is empty, of the class known for the name); returns
	 * null when the class cannot be made.
	 */
	public QPComponent createQPComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph, String componentName,
			String className) {
		// An explicit, non-empty class name wins over the table, which lets a configuration name
		// an unregistered class. Both null and "" count as absent.
		String name = TextUtils.isEmpty(className) ? getComponentClassName(componentName) : className;
		if (TextUtils.isEmpty(name)) {
			Log.w(TAG, "No component class for " + componentName);
			return null;
		}
		try {
			Class<?> type = Class.forName(name);
			// The class must have a public constructor with exactly these three parameter types.
			// Otherwise getConstructor throws NoSuchMethodException, which the Exception catch
			// turns into null.
			Constructor<?> constructor = type.getConstructor(Context.class, QPQuickEvent.class, ObjectGraph.class);
			// The cast throws ClassCastException if the class is not a QPComponent. An exception
			// thrown inside the constructor arrives wrapped in InvocationTargetException. Both end
			// in the Exception catch.
			QPComponent component = (QPComponent) constructor.newInstance(context, qpQuickEvent, appObjectGraph);
			// The name stored is the configured display name, not the class name, so two names
			// mapped to one class still give components with different names.
			component.setName(componentName);
			component.setClassName(name);
			// Only fills the title when the constructor left it null. An empty title set by the
			// component is kept.
			if (component.getTitle() == null) {
				component.setTitle(componentName);
			}
			return component;
		} catch (Exception e) {
			Log.e(TAG, "Could not make the component " + componentName + " (" + name + ")", e);
			return null;
		} catch (LinkageError e) {
			Log.e(TAG, "Could not load the component " + componentName + " (" + name + ")", e);
			return null;
		}
	}
}
