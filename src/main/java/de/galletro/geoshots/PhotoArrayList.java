package de.galletro.geoshots;

import java.util.ArrayList;

/**
 * The photos of one search, passed between the activities as a Serializable extra.
 */
public class PhotoArrayList extends ArrayList<Photo> {

	private static final long serialVersionUID = 1L;

	public PhotoArrayList(int capacity) {
		super(capacity);
	}

}
