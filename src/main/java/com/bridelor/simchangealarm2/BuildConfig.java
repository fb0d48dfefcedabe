package com.bridelor.simchangealarm2;

public final class BuildConfig {
	
	public final static boolean DEBUG = false;
	
}
