/*
 * Persists the signed-in user's session values and per-event flags through a
 * QPSharedPreferenceUtility, always passing the held QPContext. Nearly every key is built by
 * getUserInfoIdentifier, which puts an app id in front of a type suffix, so one device can hold
 * separate values for each event app. Most getters take the prefix from the context's app id,
 * while setters accept an explicit app id. Logging out and the per-attendee flags both read the
 * stored attendee id, so the order in which that id is written or cleared decides which keys are
 * touched.
 */
package com.dralatix.conference.core.user;

import android.content.Intent;

import com.dralatix.application.QMApplication;
import com.dralatix.conference.attendees.model.QPAttendee;
import com.dralatix.conference.logon.QPLogonComponent;
import com.dralatix.core.QPContext;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.utility.QPSharedPreferenceUtility;
import com.dralatix.utility.QPSharedPreferenceUtilityCore;
import com.dralatix.utility.TextUtility;

public class QPUserManagerCore implements QPUserManagerInterface {

    private static final String k_HAS_CHOSEN_EVENT = "userHasChosenEvent";
    private static final String k_HAS_DONE_SURVEY = "userHasDoneSurvey";
    private static final String k_HAS_SEEN_LIKEMINDED = "userHasSeenLikeMinded";
    private static final String k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU = "hasSeenComponentLoginPromptOnMainMenu";
    private static final String k_HAS_SEEN_INTRO_VIDEO = "userHasSeenIntroVideo";
    private static final String k_ATTENDEE_ID = "user_attendeeId";
    private static final String k_LOGGED_IN = "loggedIn";
    private static final String k_AUTHENTICATION_TOKEN = "token";
    private static final String k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS = "hasSeenLeaderboardInstructions";
    private static final String k_CATEGORY = "userCategory";

    /**
     * Created with the application-wide Android context when the instance is built;
     * setSharedPreferenceUtility can replace it later.
     */
    private QPSharedPreferenceUtility qpSharedPreference = new QPSharedPreferenceUtilityCore(QMApplication.context);
    private QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
    /**
     * Supplies the default prefix for every key; logOut(String) overwrites its app id, which
     * changes the prefix for every later call on this instance.
     */
    private QPContext qpContext;


    public QPUserManagerCore(QPContext qpContext) {
        super();
        this.qpContext = qpContext;
    }

    @Deprecated
    public static QPUserManagerCore sharedUserManager() {
        // Builds a new manager on every call, bound to whichever app id the multi-event manager
        // reports at that moment; separate calls do not share a context object.
        QPContext qpCtx = new QPContext(QPMultiEventManagerImpl.getInstance().getAppId());
        return new QPUserManagerCore(qpCtx);
    }

    @Override
    public Intent getLogOnView() {
        QPLogonComponent qpLogonComponent = getLogOnComponent();
        // The looked-up component is dereferenced directly, so a logon component must be
        // configured for the current event.
        Intent logOnIntent = qpLogonComponent.getMainViewIntent(QMApplication.context);
        logOnIntent.putExtra("component_id", qpLogonComponent.getComponentId());
        return logOnIntent;
    }

    @Override
    public QPLogonComponent getLogOnComponent() {
        QPQuickEvent qpSnapEvent = multiEventManager.getSnapEventByAppId(qpContext.getAppId());
        // Finds the logon component by its registered name within the event for the context's app
        // id; the cast assumes that name maps to a QPLogonComponent.
        QPLogonComponent qpLogonComponent = (QPLogonComponent) qpSnapEvent.getQPComponentsByName().get(QPLogonComponent.getComponentName());
        return qpLogonComponent;
    }

    @Override
    public void logInUser(QPAttendee loggedInUser) {
        // Only the attendee id and category are stored here; the logged-in flag and token are left
        // untouched and have their own setters.
        setUserAttendeeId(loggedInUser.getAttendeeId(), "");
        setUserCategory(loggedInUser.getCategory(), "");
    }

    @Override
    public void logOut() {
        // Must run first because the timestamp key embeds the current attendee id: with context
        // app id "A1" and attendee "42" it resets "A1LastMeetingUpdateTimeStamp42", whereas after
        // the id is cleared below it would write "A1LastMeetingUpdateTimeStamp" instead.
        setMeetingLastUpdateTimeStamp("0", "");
        setUserAttendeeId("", "");
        setUserLoggedIn(false, "");
        setUserAuthenticationToken("", "");

        setUserHasSeenComponentLoginWarningOnMainMenu(false, "");
    }

    @Override
    public void logOut(String appId) {
        // Changes the app id on the held context itself, so the reset targets that event and the
        // new id stays in effect for all later calls.
        qpContext.setAppId(appId);
        logOut();
    }

    @Override
    public String getUserAttendeeId() {
        return qpSharedPreference.getStringSharedPreferences(qpContext, getUserInfoIdentifier("", k_ATTENDEE_ID), "");
    }

    @Override
    public String getUserAuthenticationToken() {
        return qpSharedPreference.getStringSharedPreferences(qpContext, getUserInfoIdentifier("", k_AUTHENTICATION_TOKEN), "");
    }

