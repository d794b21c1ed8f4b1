/*
 * Holds one level's id and float rating through plain getters and setters; the level adapter reads
 * only the id.
 */
package com.pridevia.link.info;

public class LevelInfo {
	private int levleid;
	private float rating;

	
	public int getLevleid() {
		return levleid;
	}

	public void setLevleid(int levleid) {
		this.levleid = levleid;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

}
