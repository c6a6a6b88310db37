/*
 * Static helpers that activities call to launch other screens (system browser, the in-app web
 * view, calendar editor, dialer, email chooser, document viewers), to show toasts and dialogs, to
 * measure the screen and its density, and to check connectivity and debug state. Network-bound
 * launches first call isOnline and show a localized toast instead when offline; user-facing texts
 * come from L with a string resource as fallback. Shared state is the cached screen size below and
 * the static QMApplication.context, which isOnline may fill in and several helpers fall back on
 * when given no context.
 */
package com.dralatix.utility;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.dralatix.application.QMApplication;
import com.dralatix.common.QMBundleKeys;
import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMWebActivity;
import com.dralatix.quickstart.configuration.QPQuickEventBase;
import com.dralatix.quickstart.localization.L;

import java.io.File;
import java.util.List;

public class ActivityUtility {
	public static String DEVELOPMENT_ANDROID_ID= "com.dralatix.conference13";
	public static final int ACTIVITY_UTILITY_SHOW_EMAIL_COMPOSER_REQUEST_CODE = 932369;
	
	/**
	 * Zero means not measured yet; getWindowWidth and getWindowHeight fill these on first use and
	 * return them from then on, even if the display later changes size.
	 */
	private static int SCREEN_WIDTH = 0;
	private static int SCREEN_HEIGHT = 0;

	public static String getObjectTag(Object o){
		// Uses the runtime class, so a subclass instance yields the subclass's simple name, and an
		// anonymous class yields an empty string.
		return o.getClass().getSimpleName();
	}


	public static void openInDeviceBrowser(Context context, String url){
		if(!isOnline(context)){
			showMissingInternetToast(context);
		} else {
			if(!url.startsWith ("http")){
				url = "http://" + url;
			}
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
			// NEW_TASK lets this start from a non-Activity context such as the application
			// context.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_BROWSABLE);
			context.startActivity(i);
		}		
	}

	public static void openUrlInAppBrowser(Context context, String activityTitle, String url, boolean enableZoomControls, boolean enableJavaScript){
        Intent myIntent = new Intent(context, QMWebActivity.class);
        // Always opens inside QMWebActivity from the network with no inline content; zoom,
        // JavaScript, title and URL come from the caller.
        Bundle newExtras =  new QPWebViewBundleBuilderImpl().launchInDefaultBrowser( false )
        													.loadFromWeb( true )
        													.enableZooming(enableZoomControls)
        													.enableJavaScript(enableJavaScript)
        													.titleActivity(activityTitle)
        													.url(url)
        													.content(null)
        													.build();
        
        myIntent.putExtras(newExtras);
        context.startActivity(myIntent);
	}

	/**
	 * Create a new Calendar event on the Device 
	 * @param eventTitle
	 * @param description
	 * @param eventStartTimeOffsetSeconds start time in seconds
	 * @param eventEndTimeOffsetSeconds end time in seconds
	 * @param location
	 */
	public static void createCalendarEventOnDevice (Context context, String eventTitle, String description, long eventStartTimeOffsetSeconds, long eventEndTimeOffsetSeconds, String location ){
		long currentTimeZone = DateTimeExtensions.getCurrentTimeZone().getRawOffset();

		// The calendar editor reads beginTime and endTime in milliseconds, so seconds are scaled
		// by 1000; for example 1,700,000,000 s becomes 1,700,000,000,000 ms, well within a long.
		long startTimeOffsetMilliseconds = eventStartTimeOffsetSeconds*1000;
		long endTimeOffsetMilliseconds = eventEndTimeOffsetSeconds*1000;
		
		Intent intent = new Intent(Intent.ACTION_EDIT);
		intent.setType("vnd.android.cursor.item/event");
		intent.putExtra("allDay", false);
		intent.putExtra("description", description);
		intent.putExtra("eventLocation", location);
		intent.putExtra("eventTimezone", DateTimeExtensions.getCurrentTimeZone().getDisplayName());
		intent.putExtra("beginTime", (startTimeOffsetMilliseconds));
		intent.putExtra("endTime", (endTimeOffsetMilliseconds));
		intent.putExtra("title", eventTitle);
		context.startActivity(intent);
	}