    @Override
    public boolean getUserLoggedIn() {
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, getUserInfoIdentifier("", k_LOGGED_IN), false);
    }

    @Override
    public void setUserLoggedIn(boolean flag, String appId) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId, k_LOGGED_IN), flag);
    }

    @Override
    public void setUserAuthenticationToken(String token, String appId) {
        qpSharedPreference.putStringSharedPreferences(qpContext, getUserInfoIdentifier(appId, k_AUTHENTICATION_TOKEN), token);
    }

    @Override
    public void setUserHasSeenComponentLoginWarningOnMainMenu(boolean hasSeen, String appId) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId, k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU), hasSeen);
    }

    @Override
    public boolean getUserHasSeenComponentLoginWarningOnMainMenu() {
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, getUserInfoIdentifier("", k_HAS_SEEN_COMPONENT_LOGIN_PROMPT_ON_MAIN_MENU), false);
    }

    @Override
    @Deprecated
    public boolean getUserHasChosenEvent() {
        // Uses a fixed key with no app id prefix, so one flag is shared by all events; the
        // matching setter ignores its appId argument accordingly.
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, k_HAS_CHOSEN_EVENT, false);
    }

    @Override
    @Deprecated
    public void setUserHasChosenEvent(boolean hasChosenEvent, String appId) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, k_HAS_CHOSEN_EVENT, hasChosenEvent);
    }

    @Override
    public boolean getUserHasDoneLikeMindedSurvey(String appId) {
        // The prefix is appId followed by the attendee id, so the context's app id is used only
        // when both are empty. Example: appId "A1" with attendee "42" gives
        // "A142userHasDoneSurvey"; appId "" with attendee "42" gives "42userHasDoneSurvey".
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId+getUserAttendeeId(), k_HAS_DONE_SURVEY), false);
    }

    @Override
    public void setUserHasDoneLikeMindedSurvey(boolean flag, String appId) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId+getUserAttendeeId(), k_HAS_DONE_SURVEY), flag);
    }

    @Override
    public boolean getUserHasSeenLikeMinded(String appId) {
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId+getUserAttendeeId(), k_HAS_SEEN_LIKEMINDED), false);
    }

    @Override
    public void setUserHasSeenLikeMinded(boolean flag, String appId) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId+getUserAttendeeId(), k_HAS_SEEN_LIKEMINDED), flag);
    }

    @Override
    public boolean getUserHasSeenIntroVideo(String appId) {
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId+getUserAttendeeId(), k_HAS_SEEN_INTRO_VIDEO), false);
    }

    @Override
    public void setUserHasSeenIntroVideo(boolean flag, String appId) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, getUserInfoIdentifier(appId+getUserAttendeeId(), k_HAS_SEEN_INTRO_VIDEO), flag);
    }

    @Override
    @Deprecated
    public void setMeetingLastUpdateTimeStamp(String timestamp, String appId) {
        qpSharedPreference.putStringSharedPreferences(qpContext, getUserInfoIdentifier(appId, "LastMeetingUpdateTimeStamp" + getUserAttendeeId()), timestamp);
    }

    @Override
    @Deprecated
    public String getMeetingLastUpdateTimeStamp() {
        // Returns "0" when nothing is stored, the same value logOut writes.
        return qpSharedPreference.getStringSharedPreferences(qpContext, getUserInfoIdentifier("", "LastMeetingUpdateTimeStamp" + getUserAttendeeId()), "0");
    }

    @Override
    public void setUserAttendeeId(String attendeeId, String appId) {
        qpSharedPreference.putStringSharedPreferences(qpContext, getUserInfoIdentifier(appId, k_ATTENDEE_ID), attendeeId);
    }

    protected String getUserInfoIdentifier(String appId, String type) {
        // An empty appId means "use the context's app id". Example: with context app id "A1", ("",
        // "token") gives "A1token" and ("B2", "token") gives "B2token"; the suffix is appended
        // with no separator.
        String valueString = TextUtility.isEmpty(appId) ? qpContext.getAppId() : appId;
        return valueString + type;
    }

    /**
     * This setter and the two below replace the collaborators chosen at construction; every later
     * read and write goes through the new objects.
     */
    protected void setSharedPreferenceUtility(QPSharedPreferenceUtility qpShared) {
        this.qpSharedPreference = qpShared;
    }

    protected void setQPMultiEventManager(QPMultiEventManager mManager) {
        this.multiEventManager = mManager;
    }

    protected void setQPContext(QPContext baseContext) {
        this.qpContext = baseContext;
    }

    /**
     * Not part of QPUserManagerInterface; returns a boxed Boolean read under the context's app id.
     */
    public Boolean getUserHasSeenInstructions() {
        return qpSharedPreference.getBooleanSharedPreferences(qpContext, getUserInfoIdentifier("", k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS), false);
    }

    public void setUserHasSeenInstructions(boolean seenInstructions) {
        qpSharedPreference.putBooleanSharedPreferences(qpContext, getUserInfoIdentifier("", k_HAS_SEEN_LEADERBOARD_INSTRUCTIONS), seenInstructions);
    }

    @Override
    public void setUserCategory(String token, String appId) {
        // The appId argument is not used; the category is always stored under the context's app
        // id, the same key getUserCategory reads.
        qpSharedPreference.putStringSharedPreferences(qpContext, getUserInfoIdentifier("", k_CATEGORY), token);
    }

    @Override
    public String getUserCategory() {
        return qpSharedPreference.getStringSharedPreferences(qpContext, getUserInfoIdentifier("", k_CATEGORY), "");
    }

}
