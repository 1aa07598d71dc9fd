/*
 * Process-wide holder, created lazily by getInstance, for the photo list and positions shared
 * between activities and the pager adapter. The pager stores its list here, and each page writes
 * its position and then reads it back. Values persist until overwritten, and the list is held by
 * reference.
 */
package de.galletro.geoshots;

import java.util.ArrayList;

public class PositionStorageSingleton {

	private static PositionStorageSingleton instance = null;

	private int position = 0;
	private int sharePosition = 0;

	private ArrayList<Photo> pal;
	
	private PositionStorageSingleton() {

	}

	public static PositionStorageSingleton getInstance() {

		if (instance == null) {
			instance = new PositionStorageSingleton();
		}
		return instance;

	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public ArrayList<Photo> getPal() {
		return pal;
	}

	public void setPal(ArrayList<Photo> pal) {
		this.pal = pal;
	}

	public int getSharePosition() {
		return sharePosition;
	}

	public void setSharePosition(int sharePosition) {
		this.sharePosition = sharePosition;
	}
	
}
