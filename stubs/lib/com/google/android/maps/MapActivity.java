// Stand-in for the Google Maps v1 add-on's MapActivity (not served anywhere): the Activity that hosts a MapView.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
}
