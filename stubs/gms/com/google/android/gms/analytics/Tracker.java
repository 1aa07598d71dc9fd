/*
 * Stand-in for Google Play services (no registry serves it): an analytics tracker; it records nothing.
 */
package com.google.android.gms.analytics;

public final class Tracker {
}
