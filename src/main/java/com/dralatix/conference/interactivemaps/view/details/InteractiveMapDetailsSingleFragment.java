package com.dralatix.conference.interactivemaps.view.details;

import android.os.Bundle;

/**
 * The interactive map shown as the main view of the maps component when the event has a single map.
 */
public class InteractiveMapDetailsSingleFragment extends InteractiveMapDetailsFragment {

    public static InteractiveMapDetailsSingleFragment newInstance(Bundle bundle) {
        InteractiveMapDetailsSingleFragment frag = new InteractiveMapDetailsSingleFragment();
        if (bundle != null) {
            frag.setArguments(bundle);
        }
        return frag;
    }
}
