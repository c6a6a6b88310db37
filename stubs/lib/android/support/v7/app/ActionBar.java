// Stand-in for appcompat-v7's android.support.v7.app.ActionBar: hands on to the framework android.app.ActionBar of the
// activity when its theme has one, and otherwise keeps the values set on it.
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * The action bar of an {@link ActionBarActivity}. Each setter reaches the framework action bar of
 * the activity when there is one; title and custom view are also kept here so that they
 * can be read back when the window has no action bar (then {@link #isShowing()} is false).
 */
public class ActionBar {

    private final Activity mActivity;
    private CharSequence mTitle;
    private View mCustomView;

    ActionBar(Activity activity) {
        mActivity = activity;
    }

    private android.app.ActionBar getFrameworkActionBar() {
        return mActivity.getActionBar();
    }

    public boolean isShowing() {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    public void show() {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    public void hide() {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    public CharSequence getTitle() {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        CharSequence title = actionBar != null ? actionBar.getTitle() : null;
        if (title == null) {
            title = mTitle != null ? mTitle : mActivity.getTitle();
        }
        return title != null ? title : "";
    }

    public void setTitle(CharSequence title) {
        mTitle = title;
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Without a framework action bar this stub drops the subtitle; appcompat keeps it on its own
     * decor bar.
     */
    public void setSubtitle(CharSequence subtitle) {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subtitle);
        }
    }

    public View getCustomView() {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        return actionBar != null ? actionBar.getCustomView() : mCustomView;
    }

    public void setCustomView(View view) {
        mCustomView = view;
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setCustomView(view);
        }
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(showCustom);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(showHome);
        }
    }

    public void setHomeButtonEnabled(boolean enabled) {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(enabled);
        }
    }

    public void setBackgroundDrawable(Drawable d) {
        android.app.ActionBar actionBar = getFrameworkActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(d);
        }
    }
}
