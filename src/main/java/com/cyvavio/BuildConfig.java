package com.cyvavio;

public final class BuildConfig {
	public final static boolean DEBUG=true;
}
