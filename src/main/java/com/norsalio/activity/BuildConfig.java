package com.norsalio.activity;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
