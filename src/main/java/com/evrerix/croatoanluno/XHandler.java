/*
 * Keeps the main Quasalio activity and GLView in public static fields so any code can fetch them
 * through the two getters; each getter returns null until something assigns its field.
 */
package com.evrerix.croatoanluno;

public class XHandler {
    public static Quasalio mainActivity;
    public static GLView mainHwnd;

    //=====================================================================================
    // GLView
    //=====================================================================================
    public static GLView GetParentsHwnd()
    { return mainHwnd;}

    //=====================================================================================
    // Activity
    //=====================================================================================
    public static Quasalio GetParentsAcivity()
    { return mainActivity;}
}
