/*
 * Holds the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package com.fenvitro.flagapp;

public final class Manifest {
    public Manifest() {
    }

    public static final class permission {
        public static final String C2D_MESSAGE = "com.fenvitro.flagapp.permission.C2D_MESSAGE";
    }
}
