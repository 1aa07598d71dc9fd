package de.galletro.geoshots;

/**
 * Build switches. ISDEVELOPER is false in a release build: ads and analytics run.
 */
public final class Constants {

	public static final boolean ISDEVELOPER = false;

}
