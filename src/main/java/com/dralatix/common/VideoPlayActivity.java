/*
 * Plays one video full screen in landscape and returns RESULT_OK with the starting intent when
 * playback completes or the skip button is pressed. onCreate reads the video source and a
 * show-controls flag from the extras, turns a digits-only source into a resource URI, optionally
 * attaches the inner VideoController, and starts playback once the player is prepared.
 * VideoController adds a skip button to the standard media controller, and onKeyDown limits which
 * keys reach the default handling.
 */
package com.dralatix.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dralatix.ita.napaexpo2015.R;
import com.dralatix.qmactivity.QMActionBarFragmentActivity;
import com.dralatix.utility.TextUtility;

public class VideoPlayActivity extends QMActionBarFragmentActivity {
	private VideoView mVideoView;
    private boolean showControls;
	public static String VIDEO_INTRO_NAME = "";
	private String mUri;

    /**
     * Builds the extras for a URL source. The controls flag is left unset, so controls default to
     * shown.
     */
    public static Bundle prepareBundle(String videoUrl){
        Bundle bundle = new Bundle();
        bundle.putString(QMBundleKeys.VIDEOS_URI, videoUrl);
        return bundle;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_play);
        
        mVideoView = (VideoView) findViewById(R.id.VideoView);
        
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
        setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        
        Bundle bundle = getIntent().getExtras();
		mUri = bundle.getString(QMBundleKeys.VIDEOS_URI);
        showControls = bundle.getBoolean(QMBundleKeys.VIDEOS_SHOW_CONTROLS, true);

        // When no string is stored, the same key is read as an int resource id. A missing key
        // gives 0, so mUri becomes "0".
        if(TextUtils.isEmpty(mUri)){
        	mUri = ""+bundle.getInt(QMBundleKeys.VIDEOS_URI);
        }
        
        Uri uri;
        //Digits-only paths are resource ids in the app package
        if(TextUtils.isDigitsOnly(mUri)){
        	uri = Uri.parse("android.resource://"+getApplication().getPackageName()+"/"+mUri);
        }else{
        	uri = Uri.parse(mUri);
        }

        VideoController mc = null;
        if(showControls){
            mc = new VideoController(VideoPlayActivity.this);
        }
        
        // When showControls is false, mc is null and the video plays without playback controls.
        mVideoView.setMediaController(mc);
        mVideoView.setVideoURI(uri);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        mVideoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				// Playback starts automatically as soon as the source is prepared, with no user
				// action.
				mp.start();
			}
        });
        
        mVideoView.setOnCompletionListener(new OnCompletionListener() {
        	@Override
        	public void onCompletion(MediaPlayer mp) {
        		setResult(Activity.RESULT_OK, getIntent());
        		finish();
        	}
		});
    } 
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean doSuper = false;
       
    	// Only the first back press (not its auto-repeats) and the search key reach the default
    	// handling. Every other key returns false without it.
    	if((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_SEARCH){
    		doSuper = true;
    	}
    	return doSuper ? super.onKeyDown(keyCode, event) : false;
    }

	@Override
	protected void styleViews() {
	}

	@Override
	protected void bindContents() {
	}

	private class VideoController extends MediaController{
        public VideoController(Context context) {
			super(context);
		}

        @Override
        public void setAnchorView(View view){
        	super.setAnchorView(view);
    		Button closeButton = new Button(getContext());
        	closeButton.setBackgroundResource(R.drawable.button_template_selector);
    		closeButton.setPadding(10, 0, 0, 10);
    		closeButton.setText(R.string.Video_skip);
    		TextUtility.setTextStyle(closeButton, styleSheet.getDefaultTextSize(), styleSheet.getButtonTextColor(), Typeface.BOLD);
    		closeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_OK, getIntent());
					finish();
				}
    		});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT;
    		addView(closeButton, params);
        }
	}
}
