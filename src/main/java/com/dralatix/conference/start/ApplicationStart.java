/*
 * Startup router that walks an ordered list of redirect steps, each naming a public no-argument
 * boolean method that is invoked by reflection whenever the activity resumes. A static index says
 * where the next pass starts: steps that do not wait move it past themselves before running, while
 * a waiting step that returns true stops the pass and leaves onActivityResult, which Android calls
 * just before onResume, to advance or reset it. Each step's executed flag lives on the shared list
 * and round-trips through the instance state bundle under its method name. Static helpers build
 * extras that start the chain at the login or conference-main step.
 */
package com.dralatix.conference.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.crashlytics.android.Crashlytics;
import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.conference.SplashActivity;
import com.dralatix.conference.SplashSnapEventLoadingActivity;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.likeminded.QPLikeMindedComponent;
import com.dralatix.conference.welcomevideo.QPWelcomeVideoComponent;
import com.dralatix.conference.welcomevideocontainer.QPWelcomeVideoContainerComponent;
import com.dralatix.core.QPContext;
import com.dralatix.core.conference.container.QPContainerComponent;
import com.dralatix.core.data.dao.MySnapEventDAO;
import com.dralatix.core.data.dao.MySnapEventDAOImpl;
import com.dralatix.core.data.model.QPMySnapEvent;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLocaleAccessor;
import com.dralatix.quickstart.configuration.QPLocaleManagerCore;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.service.DatabaseUpdateService;
import com.dralatix.snap.MySnapEventPushUtil;

import java.util.ArrayList;

public class ApplicationStart extends ActionBarActivity {

    private static final String STEP = "step";
    private static final String TAG = ApplicationStart.class.getName();
    /**
     * Index into REDIRECTS where the next pass of redirectApplicationStart begins; being static,
     * it outlives a recreated activity, and it is reset to 0 in onDestroy and by the two
     * main-screen steps.
     */
    private static int CURRENT_STEP = 0;
    
    //any activities that return a result should be assigned an intent code here.
    //the result code of these intents will be matched in the onActivityResult method for redirecting
    public static final int INTENT_INITIAL_SPLASH = 53;
    public static final int INTENT_SPLASH_EVENT_SPLASH = 54;
    public static final int INTENT_SNAP_MAIN = 55;
    public static final int INTENT_INTRO_VIDEO = 57;
    public static final int INTENT_ENCRYPT_DB = 58;
    public static final int INTENT_CONFERENCE_MAIN = 59;
    public static final int INTENT_LOGIN_EVENT_GLOBAL_REQUEST = 60;
    public static final int INTENT_LIKE_MINDED_SURVEY = 61;

    /**
     * Set when an event login is cancelled while the container is disabled; the next pass consumes
     * it and finishes instead of running steps.
     */
    private boolean requestToFinishApp = false;

    /**
     * Static, so each step's executed state is shared by every instance of this activity for the
     * life of the process.
     */
    private static ArrayList<EventObject> REDIRECTS = new ArrayList<>();
    private QPMultiEventManager qpMultiEventManager;
    
