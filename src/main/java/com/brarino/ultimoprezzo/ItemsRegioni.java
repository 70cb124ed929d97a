/*
 * Plain holder with no checks. id is a public field that callers assign directly, and every field
 * stays null until it is set.
 */
package com.brarino.ultimoprezzo;

/**
 * A row of two lines of text, with the id of the region, province or shop it stands for.
 */
public class ItemsRegioni {
	private String text;
	private String text1;
	public String id;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getText1() {
		return text1;
	}

	public void setText1(String text1) {
		this.text1 = text1;
	}
}