	public static boolean dialNumber(Context ctx, Uri phoneNumberUri){
		boolean canCall = true;
		// Without a dialer the number is shown in a toast instead and false is returned, so
		// callers can tell the call was not started.
		if (isIntentAvailable(ctx, Intent.ACTION_DIAL)) {
			Intent i = new Intent(Intent.ACTION_DIAL, phoneNumberUri);
			ctx.startActivity(i);
		} else {
			String phoneString = phoneNumberUri.toString();
			// The "tel:" search is case-insensitive through toLowerCase, but the number is cut
			// from the original string; for example "TEL:0123" gives "0123".
			String phoneNumber = phoneString.substring(phoneString.toLowerCase().indexOf("tel:") + "tel:".length());
			String localizedString = L.getString(L.ALERT_PLEASE_CALL, ctx.getString(R.string.ALERT_PLEASE_CALL), phoneNumber);
			showShortToastMessage( ctx, localizedString);
			canCall = false;
		}
		return canCall;
	}
	/**
	 * Check if the support application is available for the passed in Intent Type
	 * @param context the context of the calling Activity 
	 * @param action the Intent type
	 */
	public static boolean isIntentAvailable(Context context, String action) {
	    final PackageManager packageManager = context.getPackageManager();
	    final Intent intent = new Intent(action);
	    List<ResolveInfo> resolveInfo =
	            packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	    if (resolveInfo.size() > 0) {
	        return true;
	    }
	    return false;
	}

	public static Intent getEmailComposerIntent(Context ctx, String emailAddress, String title, String message){
		// Delegates with a fixed, unlocalized chooser title.
		return getEmailComposerIntent(ctx, emailAddress, title, message, "Sending Email...");
	}
	public static Intent getEmailComposerIntent(Context ctx, String emailAddress, String title, String message, String sendingEmailDisplayText){
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/html");
		i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
		i.putExtra(Intent.EXTRA_SUBJECT, title);
		i.putExtra(Intent.EXTRA_TEXT, message);
		// Wrapping in a chooser makes the system ask which app to use each time; the address goes
		// in as a one-element array because EXTRA_EMAIL expects a String array.
		return Intent.createChooser(i, sendingEmailDisplayText);
	}

	public static void showMissingInternetToast(Context ctx){
		showShortToastMessage(ctx, L.getString(L.ALERT_WIFI, ctx.getString(R.string.ALERT_NO_CONNECTION)));	
	}

	public static void showShortLocalizedToastMessage(Context ctx, L localizedStringKey, int defaultStringResourceId){
		showShortToastMessage(ctx, L.getString(localizedStringKey, ctx.getString(defaultStringResourceId)));
	}

	public static final void showShortToastMessage(Context context, String toastMessage){
		Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
	}

	public static final void showLongToastMessage(Context context, String toastMessage){
		Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
	}