    //these are the list of methods that handle all redirects.  each redirects also specifies
    //if it should perform that function once and only once.  if this were not the case, then 
    //certain actions would be performed multiple times such as showing the snap main (may cause
    //many onactivityresult calls).
    static {
        EventObject firstRedirect = new EventObject().setShouldWaitForResult(false).setSemiPersistent(true).setFuncName( "encryptDatabaseVerify" );
        EventObject encryptDb = new EventObject().setShouldWaitForResult(true).setFuncName( "encryptDatabase" );
        EventObject splash = new EventObject().setRepeatable( false, "" ).setShouldWaitForResult(true).setSemiPersistent(true).setFuncName( "showAppSplash");
        EventObject registerPush = new EventObject().setRepeatable( false, "applicationHasRegisteredPush" ).setShouldWaitForResult(false).setFuncName( "registerPush" );
        EventObject introVideo = new EventObject().setRepeatable( false, QPMultiEventManagerImpl.getInstance().getContainerAppId()+ QPUserManagerCore.sharedUserManager().getUserAttendeeId() + "hasViewedEventIntroVideo" ).setShouldWaitForResult(true).setFuncName( "playContainerIntroVideo");
        EventObject login = new EventObject().setRepeatable( true, "" ).setShouldWaitForResult(true).setFuncName("showLogin");
        EventObject purgeContainerIncompleteQuickEvents = new EventObject().setRepeatable( false, "" ).setSemiPersistent(true).setShouldWaitForResult(false).setFuncName("purgeIncompleteQuickEvents" );
        EventObject showSnapMain = new EventObject().setRepeatable( true, "" ).setShouldWaitForResult(true).setFuncName("goToMain" );
        EventObject showSnapEventSplash = new EventObject().setRepeatable( false, "" ).setShouldWaitForResult(false).setFuncName("showSnapEventSplash" );
        EventObject showEventLogin = new EventObject().setRepeatable( true, "" ).setShouldWaitForResult(true).setFuncName("showEventLogin" );
        EventObject showLikeMinded = new EventObject().setRepeatable( false, "" ).setShouldWaitForResult(true).setFuncName("showLikeMinded" );
        EventObject showConferenceMain = new EventObject().setRepeatable( true, "" ).setShouldWaitForResult(true).setFuncName("goToConferenceMain" );
        EventObject showEventVideo = new EventObject().setRepeatable( false, "" ).setShouldWaitForResult(true).setFuncName("playSnapIntroVideo" );
        
        // List order is run order: purge (index 0), container main (1), event splash (2), event
        // login (3), event intro video (4), like-minded survey (5), conference main (6); getStep
        // returns these indices.
        REDIRECTS.add( purgeContainerIncompleteQuickEvents );
        REDIRECTS.add( showSnapMain );
        REDIRECTS.add( showSnapEventSplash );
        REDIRECTS.add( showEventLogin );
        REDIRECTS.add( showEventVideo );
        REDIRECTS.add( showLikeMinded );
        REDIRECTS.add( showConferenceMain );
    }
    
    /**
     * Extras that make a new start jump to the login step: STEP becomes 3 and the login request
     * flag is set. A negative componentIndex such as -1 omits component_index, and showEventLogin
     * then ignores the request unless global login applies.
     */
    public static Bundle getShowLoginIntentBundle( int componentIndex ) {
        Bundle bundle = new Bundle();
        bundle.putInt( STEP, getStep( "showEventLogin" ) );
        bundle.putBoolean( QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, true );
        if( componentIndex > -1 ) {
            bundle.putInt( "component_index", componentIndex );
        }
        return bundle;
    }
    
    /**
     * Extras that start the chain at the conference-main step, index 6, the last in the list.
     */
    public static Bundle getShowConferenceMainIntentBundle() {
        
        Bundle bundle = new Bundle();
        bundle.putInt(STEP,  getStep( "goToConferenceMain" ) );
        bundle.putBoolean( "activityArgument", true );
        return bundle;
    }
    
    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        if (getResources().getBoolean(R.bool.enableCrashAnalytics)) {
            QL.with(this).key("CrashAnalytics").d("Crash analytics enabled.");
            Crashlytics.start(this);
        }

        qpMultiEventManager = QPMultiEventManagerImpl.getInstance();
        setContentView(R.layout.splashscreen);

        // Intent extras seed the state and saved instance values are laid over them, so on
        // re-creation a saved STEP or executed flag wins over the same key from the launching
        // intent.
        Bundle bundle;
        if( getIntent().getExtras() == null ) {
            bundle = new Bundle();
        } else {
            bundle = getIntent().getExtras();
        }

        //if there is saved instance data, then restore the map from its state.
        if( savedInstanceState != null )
            bundle.putAll( savedInstanceState );

