package com.norvirel.app.base.utils;

/**
 * Values of the device, filled by CarApp.initApp.
 */
public class AppContext {
	/** Screen width in pixels. */
	public static int WIDTH;
}
