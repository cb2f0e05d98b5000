/*
 * Holds the app's C2DM message permission name as a constant.
 */
package com.evrerix.croatoanluno;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.evrerix.croatoanluno.permission.C2D_MESSAGE";
    }
}
