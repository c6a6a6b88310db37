// Stand-in for appcompat-v7's android.support.v7.app.ActionBarActivity: support-v4's FragmentActivity (served r7) whose
// support action bar and window features hand on to the framework ones.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.util.AndroidRuntimeException;

/**
 * Base of the activities that use the action bar.
 */
public class ActionBarActivity extends FragmentActivity {

    private ActionBar mActionBar;

    /**
     * @return this activity's action bar (never null; it is not showing when the theme has none)
     */
    public ActionBar getSupportActionBar() {
        if (mActionBar == null) {
            mActionBar = new ActionBar(this);
        }
        return mActionBar;
    }

    /**
     * Enables a window feature; must come before the content is set.
     * @return whether the feature is now enabled
     */
    public boolean supportRequestWindowFeature(int featureId) {
        try {
            return requestWindowFeature(featureId);
        } catch (AndroidRuntimeException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    @SuppressWarnings("deprecation")
    public void setSupportProgress(int progress) {
        setProgress(progress);
    }
}
