package com.dralatix;

import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Toasts as the platforms the app was written for made them: a text toast comes with its view (the app's
 * ActivityUtility.showSmartToastMessage sets a click listener on it). Android 11+ and Robolectric's own shadow give
 * text toasts no view, so every "smart" toast of the app fails there.
 */
@Implements(Toast.class)
public class LegacyToastShadow extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // The shadow's toast is kept, so Robolectric still records the toast and its text.
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        // This is the view the app's smart toast sets its click listener on; without it that
        // listener setup fails.
        toast.setView(view);
        return toast;
    }
}
