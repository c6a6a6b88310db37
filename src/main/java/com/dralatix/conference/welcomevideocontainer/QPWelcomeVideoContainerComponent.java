package com.dralatix.conference.welcomevideocontainer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.QMBundleKeys;
import com.dralatix.common.VideoPlayActivity;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The container app's intro video: a raw resource of the app named by the component's "video" field.
 * Its intent carries the raw resource id (0 when the app has no such video).
 */
public class QPWelcomeVideoContainerComponent extends QPSingleViewComponent {

	public QPWelcomeVideoContainerComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Welcome Video Container";
	}

	/** The intent playing the container's intro video (VIDEOS_URI is 0 when there is none). */
	public Intent getVideoIntent(Context context, String appId) {
		String videoName = getFieldWithKey("video");
		int rawId = 0;
		if (!TextUtils.isEmpty(videoName)) {
			rawId = context.getResources().getIdentifier(videoName, "raw", context.getPackageName());
		}
		Intent intent = new Intent(context, VideoPlayActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(QMBundleKeys.VIDEOS_URI, rawId);
		bundle.putString("snapEventAppId", appId);
		bundle.putString("component_id", getComponentId());
		intent.putExtras(bundle);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return VideoPlayActivity.class;
	}

	@Override
	public Intent getMainViewIntent(Context context) {
		return getVideoIntent(context, getQPQuickEvent().getAppId());
	}
}
