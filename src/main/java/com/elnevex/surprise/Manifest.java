/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.elnevex.surprise;

/**
 * Explicitly declare the permissions
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.elnevex.surprise.permission.C2D_MESSAGE";
    }
}
