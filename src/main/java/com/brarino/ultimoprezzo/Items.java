/*
 * Plain holder with no checks, filled by Ultimoprezzo.item. image is an R.drawable id and stays 0
 * until it is set.
 */
package com.brarino.ultimoprezzo;

/**
 * A list row of a label and a drawable resource id, drawn by GenericAdapter.
 */
public class Items {
	private String text;
	private int image;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
