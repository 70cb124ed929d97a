/*
 * Adds a third text to the two lines and id that it inherits; any field that is never set stays
 * null.
 */
package com.brarino.ultimoprezzo;

/**
 * A nearby-shop row: name, city and distance, drawn by GPSResultsAdapter.
 */
public class ItemsGPS extends ItemsRegioni {
	private String text2;

	public String getText2() {
		return text2;
	}

	public void setText2(String text2) {
		this.text2 = text2;
	}
}
