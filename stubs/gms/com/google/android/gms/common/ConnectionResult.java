/*
 * Stand-in for Google Play services (no registry serves it): why a connection failed.
 */
package com.google.android.gms.common;

public final class ConnectionResult {
}
