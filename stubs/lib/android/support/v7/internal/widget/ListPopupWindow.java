// Stand-in for appcompat-v7's android.support.v7.internal.widget.ListPopupWindow: the framework android.widget.ListPopupWindow.
package android.support.v7.internal.widget;

import android.content.Context;

/**
 * A popup showing a list anchored to a view.
 */
public class ListPopupWindow extends android.widget.ListPopupWindow {

    public ListPopupWindow(Context context) {
        super(context);
    }
}
