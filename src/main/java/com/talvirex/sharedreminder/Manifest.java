/*
 * Holds the app's custom C2D_MESSAGE permission name as a compile-time string constant inside a
 * nested permission class.
 */
package com.talvirex.sharedreminder;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.talvirex.sharedreminder.permission.C2D_MESSAGE";
    }
}
