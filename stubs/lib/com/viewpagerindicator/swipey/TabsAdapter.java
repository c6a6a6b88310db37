// Stand-in for the swipey tabs' com.viewpagerindicator.swipey.TabsAdapter (not part of the served viewpagerindicator library):
// gives the tab view of each page.
package com.viewpagerindicator.swipey;

import android.view.View;

/**
 * Makes the tab view of a page for a {@link FixedTabsView}.
 */
public interface TabsAdapter {

    View getView(int position);
}
