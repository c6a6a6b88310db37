/*
 * Static helpers shared by the app's activities. initActivity loads the event configuration,
 * registers the caller's receiver for screen on/off broadcasts and creates a fresh shared cursor
 * map; onDestroy closes the cursors in a map and unregisters that receiver, so the two calls must
 * be paired with the same receiver. Bundle lookups read "snapEventAppId", "component_id" and
 * "list_item_index" and resolve them through the QPMultiEventManagerImpl singleton. The header,
 * title and background helpers cast the Context to Activity and find views by fixed ids, so they
 * need a live Activity whose content view is already set.
 */
package com.dralatix.qmactivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.dralatix.analytics.QuickAnalytics;
import com.dralatix.application.QMApplication;
import com.dralatix.conference.core.user.QPUserManagerCore;
import com.dralatix.conference.search.QPSearchComponent;
import com.dralatix.conference.start.ApplicationStart;
import com.dralatix.conference.start.QPStartComponent;
import com.dralatix.core.QPContext;
import com.dralatix.core.data.QPDBContext;
import com.dralatix.core.database.QPDatabaseManagerImpl;
import com.dralatix.core.tools.file.QPFileManager;
import com.dralatix.core.tools.file.QPFileManagerCore;
import com.dralatix.core.tools.log.QL;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmstylesheet.QPStyleSheet;
import com.dralatix.quickstart.configuration.QMGlobalsXMLParser;
import com.dralatix.quickstart.configuration.QPComponent;
import com.dralatix.quickstart.configuration.QPLayout;
import com.dralatix.quickstart.configuration.QPMultiEventManager;
import com.dralatix.quickstart.configuration.QPMultiEventManagerImpl;
import com.dralatix.quickstart.configuration.QPQuickEvent;
import com.dralatix.quickstart.model.Application;
import com.dralatix.utility.ActivityUtility;
import com.dralatix.utility.DrawableUtility;
import com.dralatix.utility.QMSharedPreferenceUtility;
import com.dralatix.utility.TextUtility;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class QMCommon {

	private static final String TAG = QMCommon.class.getName();

	/**
	 * Sentinel for "no component index"; qComponentIndex starts with this value.
	 */
	private static final int FLAG_ACTIVITY_NONE = -1;
	
	/** QP component info **/
    private static QPComponent qpComponent;
    private static int qComponentIndex = FLAG_ACTIVITY_NONE;

	/**
	 * Shared cursor map, replaced on each initActivity call; getCursorsRepo returns null until the
	 * first call.
	 */
	private static Hashtable<String, Cursor> qCursorsRepo;


	/**
	 * Configuration and sessions are set up before the receiver is registered. The receiver stays
	 * registered until onDestroy unregisters it.
	 */
	public static void initActivity(Bundle savedInstanceState, Activity context, BroadcastReceiver mReceiver){
		initializeComponentsAndSessions(context, savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF); 

		context.registerReceiver(mReceiver, filter);

		// Each call installs a new empty map, so getCursorsRepo returns the map from the most
		// recent initActivity.
		QMCommon.qCursorsRepo = new Hashtable<>();

		//Avoids flicker
		context.getWindow().setFormat(PixelFormat.RGBA_8888);
		context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);

	}

	/**
	 * Returns null when the bundle is null, the app id is empty, or component_id is missing or
	 * empty. When list_item_index is present and the component has list items, that item is
	 * returned; for example, index 2 gives the third item. An index outside the list makes
	 * List.get throw IndexOutOfBoundsException.
	 */
	public static QPComponent initQPComponent(Bundle bundle){
    	QPComponent component = null;
        if (bundle != null) {
        	
            String appId = bundle.getString("snapEventAppId");
            if (!TextUtils.isEmpty(appId)) {
            	if (bundle.containsKey("component_id") && !TextUtils.isEmpty(bundle.getString("component_id"))) {
     	 		QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
	     	 	QPQuickEvent qpQuickEvent = multiEventManager.getSnapEventByAppId(appId);
	     	 	String componentId = bundle.getString("component_id");
	 	   		QPComponent availComponent = (QPComponent) qpQuickEvent.getQPComponentsById().get(componentId);	 
	 	   		if(bundle.containsKey("list_item_index") && !availComponent.getComponentListItems().isEmpty()){
	 	   			int qComponentListItemIndex = bundle.getInt("list_item_index");
								List<QPComponent> items = availComponent.getComponentListItems();
		 	   	   component = (QPComponent) items.get(qComponentListItemIndex);
	 	    		} else{
	 	    			component = availComponent;
	 	    		}
            	}
            } else {
            	QL.tag(TAG).w("No appId was passed in the bundle");
            }
        } else {
        	QL.tag(TAG).w("Bundle is empty");
        }
        
        return component;
    }
    
    /**
     * Returns null for a null bundle or an empty app id, and logs a warning only in the second
     * case.
     */
    public static QPQuickEvent initQPSnapEvent(Context context, Bundle bundle){
    	QPQuickEvent qpQuickEvent = null;
        if (bundle != null) {
            String snapEventAppId = bundle.getString("snapEventAppId");
            if (!TextUtils.isEmpty(snapEventAppId)) {
     	 		QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
	     	 	qpQuickEvent = multiEventManager.getSnapEventByAppId(snapEventAppId);
            } else {
            	QL.tag(TAG).w("No appId was passed in the bundle");
            }
        }
        return qpQuickEvent;
    }
	


	/**
	 * Opens search for the event currently selected in the manager, and does nothing when no
	 * current event id is set.
	 */
	static final void launchSearchView(Context context ){
    	QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
    	String appId = multiEventManager.getCurrentQuickEventId();
    	if(!TextUtility.isEmpty(appId)){
    		QPQuickEvent qpQuickEvent = multiEventManager.getSnapEventByAppId(appId);
    		QPSearchComponent searchComponent = new QPSearchComponent(context, qpQuickEvent, null);
	        Intent intent = searchComponent.getMainViewIntent(context);
	        context.startActivity(intent);
    	}
		
	}
	
	
	/**
	 * The header first has its background resource cleared, then gets the bar tint colour. If
	 * reading the style throws, the bg_header drawable is used instead. For the title, an explicit
	 * _title wins; otherwise the component's title is used; with neither, the text is left as it
	 * was. Size and colour are always applied when the title view exists, so style must not be
	 * null in that case.
	 */
	static final void setActivityTitle(Context context, QPComponent qpComponent, String _title, QPStyleSheet style){

		ViewGroup headerView =  (ViewGroup) ((Activity)context ).findViewById(R.id.headerBarLayout);
		if (headerView != null) {
			try {
				headerView.setBackgroundResource(0);
				headerView.setBackgroundColor(style.getBarTintColor());	
			} catch (Exception e) {
				headerView.setBackgroundResource(R.drawable.bg_header);
			}
		 
		}
	
		TextView title = (TextView) ((Activity)context).findViewById(R.id.titleTextView);

	    if (title != null) {
	    	
	    	if(!TextUtils.isEmpty(_title)) {
	    		title.setText(_title);
	    	} else if(null != qpComponent){
	    		boolean conferenceHide = false;
	    		try {
	    			//Hiding the title is currently disabled.
	    			if (conferenceHide){
	    				title.setVisibility(View.GONE);
	    			} else {
	    				title.setText(qpComponent.getTitle());
	    			}
	    		}catch(NullPointerException e) {
	    			if (ActivityUtility.isRunningDebugMode(context)) {
	    				title.setText("NullPointerException e: component title not set properly");
	    			} else {
	    				title.setText("");
	    			}
	        	}
	    	} 
	    	title.setTextSize(style.getHeaderTitleSize());
	    	title.setTextColor(style.getHeaderTitleColor());
	    	
	    } 
	}

    /**
     * With componentSearch true, the current event's start component is opened with CLEAR_TOP,
     * which returns to an existing instance instead of stacking a new one. The exception is
     * container mode with no logged-in user. That case, and componentSearch false, both launch
     * ApplicationStart for the container app id.
     */
    public static void goToHomeScreen(final Context context, boolean componentSearch) {

    	QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
    	multiEventManager.getContainerQuickEvent();
    	if(componentSearch){
    		boolean goToConfStart = true;
    		
			if (multiEventManager.isSnapAppContainerEnabled()) {
				if (!QPUserManagerCore.sharedUserManager().getUserLoggedIn()) {
					goToConfStart = false;
				}
			}
			if(goToConfStart){
	            QPQuickEvent currentQPQuickEvent = multiEventManager.getSnapEventByAppId(multiEventManager.getCurrentQuickEventId());
	    		QPComponent qpStartComponent = (QPComponent) currentQPQuickEvent.getQPComponentsByName().get(QPStartComponent.getComponentName());//current appID
	    		Intent intent = qpStartComponent.getMainViewIntent(context);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
			} else {
				Bundle appIntent = ApplicationStart.getShowConferenceMainIntentBundle();
				appIntent.putString("snapEventAppId", multiEventManager.getContainerAppId());
				Intent intent = new Intent(context, ApplicationStart.class);
				intent.putExtras(appIntent);
				context.startActivity(intent);
			}
    	} else{
			Bundle appIntent = ApplicationStart.getShowConferenceMainIntentBundle();
			appIntent.putString("snapEventAppId", multiEventManager.getContainerAppId());
			Intent intent = new Intent(context, ApplicationStart.class);
			intent.putExtras(appIntent);
			context.startActivity(intent);
    	}
    	
	}

	/**
	 * Makes the contents view visible. Any failure, such as a non-Activity context or a missing
	 * view, is ignored.
	 */
	static final void refresh(Context context){
		
		try
		{
			Activity act = (Activity) context;
	 		ViewGroup rootView  = (ViewGroup)act.findViewById(R.id.contents);
	 		rootView.setVisibility(View.VISIBLE);
		}catch (Exception e)
		{}
	
	}

	/**
	 * getIdentifier returns 0 when layout.getBackground() names no drawable in the app package.
	 * Only in that case, and only for the start component, the image is loaded from the event's
	 * Artifacts storage. If that file can't be decoded, the named-drawable overload is used. In
	 * every other case, including when the resource was found, the stylesheet's background colour
	 * is what gets applied.
	 */
	static final void setBackground(Context context, String componentName, QPLayout layout, QPQuickEvent qpQuickEvent) throws Exception{
		int imageResource = context.getResources().getIdentifier(layout.getBackground(), "drawable", context.getPackageName());
		if (imageResource == 0 && componentName.equals(QPStartComponent.getComponentName())){
			
			 QPFileManager fileManagerCore = new QPFileManagerCore(context);
			 // The file name comes from the event's own layout, not from the layout parameter.
			 String fileName = qpQuickEvent.getLayout().getBackground();
			 File artifact = fileManagerCore.getFile(qpQuickEvent.getQPContext(), QPFileManager.LOCAL_STORAGE_FOLDER_TYPE.Artifacts, fileName);
			 String filePath = artifact.getAbsolutePath();
			 Drawable homeScreen = Drawable.createFromPath(filePath);
			 if(homeScreen == null){
				 setBackground(context, layout.getBackground(), qpQuickEvent);
			 } else{
				setBackground(context, homeScreen);
			 }
		} else{
			setBackground(context, imageResource, qpQuickEvent.getStyleSheet());
		} 
	}
	
	/**
	 * Each background overload needs an Activity with a view whose id is layout. When that view is
	 * missing, it logs and returns without changing anything.
	 */
	static final void setBackground(Context context, Drawable homeScreen) throws Exception{
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if (layout == null){
			QL.tag(TAG).d( "Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"" );
			return;
		}
		layout.setBackgroundDrawable(homeScreen);
	}
	

	static final void setBackground(Context context, String imageResourceName, QPQuickEvent qpQuickEvent) throws Exception {
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if (layout == null){
			QL.tag(TAG).d( "Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"" );
			return;
		}

		// The drawable is always looked up under the fixed name image_main_bg for this event.
		Drawable bg = DrawableUtility.getDrawable(context, "image_main_bg", qpQuickEvent);
		layout.setBackgroundDrawable(bg);
	}

	static final void setBackground(Context context, int imageResource, QPStyleSheet styleSheet) throws Exception {
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if (layout == null){
			QL.tag(TAG).d( "Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"" );
			return;
		}
		layout.setBackgroundColor(styleSheet.getBackgroundColor());
	}

	/**
	 * Unlike the other helpers, a missing layout view here is reported through a debug message
	 * instead of the log.
	 */
	static final void setBackgroundColor(Context context, int color) throws Exception
	{
		ViewGroup layout = (ViewGroup) ((Activity) context).findViewById(R.id.layout);
		if (layout == null){
			ActivityUtility.showDebugMessage(context,    "Failed to find R.id.layout.  Must name the view android:id=\"@+id/layout\"");
		}
		else{
			layout.setBackgroundColor(color);
		}
	}

    /**
     * Returns without doing anything when the map is null, or when both the cursor and the key are
     * null. A null or blank key gets a generated key from the map size, doubled until it is
     * unused: with size 1 and "1" taken, it tries "11", then "1111". A cursor already stored under
     * the key is closed before it is replaced, so the map owns its cursors. A null cursor with a
     * key still closes the stored one, and then Hashtable.put throws NullPointerException.
     */
    static final void manageCursor(Hashtable<String, Cursor> qCursorsRepo, Cursor qCursor, final String qCursorKey){
        if (qCursorsRepo == null || (qCursor == null && qCursorKey == null)){
            return;
        }

        String _key = qCursorKey;
        if (_key == null || TextUtils.isEmpty(_key.trim())) {
            _key = Integer.toString(qCursorsRepo.size());
            while(qCursorsRepo.containsKey(_key)) {
                _key += _key;
            }
        }
        if (qCursorsRepo.containsKey(_key)) {
            final Cursor _c = qCursorsRepo.get(_key);
            _c.close();
        }
        qCursorsRepo.put(_key, qCursor);
    }

    /**
     * Closes every stored cursor but leaves the entries in the map.
     */
    static final void clearCursorRepo(Hashtable<String, Cursor> cursorRepo) {
    	Cursor c;
    	if (null != cursorRepo) {
	        for(Enumeration<Cursor> e = cursorRepo.elements(); e.hasMoreElements(); ) {
	          c = e.nextElement();
	          c.close();
	        }
    	}
    }

	/**
	 * The app context is set only once. The event id comes from the saved state and is null when
	 * absent. Configuration is loaded only when that event is not available yet. Once the initial
	 * DB encryption flag is set, a successful parse also parses the ConferenceDB tables for the
	 * selected locale. A failed parse in container mode resets the event.
	 */
	static final void initializeComponentsAndSessions(Activity context, Bundle savedInstanceState) {
        if (QMApplication.context == null) {
            ((QMApplication) context.getApplication()).setContext(context);
        }

        QPMultiEventManager multiEventManager = QPMultiEventManagerImpl.getInstance();
        String snapEventAppId = null;
        if (savedInstanceState != null) {
        	snapEventAppId = savedInstanceState.getString("snapEventAppId");
        }
        if(!multiEventManager.isQuickEventAvailable(snapEventAppId)){
        	QMGlobalsXMLParser globalsXMLParser = new QMGlobalsXMLParser(context, new QPContext(snapEventAppId));
			if (QMSharedPreferenceUtility.getBooleanSharedPreferences(context, "applicationHasDoneInitialDBEncryption", false))  {
	        	QPQuickEvent qpQuickEvent = multiEventManager.getSnapEventByAppId(snapEventAppId);
	        	if (globalsXMLParser.start(context)) {
	        		if (qpQuickEvent != null) {
	            		QPDBContext conferenceDb_Context = new QPDBContext(snapEventAppId, qpQuickEvent.getQPEventLocaleManager().getSelectedLocale());
						QPDatabaseManagerImpl.getInstance(context).getQPDatabase(conferenceDb_Context, "ConferenceDB").parseTables();
	        		}
	        	}else {
					if (multiEventManager.isSnapAppContainerEnabled() && qpQuickEvent != null){
						qpQuickEvent.reset();
					}
				}
    		} else{
    			globalsXMLParser.start(context);
    		}
    		// Mode 0 is Context.MODE_PRIVATE. Preferences and the time zone are set up only on the
    		// path that loaded configuration.
    		QMSharedPreferenceUtility.settings = context.getSharedPreferences("MyPrefsFile", 0);
    		initializeGlobalSharedPreferences(context);
        }
    }
	/**
	 * Writes globalTimeZone from the current event, or from the container event when there is no
	 * current one. It does so only when neither globalTimeZone nor timeZoneFromQuickstartCMS is
	 * stored. On that path the chosen event must be non-null.
	 */
	static final void initializeGlobalSharedPreferences(Context ctx){
		String previousTimeZone = QMSharedPreferenceUtility.getStringSharedPreferences(ctx, "globalTimeZone", "");
		QPMultiEventManager multiEventMgr = QPMultiEventManagerImpl.getInstance();
	    QPQuickEvent mEvent = multiEventMgr.getSnapEventByAppId(multiEventMgr.getCurrentQuickEventId());
	    if(mEvent == null){
	    	mEvent = multiEventMgr.getContainerQuickEvent();
	    }
	    
	    if(TextUtils.isEmpty(previousTimeZone)){
	    	String quickstartTimeZone = QMSharedPreferenceUtility.getStringSharedPreferences(ctx, "timeZoneFromQuickstartCMS", "");
	    	if(TextUtils.isEmpty(quickstartTimeZone)){
	    		QMSharedPreferenceUtility.putStringSharedPreferences(ctx, "globalTimeZone", mEvent.getTimezone());
	    	}
	    }
	}

	/**
	 * Runs the same setup again. Configuration is reloaded only when the event is still
	 * unavailable.
	 */
	static void onStart(Activity activity, Bundle savedInstanceState) {
		initializeComponentsAndSessions(activity, savedInstanceState);
	}
    /**
     * Looks only at the top running task. It returns true when that task's top activity belongs to
     * another package, and false when the list is empty.
     */
    private static boolean isApplicationBroughtToBackground(final Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the app as backgrounded and stops the analytics session only when another package is
     * in front.
     */
    static final void resetApplicationStatus(Context context) {
        if (isApplicationBroughtToBackground(context)) {
            Application.setInBackgroundMode(true);
            QuickAnalytics.stopSession("");
        }
    }
    public static QPComponent getQPComponent() {
		return qpComponent;
	}

	public static int getComponentIndex() {
		return qComponentIndex;
	}

	public static Hashtable<String, Cursor> getCursorsRepo() {
		return qCursorsRepo;
	}
	/**
	 * The receiver must be the one registered in initActivity; passing an unregistered receiver
	 * makes unregisterReceiver throw IllegalArgumentException.
	 */
	static final void onDestroy(Context context, BroadcastReceiver mReceiver, Hashtable<String, Cursor> qCursorsRepo) {
        clearCursorRepo(qCursorsRepo);
        if (mReceiver != null) context.unregisterReceiver(mReceiver);
    }

}
