package com.dralatix.conference;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Taps a list row on a screen as the user does: the row showing the text is clicked in its list.
 */
public final class ListRows {

    private ListRows() {
    }

    /** Clicks the row of the list that shows the text; fails when no row shows it. */
    public static void tap(Activity activity, String text) {
        View view = StartWalk.findText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("No row shows " + text + ": " + StartWalk.visibleTexts(activity.getWindow().getDecorView()));
        }
        // Climbs from the text view to the row that is a direct child of the list. A text outside
        // any list ends in a failed cast at the top of the view tree.
        while (!(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) view.getParent();
        // The position comes from the row view, so the list itself accounts for headers and
        // recycled rows.
        int position = list.getPositionForView(view);
        list.performItemClick(view, position, list.getItemIdAtPosition(position));
    }
}