	public static final void showSmartToastMessage(Context context, String toastMessage){
		final Toast message = Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT);
		message.show();
		final View m = message.getView();
		// Tapping the toast hides its view at once instead of waiting for it to time out.
		m.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				m.setVisibility(View.GONE);
				
			}
		});
		// Keep the toast visible for about 40 ms per character, at least 2 seconds
		long msge = toastMessage.length()*40;
		if(msge < 2000)msge = 2000; 
		// Each pass schedules one more show at the next whole second below the target; a
		// 100-character message targets 4000 ms and re-shows at 1000, 2000 and 3000 ms, while a
		// 10-character one is raised to 2000 ms and re-shows once at 1000 ms.
		for(int x=1000;x<msge;x+=1000){
			 // A Handler made this way binds to the calling thread's Looper, so this method must
			 // run on a thread that has one, such as the main thread.
			 new android.os.Handler().postDelayed(
					 new Runnable() {
						@Override
						public void run() {
							message.show();
						}
					 },x);
		}
	}

	/**
	 * Unlike isOnline, this also tells the user through a toast when there is no connection, so
	 * callers can just return on false.
	 */
	public static boolean isOnlineForAction(final Context ctx){
		if(!isOnline(ctx)){
			showMissingInternetToast(ctx);
			return false;
		}
		return true;
	}

	/**
	 * Method to display a short Toast for debugging purposes.
	 * The toast will only display if the application is running in debugging mode
	 * @param ctx
	 * @param message
	 * @param toastLength
	 */
	public static void showDebugMessage(Context ctx, String message, int toastLength){
		// The toast shows only in debuggable builds; it is always short.
		if(isRunningDebugMode(ctx) ){
			showShortToastMessage(ctx, message);
		}
		
	}
	
	public static void showDebugMessage(Context ctx, String message){
		showDebugMessage(ctx, message, Toast.LENGTH_SHORT);
	}
	
	public static Bundle createBundleForQMWebActivity( boolean launchInDefaultBrowser,
			boolean loadFromWeb, 
			boolean enableZooming, 
			boolean enableJavaScript,
			String titleActivity,
			String url, 
			String content){
		
		Bundle bundle = new Bundle();
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LAUNCH_IN_DEFAULT_BROWSER, launchInDefaultBrowser);
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_LOAD_FROM_WEB, loadFromWeb);
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_ZOOMING, enableZooming);
		bundle.putBoolean(QMBundleKeys.QM_WEBVIEW_ENABLE_JAVASCRIPT, enableJavaScript);

		// Empty or null strings are left out, so the receiving activity sees a missing key rather
		// than an empty value.
		if(!TextUtils.isEmpty(titleActivity)){
			bundle.putString("activity_title", titleActivity);
		}
		if(!TextUtils.isEmpty(url)){
			bundle.putString(QMBundleKeys.QM_WEBVIEW_URL, url);
		}
		if(!TextUtils.isEmpty(content)){
			bundle.putString(QMBundleKeys.QM_WEBVIEW_CONTENT, content);
		}
		
		return bundle;
	}
	
	public static Intent getOpenDocumentIntent(String filePath){
		File file = new File(filePath);
		Uri path = Uri.fromFile(file);
		Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
		String path_lower = filePath.toLowerCase();
		// Known extensions are matched case-insensitively in a fixed order; the ".doc" and ".docx"
		// checks do not overlap because endsWith compares the whole suffix.
		if( path_lower.endsWith(".pdf") ){
			pdfIntent.setDataAndType(path, "application/pdf");
		} else if( path_lower.endsWith(".png") ) {
			pdfIntent.setDataAndType(path, "image/png");
		} else if( path_lower.endsWith(".jpeg")){
			pdfIntent.setDataAndType(path, "image/jpeg");
		} else if( path_lower.endsWith(".doc") ){
			pdfIntent.setDataAndType(path, "application/msword");
		} else if( path_lower.endsWith(".ppt")){
			pdfIntent.setDataAndType(path, "application/vnd.ms-powerpoint");
		} else if( path_lower.endsWith(".docx")){
			pdfIntent.setDataAndType(path, "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
		} else {
			// Any other extension, ".jpg" included, is looked up in the platform MIME table; for
			// an unknown one the lookup yields null and the intent carries no type.
			String extension = MimeTypeMap.getFileExtensionFromUrl(path.toString()).toLowerCase();
			pdfIntent.setDataAndType(path, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
		}
		pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return pdfIntent;
	}
	
	public static int getTotalNumberOfIconsPerPage(){
		int columns = QPQuickEventBase.HOME_NUMBER_OF_COLUMNS;
		int rows = QPQuickEventBase.HOME_NUMBER_OF_ROWS;
		// Relies on the "deviceIsTablet" preference rather than isDeviceTablet; for example 4
		// columns by 5 rows gives 20 icons per page.
		if( QMSharedPreferenceUtility.getBooleanSharedPreferences(QMApplication.context, "deviceIsTablet", false)){
			columns = QPQuickEventBase.HOME_TABLET_NUMBER_OF_COLUMNS;
			rows = QPQuickEventBase.HOME_TABLET_NUMBER_OF_ROWS;
		}
		int total = columns * rows;
		return total;
	}
	
	public static boolean isDeviceTablet(){
		if(QMApplication.context != null){
			// The flag comes from a boolean resource, so it follows the resource qualifiers of the
			// current configuration.
			return QMApplication.context.getResources().getBoolean(R.bool.isTablet);
		} else {
			return false;
		}
	}
	/*
	 * Gets the effective window height size after the top StatusBar and ActionBar have been subtracted so controls can anchor to the bottom
	 * 
	 * @param ctx The activity context. 
	 */
	public static int getWindowHeightAfterStatusAndActionBar(Context ctx) {
		// Takes away the status bar and a 48 dp action bar; at density 2 with a 1920 px height and
		// a 50 px status bar this gives 1920 - 50 - 96 = 1774.
		return (int) (ActivityUtility.getWindowHeight(ctx) - ActivityUtility.getStatusBarHeight(ctx) - ActivityUtility.convertDipToPx(ctx, 48f));
	}
	
	/*
	 * Gets the resource height value for the internal Android status_bar_height dimension
	 * 
	 * @param ctx The context. Will return zero if the dimension is not found. 
	 */
	public static int getStatusBarHeight(Context ctx) {
	    int result = 0;
	    // Looks the dimension up by name in the "android" package, so it needs no compile-time
	    // resource id.
	    int resourceId = ctx.getResources().getIdentifier("status_bar_height", "dimen", "android");
	    
	    if (resourceId > 0) {
	        result = ctx.getResources().getDimensionPixelSize(resourceId);
	    }
	    
	    return result;
	}

	/*
	 * Gets the effective window height, cached after the first lookup
	 * 
	 * @param ctx The context. 
	 */
	public static int getWindowHeight(Context ctx) {
		// The cache is shared by every caller, so the first context measured decides the height
		// returned to all later ones.
		if (ActivityUtility.SCREEN_HEIGHT > 0) {
			return ActivityUtility.SCREEN_HEIGHT;
		} else {
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			// Display metrics give the size available to the app, which may be smaller than the
			// physical screen.
			display.getMetrics(outMetrics);
			ActivityUtility.SCREEN_HEIGHT = outMetrics.heightPixels;
			return 	ActivityUtility.SCREEN_HEIGHT;
		}
	}
	/*
	 * Gets the effective window width, cached after the first lookup
	 * 
	 * @param ctx The context. 
	 */
	public static int getWindowWidth(Context ctx) {
		if (ActivityUtility.SCREEN_WIDTH > 0) {
			return ActivityUtility.SCREEN_WIDTH;
		} else {
			WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			ActivityUtility.SCREEN_WIDTH = outMetrics.widthPixels;
			return ActivityUtility.SCREEN_WIDTH;
		}
	}
	/*
	 * Converts pixels to DIP's 
	 * @param context The context. 
	 */
	public static float convertPxToDip(Context context, float pixels){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// For example 300 px at density 1.5 gives 200 dip.
		return pixels / metrics.density;	
    }
	/*
	 * Converts DIP's to pixels
	 * @param context The context. 
	 */
	public static float convertDipToPx(Context context, float dip){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.density * dip;
    }
	
	public static int convertDipToPxInt(Context context, int dip){
		// Rounds to nearest, so 3 dip at density 1.5 gives 4.5, which rounds to 5 px.
		return Math.round(convertDipToPx(context, dip));
    }
	
	public static DEVICE_DENSITY getDeviceDensity(){
		return getDeviceDensity(QMApplication.context);
	}
	
	public static DEVICE_DENSITY getDeviceDensity(Context context){
		// Without a context the middle "high" bucket is assumed.
		if(context == null){
			return DEVICE_DENSITY.high;
		} else {
			float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
			
			// Each bucket's upper bound is inclusive; for example 1.5 maps to high, 1.75 to x_high
			// and 3.0 to xx_high.
			if( density <= .75 ){
				return DEVICE_DENSITY.low;
			} else if ( density <= 1){
				return DEVICE_DENSITY.medium;
			} else if ( density <= 1.5){
				return DEVICE_DENSITY.high;
			} else if ( density <= 2){
				return DEVICE_DENSITY.x_high;
			} else {
				return DEVICE_DENSITY.xx_high;
			}
		}
		
	}
	
	public enum DEVICE_DENSITY {
		low,
		medium,
		high,
		x_high,
		xx_high
	}

	public static AlertDialog.Builder getAlertDialogBuilder(Context ctx){
		return new AlertDialog.Builder(ctx);
	}
	
	public static ProgressDialog getProgressDialog(Context ctx, boolean indeterminate, String message){
		ProgressDialog pd = new ProgressDialog(ctx);
		pd.setIndeterminate(indeterminate);
		pd.setMessage(message);
		return pd;
	}
	
	@TargetApi(11)
	public static ProgressDialog getProgressDialog(Context ctx, boolean indeterminate, String title, String message){
		ProgressDialog pd;
		// Before Honeycomb the holo theme constant does not exist, so the default theme is used;
		// TargetApi keeps lint from flagging the newer constructor.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			pd = new ProgressDialog(ctx);
		} else {
			pd = new ProgressDialog(ctx, ProgressDialog.THEME_HOLO_DARK);
		}
		pd.setIndeterminate(indeterminate);
		pd.setTitle(title);
		pd.setMessage(message);
		return pd;
	}

	public static void allowRotation(Context cxt, boolean flag) {
		// The context must be an Activity or the cast throws ClassCastException.
		int curOrientation = ((Activity)cxt).getRequestedOrientation();
		// true lets the sensor choose the orientation, false locks portrait;
		// setRequestedOrientation is called only when the value actually changes.
		if (flag) {
			if( curOrientation != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
				((Activity)cxt).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		} else {
			if( curOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ){
				((Activity)cxt).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	public static boolean isOnline(Context ctx){
		
		// Seeds the shared application context from the first caller when none is set yet, so
		// later context-free helpers can use it.
		if(QMApplication.context == null && ctx != null){
			QMApplication.context = ctx;
		}
		boolean status=false;
		try{
			ConnectivityManager cm = (ConnectivityManager) QMApplication.context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Check mobile first, then wifi
			NetworkInfo netInfo = cm.getNetworkInfo(0);
			if (netInfo != null && netInfo.getState()==NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo = cm.getNetworkInfo(1);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}

		}catch(Exception e){
			e.printStackTrace();     
			// Any failure, including a null connectivity service, counts as offline.
			return false;
		}
		return status;
	}
	
	public static boolean isRunningDebugMode(Context context){
		boolean isRunningDebugMode = false;
		if( context == null ){
			// Falls back to the shared application context; if that is also null, the
			// NullPointerException is caught and false is returned.
			context = QMApplication.context;
		}
		
		try {
    		PackageInfo info =  context.getPackageManager().getPackageInfo( context.getPackageName() , 0 );
    		int myFlags = info.applicationInfo.flags;
    		// FLAG_DEBUGGABLE comes from the manifest's debuggable setting, so this reflects the
    		// build type, not whether a debugger is attached.
    		isRunningDebugMode  = (myFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    	} catch (NameNotFoundException e) {
    	} catch(NullPointerException ne){
    		ne.printStackTrace();
    	}
		
		return isRunningDebugMode;

	}
	
	public static void killAppInDebug(){
		if( ActivityUtility.isRunningDebugMode(QMApplication.context) ){
			// Ends the app's own process outright, without the normal activity teardown, and only
			// in debuggable builds.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Helper method to determine if the app is running under the development package name
	 */
	public static boolean isInProductDevelopment(){
		if( QMApplication.context != null ){
			// DEVELOPMENT_ANDROID_ID is public and not final, so its value at call time is what
			// gets compared; without a shared context the answer is false.
			return (ActivityUtility.DEVELOPMENT_ANDROID_ID.equals(QMApplication.context.getPackageName() ));	
		} else {
			return false;
		}
	}
}
