/*
 * Serializable value holder for one photo's id, title, image URLs, owner, type, date, coordinates
 * and link, passed between activities as the ArrayList extra "pal". Every field is a String;
 * consumers parse the date and coordinates themselves.
 */
package de.galletro.geoshots;

import java.io.Serializable;

/**
 * Represents Photo objects used in grid, map and pager.
 * 
 */
public class Photo implements Serializable {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	
	private String id;
	private String title;
	private String thumbnailURL;
	private String photoURL;
	private String owner;
	/**
	 * The pager upper-cases this for its button label, so it must not be null there.
	 */
	private String type;
	/**
	 * Epoch milliseconds as decimal text; the pager parses it with Long.parseLong, so it must be
	 * numeric.
	 */
	private String date;
	
	/**
	 * Latitude and longitude are kept as text and converted by whoever reads them.
	 */
	private String latitude;
	private String longitude;
	
	/**
	 * Opened by the pager's link button and sent as the share text.
	 */
	private String link;
	
	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}
	
	/**
	 * Returns the same value as getThumbnailURL.
	 */
	public String url() {
		
		return thumbnailURL;
		
	}
	
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	
	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
	
}