        //initialize pieces of the bundle.
        init( bundle );

    }

    /**
     * Restores each step's executed flag from the key equal to its method name, then the resume
     * index from STEP; absent keys leave the current static values as they are.
     */
    private void init( Bundle savedInstanceState ) {

        for( EventObject eventObject : REDIRECTS ) {
            if( savedInstanceState != null ) {
                if( savedInstanceState.containsKey( eventObject.getFuncName() ) ) {
                    eventObject.setHasExecuted( savedInstanceState.getBoolean( eventObject.getFuncName() ) );
                }
            }
        }
        if( savedInstanceState != null ) {
            if( savedInstanceState.containsKey( STEP ) ) {
                CURRENT_STEP = savedInstanceState.getInt( STEP );
            }
        }
    }


    @Override
    protected void onSaveInstanceState( Bundle outState ) {

        for( EventObject eventObject : REDIRECTS ) {
            // Saves the negation of isExecutable, which init feeds back through setHasExecuted, so
            // a step that can no longer run is restored as already executed.
            outState.putBoolean( eventObject.getFuncName(), !eventObject.isExecutable() );
        }

        super.onSaveInstanceState( outState );
    }


    private void redirectApplicationStart() {

        // Finishing takes priority over the chain for one pass; the flag is cleared so a later
        // resume runs the steps again.
        if( requestToFinishApp ) {
            requestToFinishApp = false;
            finish();
        } else {

            for( int i = CURRENT_STEP; i < REDIRECTS.size(); i++ ) {

                EventObject eventObject = REDIRECTS.get( i );

                Log.d("ApplicationStart", "CURRENT_STEP = " + CURRENT_STEP);
                //dont require to read the onActivityResult in this subclass
                if( !eventObject.shouldWaitForResult() ) {
                    // A step that does not wait moves the resume index past itself before running,
                    // so a later pass does not repeat it; a waiting step leaves the index at i for
                    // onActivityResult to advance.
                    CURRENT_STEP = i + 1;
                }

                if( eventObject.isExecutable() ) {
                    boolean didRun = false;
                    try {
                        // The name must match a public no-argument method returning boolean; a
                        // failure in the lookup or the call is only printed, leaves didRun false
                        // and lets the loop go on.
                        didRun = ( Boolean )getClass().getMethod( eventObject.getFuncName() ).invoke( this );
                    } catch( Exception e ) {
                        e.printStackTrace();
                    }

                    // Marked executed even when the call failed or returned false.
                    eventObject.setHasExecuted( true );

                    //only require the activity result if the method ran.  if the method did not run, then go to the next step in the chain
                    if( eventObject.shouldWaitForResult() && didRun ) {

                        // Example: from index 0, purge moves the index to 1 and the loop
                        // continues; goToMain then starts the container main for result, resets
                        // the index to 0 and returns true, so the pass stops here. A false return
                        // would fall through to step 2.
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

        // Whatever this method does to CURRENT_STEP or requestToFinishApp decides where the pass
        // run by the following onResume starts.
        if( resultCode == Activity.RESULT_OK ) {

            switch( requestCode ) {
            
            case INTENT_SNAP_MAIN:
                // Records whether the container main screen ended with an event chosen; the index
                // stays at the 0 that goToMain set.
                Bundle returningBundle = data.getExtras();
                boolean hasChosenEvent = returningBundle.getBoolean(QMBundleKeys.APPLICATION_START_EVENT_CHOSEN);
                QPUserManagerCore.sharedUserManager().setUserHasChosenEvent(hasChosenEvent, "");
                break;
            case INTENT_LIKE_MINDED_SURVEY:
                // Marks the survey done for the current event; the index is not advanced, so the
                // next pass starts again at the like-minded step.
                String currentAppId = qpMultiEventManager.getCurrentQuickEventId();
                QPQuickEvent qpQuickEvent = (QPQuickEvent)qpMultiEventManager.getSnapEventByAppId(currentAppId);
                qpQuickEvent.getQPUserManager().setUserHasDoneLikeMindedSurvey(true, qpQuickEvent.getAppId());
                break;
            // Any other OK result, such as a completed event login, moves past the waiting step
            // that launched it, for example from 3 to 4.
            default:
                //by default move to the next step
                CURRENT_STEP++;
                break;
            }
        } else {
            switch( requestCode ) {
            case INTENT_LOGIN_EVENT_GLOBAL_REQUEST:
                //reset the step so the application start loops through the steps from the beginning
                CURRENT_STEP = 0;
                // With the container disabled the next resume finishes the activity; otherwise the
                // chain simply restarts from step 0.
                if(!QPMultiEventManagerImpl.getInstance().isSnapAppContainerEnabled() ) {
                    requestToFinishApp = true;
                }
                break;
            // A cancelled survey changes nothing, so the next pass starts again at that step.
            case INTENT_LIKE_MINDED_SURVEY:
                break;
            }

        }

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
       
        // The activity has become visible. It is now "resumed".
        if( (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0 ) {
            // A launch that only brought an existing task to the front closes this activity
            // instead of running the chain again.
            finish();
        } else {
            redirectApplicationStart();
        }
    }

    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back sends the whole task to the background instead of finishing, so the static
                // step state is kept; the search key is swallowed.
                moveTaskToBack(true);
                return true;
            case KeyEvent.KEYCODE_SEARCH:
                return true;
        }
        // Other keys return false without calling super.
        return false;
    }
    
    @Override
    protected void onDestroy() {
        // The analytics session is stopped only when this activity is the task's root; the update
        // service is stopped either way.
        if (isTaskRoot()) {
            QuickAnalytics.stopSession("");
        }
        Intent databaseUpdateService = new Intent( this, DatabaseUpdateService.class );
        stopService( databaseUpdateService );

        //ensure that next time this activity is created it performs all redirects.
        CURRENT_STEP = 0;
        super.onDestroy();
    }

    //REDIRECT ACTIONS -- ALL methods call below

    /**
     * Starts a background task that purges incomplete QuickEvents from the container.
     */
    public boolean purgeIncompleteQuickEvents() {
        // Returns true as soon as the task is started; the step does not wait, so the chain goes
        // on while the purge runs in the background.
        PurgeIncompleteQuickEventAsyncTask task = new PurgeIncompleteQuickEventAsyncTask(this, QPMultiEventManagerImpl.getInstance().getMySnapEventDAO() );
        task.execute();
        return true;
    }

    /**
     * Navigates to the main activity of the container quickevent. If the container component gives no main view
     * intent then sends a false result.
     */
    public boolean goToMain() {

        boolean result = false;

        Bundle bundle = new Bundle();
        bundle.putString("snapEventAppId", qpMultiEventManager.getContainerAppId() );

        QPMultiEventManager qpMultiEventMgr =  QPMultiEventManagerImpl.getInstance();

        QPQuickEvent containerQuickEvent = (QPQuickEvent) qpMultiEventMgr.getContainerQuickEvent();
        // The container component comes from the container event's component map; a null main view
        // intent makes this step return false, so the pass continues to the event splash.
        QPContainerComponent containerComponent = (QPContainerComponent)containerQuickEvent.getQPComponentsByName().get(QPContainerComponent.getComponentName() );

        Intent intent = containerComponent.getMainViewIntent( this );

        if( intent != null ){
            startActivityForResult( intent, INTENT_SNAP_MAIN );
            // Resetting to 0 makes the pass that follows the main screen's result start from the
            // first step again.
            CURRENT_STEP = 0;
            result = true;
        }

        return result;
    }

    /**
     * Navigates to the main activity of the current selected quickEvent. If the container quickevent is not enabled then nav immediately to the start up component of the QuickEvent.
     */
    public boolean goToConferenceMain() {

        boolean result = false;

        // Runs only once an event has been chosen or when the container is disabled; otherwise it
        // returns false.
        if (QPUserManagerCore.sharedUserManager().getUserHasChosenEvent() ||
                !qpMultiEventManager.isSnapAppContainerEnabled()) {

            String containerAppId = QPMultiEventManagerImpl.getInstance().getContainerAppId();
            QPContext qpContext = new QPContext(containerAppId);
            QPLocaleAccessor localeAccessor = new QPLocaleManagerCore(qpContext);
            // The DAO is bound to the container app id, and the current event's record loaded from
            // it is handed to push registration before being invalidated.
            MySnapEventDAO mMySnapEventDAO = new MySnapEventDAOImpl(qpContext, localeAccessor);

            String currentEventId = QPMultiEventManagerImpl.getInstance().getCurrentQuickEventId();
            QPMySnapEvent mySnapEvent = mMySnapEventDAO.init(currentEventId);

            QPQuickEvent qpQuickEvent = (QPQuickEvent) qpMultiEventManager.getSnapEventByAppId(qpMultiEventManager.getCurrentQuickEventId());
            MySnapEventPushUtil.getInstance().registerForPush(qpQuickEvent, mySnapEvent);
            mySnapEvent.invalidate();

            QPComponent qpStartComponent = (QPComponent) qpQuickEvent.getQPComponentsByName().get(QPStartComponent.getComponentName());
            // Started without a request code, so no onActivityResult arrives for it; the index is
            // reset to 0 here and the true return stops the pass.
            Intent intent = (Intent) qpStartComponent.getMainViewIntent(this);
            startActivity(intent);
            CURRENT_STEP = 0;
            result = true;
        }
        return result;
    }
    
    public boolean showAppSplash() {
        overridePendingTransition( 0, 0 );

        Bundle bundle = SplashActivity.getIntentBundle( true );
        bundle.putString( "snapEventAppId", qpMultiEventManager.getContainerAppId() );

        Intent intent = new Intent( this, SplashActivity.class );
        intent.putExtras( bundle );
        // A result for INTENT_INITIAL_SPLASH reaches the default branch of onActivityResult and
        // advances the index.
        startActivityForResult( intent, INTENT_INITIAL_SPLASH );

        return true;
    }
    
    public boolean showSnapEventSplash() {

        boolean result = true;

        // Without a chosen event nothing is launched and false is returned; the loop ignores this
        // return because the step is set not to wait.
        if (QPUserManagerCore.sharedUserManager().getUserHasChosenEvent()) {
            Bundle bundle = SplashSnapEventLoadingActivity.getIntentBundle( true );
            bundle.putString( "snapEventAppId", qpMultiEventManager.getCurrentQuickEventId() );

            Intent splashEventIntent = new Intent( this, SplashSnapEventLoadingActivity.class );
            // Both bundles are merged into the extras; the second also carries the current event's
            // app id under snapEventAppId.
            splashEventIntent.putExtras( SplashSnapEventLoadingActivity.getIntentBundle( true ) );
            splashEventIntent.putExtras( bundle );
            startActivityForResult( splashEventIntent, INTENT_SPLASH_EVENT_SPLASH );
        }else{
            result = false;
        }

        return result;
        
    }
    
    /**
     * Initiates the login of the current quickevent when it uses global login, or when a login was requested through the intent extras.
     * @return True if function should block redirects, otherwise false so application start can continue.
     */
    public boolean showEventLogin() {

        boolean result = true;
        String containerAppId = QPMultiEventManagerImpl.getInstance().getContainerAppId();
        QPContext qpContext = new QPContext(containerAppId);
        QPLocaleAccessor localeAccessor = new QPLocaleManagerCore(qpContext);
        MySnapEventDAO mMySnapEventDAO = new MySnapEventDAOImpl(qpContext, localeAccessor);

        String currentAppId = qpMultiEventManager.getCurrentQuickEventId();
        QPQuickEvent qpQuickEvent = (QPQuickEvent)qpMultiEventManager.getSnapEventByAppId(currentAppId);
        boolean hasMySnapEvent = mMySnapEventDAO.isMySnapEvent(currentAppId);

        // First case: the event uses global login, the user is logged out, and the container-bound
        // DAO's isMySnapEvent is true for the current app id.
        if( qpQuickEvent.isGlobalLogin() && !qpQuickEvent.getQPUserManager().getUserLoggedIn() && hasMySnapEvent ) {

            Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
            Bundle bundle = new Bundle();
            // setDisplayShowHomeEnabled is passed as false only when the container is disabled.
            if( ! qpMultiEventManager.isSnapAppContainerEnabled() ) {
                bundle.putBoolean( "setDisplayShowHomeEnabled", false );
            }
            bundle.putString( "snapEventAppId", currentAppId );
            bundle.putString( "component_id", logOnIntent.getStringExtra( "component_id" ) );
            logOnIntent.putExtras( bundle );
            startActivityForResult( logOnIntent, INTENT_LOGIN_EVENT_GLOBAL_REQUEST );
            
        } else if (getIntent().getExtras() != null 
                && getIntent().getExtras().getBoolean( QMBundleKeys.APPLICATION_START_REQUEST_FOR_LOGIN, false ) 
                && getIntent().getExtras().containsKey( "component_index" ) ) {
            
            Intent logOnIntent = qpQuickEvent.getQPUserManager().getLogOnView();
            // Second case, triggered by extras from getShowLoginIntentBundle: all launching
            // extras, including STEP and component_index, are forwarded to the login screen.
            Bundle bundle = getIntent().getExtras();
            bundle.putString( "snapEventAppId", currentAppId );
            bundle.putString( "component_id", logOnIntent.getStringExtra( "component_id" ) );
            logOnIntent.putExtras( bundle );
            startActivityForResult( logOnIntent, INTENT_LOGIN_EVENT_GLOBAL_REQUEST );
            
        } else {
            // No login is needed; the false return lets the pass continue to the intro video step.
            result = false;
        }
        return result;
    }

    public boolean playContainerIntroVideo() {

        boolean result = false;
        QPQuickEvent event = (QPQuickEvent) qpMultiEventManager.getContainerQuickEvent();

        QPWelcomeVideoContainerComponent welcomeComponent = (QPWelcomeVideoContainerComponent)event.getQPComponentsByName().get( QPWelcomeVideoContainerComponent.getComponentName() );
        Intent intent = welcomeComponent.getVideoIntent(getApplicationContext(), qpMultiEventManager.getContainerAppId());

        //check to ensure if the videos_uri had a valid value
        if (intent.getIntExtra(QMBundleKeys.VIDEOS_URI, 0) != 0) {
            // Reached only when the intent's VIDEOS_URI int extra is non-zero; the video is
            // started without a request code.
            startActivity(intent);
            result = true;
        }

        return result;
    }

    /**
     * It is true if it had to go to the intro video.  Meaning the method should block redirects.
     */
    public boolean playSnapIntroVideo() {
        boolean result = true;

        // Uses the current event, whereas playContainerIntroVideo uses the container event.
        QPQuickEvent event = (QPQuickEvent) qpMultiEventManager.getCurrentQuickEvent();
        
        //only show the intro video if the user has not seen it yet.
        if (!event.getQPUserManager().getUserHasSeenIntroVideo(event.getAppId())) {

            QPWelcomeVideoComponent welcomeComponent = (QPWelcomeVideoComponent) event.getQPComponentsByName().get(QPWelcomeVideoComponent.getComponentName());
            if (welcomeComponent != null) {
                Intent intent = welcomeComponent.getVideoIntent(getApplicationContext(), qpMultiEventManager.getCurrentQuickEventId());
                startActivity(intent);
                // The seen flag is set at launch; because startActivity yields no
                // onActivityResult, the index stays at this step, and the next pass gets false
                // here and moves on.
                event.getQPUserManager().setUserHasSeenIntroVideo(true, event.getAppId());
            } else {
                // Without a welcome video component this step does not block the chain.
                return false;
            }
        } else {
            result = false;
        }

        return result;
    }

    public boolean showLikeMinded() {
        
        String currentAppId = qpMultiEventManager.getCurrentQuickEventId();
        QPQuickEvent qpQuickEvent = (QPQuickEvent)qpMultiEventManager.getSnapEventByAppId(currentAppId);
        // The survey is shown only to a logged-in user whose current event has the like-minded
        // component and who has not seen it; any other case returns false and lets the pass reach
        // conference main.
        if( qpQuickEvent.getQPUserManager().getUserLoggedIn() ) {
            QPLikeMindedComponent likeMindedComponent = (QPLikeMindedComponent)qpQuickEvent.getQPComponentsByName().get( QPLikeMindedComponent.getComponentName() );
            if( likeMindedComponent != null ) {
                if( ! qpQuickEvent.getQPUserManager().getUserHasSeenLikeMinded( currentAppId ) ) {
                    Intent likeMindedIntent = likeMindedComponent.getLikeMindedDetailIntent( this );
                    startActivityForResult( likeMindedIntent, INTENT_LIKE_MINDED_SURVEY );
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the step location of the particular function name specified by this paramter.
     * @param funcName name of the redirect method to look up
     * @return step within the REDIRECTS list.
     */
    private static int getStep( String funcName ){

        // Linear search by method name; a name not in the list gives 0, the first step.
        int step = 0 ;

        for( int i = 0; i < REDIRECTS.size(); i++ ) {

            EventObject eventObject = REDIRECTS.get( i );
            if( eventObject.getFuncName().equals( funcName ) ) {
                step = i;
                break;
            }

        }
        return step;
    }

    /**
     * Replaces the manager used by methods that read the field; onCreate sets the field to the
     * singleton, and some methods call the singleton directly instead of the field.
     */
    public void setQPMultiEventManager(QPMultiEventManager qpMultiEventManager){
        this.qpMultiEventManager = qpMultiEventManager;
    }
}
