package com.dralatix.conference.welcomevideo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.dralatix.common.VideoPlayActivity;
import com.dralatix.conference.literals.model.QPLiteral;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The event's welcome video, played once when the user first opens the event: the component's "videoUrl"
 * field or url, else the event's "VideoUrl" literal.
 */
public class QPWelcomeVideoComponent extends QPSingleViewComponent {

	public QPWelcomeVideoComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Welcome Video";
	}

	/** The address of the video to play. */
	public String getVideoUrl() {
		String url = getFieldWithKey("videoUrl");
		if (TextUtils.isEmpty(url)) {
			url = getUrl();
		}
		if (TextUtils.isEmpty(url)) {
			QPLiteral literal = getQPQuickEvent().getLiteralDAO().getLiteralByKey("VideoUrl");
			if (literal != null) {
				url = literal.getAndroidStr();
			}
		}
		return url == null ? "" : url;
	}

	/** The intent playing the welcome video of the event with this app id. */
	public Intent getVideoIntent(Context context, String appId) {
		Intent intent = new Intent(context, VideoPlayActivity.class);
		Bundle bundle = VideoPlayActivity.prepareBundle(getVideoUrl());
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
