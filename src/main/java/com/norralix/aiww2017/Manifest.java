/*
 * Permission names kept as string constants, two under this app's package and one system
 * permission.
 */
package com.norralix.aiww2017;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.norralix.aiww2017.permission.C2D_MESSAGE";
        public static final String INTERACT_ACROSS_USERS_FULL = "android.permission.INTERACT_ACROSS_USERS_FULL";
        public static final String MAPS_RECEIVE = "com.norralix.aiww2017.permission.MAPS_RECEIVE";
    }
}
