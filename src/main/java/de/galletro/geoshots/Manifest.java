/*
 * Holds the app's custom Maps receive permission name as a constant.
 */
package de.galletro.geoshots;

public final class Manifest
{
    public static final class permission
    {
        public static final java.lang.String MAPS_RECEIVE = "de.galletro.geoshots.permission.MAPS_RECEIVE";
    }
}
