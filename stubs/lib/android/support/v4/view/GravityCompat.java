// Stand-in for support-v4's android.support.v4.view.GravityCompat (newer than the served r7): the framework's relative gravities.
package android.support.v4.view;

import android.view.Gravity;

/**
 * Gravity constants relative to the layout direction.
 */
public class GravityCompat {

    /** Push object to x-axis position at the start of its container, not changing its size. */
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
