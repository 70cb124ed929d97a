package com.brarino.ultimoprezzo;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
