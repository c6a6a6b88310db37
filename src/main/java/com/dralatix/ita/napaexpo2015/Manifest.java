/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.dralatix.ita.napaexpo2015;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.dralatix.ita.napaexpo2015.permission.C2D_MESSAGE";
    }
}
