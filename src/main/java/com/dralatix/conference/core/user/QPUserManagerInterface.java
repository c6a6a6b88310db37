/*
 * Contract for reading and changing the current user's stored session, the per-event flags, and
 * the event's logon entry point. Setters take an app id that selects which event's values are
 * written, while most getters take none and read for the implementation's current event; the
 * like-minded and intro-video getters take the app id as well.
 */
package com.dralatix.conference.core.user;

import android.content.Intent;

import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.logon.QPLogonComponent;

public interface QPUserManagerInterface {


    /**
     * Records the given attendee as the current user; the two logOut forms reset the stored
     * session, the second for the named event.
     */
    void logInUser(QPAttendee loggedInUser);
    void logOut();
    void logOut(String appId);

    String getUserAttendeeId();
    String getUserAuthenticationToken();
    boolean getUserLoggedIn();
    void setUserLoggedIn(boolean flag, String appId);
    void setUserAuthenticationToken(String token, String appId);

    void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen, String appId);
    boolean getUserHasSeenComponentLoginWarningOnMainMenu();

    @Deprecated
    boolean getUserHasChosenEvent();
    @Deprecated
    void setUserHasChosenEvent(boolean hasChosenEvent, String appId);

    boolean getUserHasDoneLikeMindedSurvey(String appId);
    void setUserHasDoneLikeMindedSurvey(boolean flag, String appId);
    boolean getUserHasSeenLikeMinded(String appId);
    void setUserHasSeenLikeMinded(boolean flag, String appId);
    boolean getUserHasSeenIntroVideo(String appId);
    void setUserHasSeenIntroVideo(boolean flag, String appId);

    @Deprecated
    void setMeetingLastUpdateTimeStamp(String timestamp, String appId);

    @Deprecated
    String getMeetingLastUpdateTimeStamp();

    void setUserAttendeeId(String attendeeId, String appId);

    Intent getLogOnView();

    QPLogonComponent getLogOnComponent();

    void setUserCategory(String token, String appId);

    String getUserCategory();

}
