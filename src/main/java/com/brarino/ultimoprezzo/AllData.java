/*
 * Plain holder of three public string fields: file, date, checksum.
 */
package com.brarino.ultimoprezzo;

public class AllData {
	public String file;
	public String date;
	public String checksum;
}
