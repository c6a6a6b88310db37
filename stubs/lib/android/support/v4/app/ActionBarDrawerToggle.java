// Stand-in for support-v4's android.support.v4.app.ActionBarDrawerToggle (newer than the served r7): ties a DrawerLayout to
// the activity's framework action bar (drawer indicator and content description of the home button).
package android.support.v4.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Shows the drawer indicator on the action bar's home button and keeps its description in step
 * with the drawer. Subclasses override {@link #onDrawerOpened(View)} and {@link #onDrawerClosed(View)}.
 */
public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {

    private final Activity mActivity;
    private final DrawerLayout mDrawerLayout;
    private final int mDrawerImageResource;
    private final int mOpenDrawerContentDescRes;
    private final int mCloseDrawerContentDescRes;

    /**
     * @param activity the activity whose action bar shows the indicator
     * @param drawerLayout the DrawerLayout to tie to the action bar
     * @param drawerImageRes the drawer indicator drawable
     * @param openDrawerContentDescRes description of the "open drawer" action
     * @param closeDrawerContentDescRes description of the "close drawer" action
     */
    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        mActivity = activity;
        mDrawerLayout = drawerLayout;
        mDrawerImageResource = drawerImageRes;
        mOpenDrawerContentDescRes = openDrawerContentDescRes;
        mCloseDrawerContentDescRes = closeDrawerContentDescRes;
    }

    /**
     * Puts the indicator and its description in step with the drawer's state.
     */
    public void syncState() {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(mDrawerImageResource);
        }
        setActionBarDescription(mDrawerLayout.isDrawerOpen(GravityCompat.START)
                ? mCloseDrawerContentDescRes : mOpenDrawerContentDescRes);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        syncState();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setActionBarDescription(mCloseDrawerContentDescRes);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setActionBarDescription(mOpenDrawerContentDescRes);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    private void setActionBarDescription(int contentDescRes) {
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null && contentDescRes != 0) {
            actionBar.setHomeActionContentDescription(contentDescRes);
        }
    }
}
