/*
 * Draws a red rounded count over a corner of a target view. The constructor styles the badge and
 * hides it, then moves the target into a new FrameLayout at the target's old index and with its
 * layout params, adding the badge last so it draws on top. show and hide only switch visibility,
 * and setBadgePosition pins the badge to the top left or top right of that frame.
 */
package com.dralatix.core.view.textview.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small count drawn over a corner of another view (the target), hidden until shown.
 */
public class BadgeView extends TextView {

    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;

    private GradientDrawable mBackground = new GradientDrawable();

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setPadding(8, 0, 8, 0);
        mBackground.setCornerRadius(16);
        mBackground.setColor(Color.RED);
        setBackgroundDrawable(mBackground);
        setVisibility(View.GONE);
        setBadgePosition(POSITION_TOP_RIGHT);
        // Runs after setBadgePosition, so the frame's addView picks up the FrameLayout params
        // already set on the badge.
        attach(context, target);
    }

    /** Puts the target and the badge in one frame, where the target stood. */
    private void attach(Context context, View target) {
        // A null target, or one not yet inside a ViewGroup, is left alone; the badge then has no
        // parent and never appears.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        // A view can have only one parent, so the target must leave its parent before joining the
        // frame; the frame takes its index and params so the surrounding layout is unchanged.
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(context);
        parent.addView(frame, index, params);
        frame.addView(target);
        frame.addView(this);
    }

    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Any value other than POSITION_TOP_LEFT gives the top right corner.
        params.gravity = Gravity.TOP | (position == POSITION_TOP_LEFT ? Gravity.LEFT : Gravity.RIGHT);
        setLayoutParams(params);
    }

    public void setBadgeBackgroundColor(int color) {
        mBackground.setColor(color);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
