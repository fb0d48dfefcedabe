// Stand-in for Google Play services' ConnectionResult (Play services are not served as a jar):
// only the result codes the project's code compares against.
package com.google.android.gms.common;

/**
 * Result of connecting to (or checking for) the location services.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    /**
     * The device has no location service to hand on to.
     */
    public static final int SERVICE_MISSING = 1;
}
