package com.dralatix.conference.gamification;

import android.content.Context;

import com.dralatix.conference.gamification.view.QRZoneFragmentActivity;
import com.dralatix.quickstart.configuration.QPSingleViewComponent;
import com.dralatix.quickstart.configuration.QPQuickEvent;

import dagger.ObjectGraph;

/**
 * The game's QR zone, where the attendee scans or enters game codes (a row of the game list).
 */
public class QPGameQRZoneComponent extends QPSingleViewComponent {

	public QPGameQRZoneComponent(Context context, QPQuickEvent qpQuickEvent, ObjectGraph appObjectGraph) {
		super(context, qpQuickEvent, appObjectGraph);
	}

	public static String getComponentName() {
		return "Game QR Zone";
	}

	@Override
	protected Class<?> getMainViewActivity() {
		return QRZoneFragmentActivity.class;
	}
}
