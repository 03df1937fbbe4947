/*
 * Declares the app's custom permission name as a string constant.
 */
package com.torrito.wsapp.lyhht;

public final class Manifest {
	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.torrito.wsapp.lyhht.permission.JPUSH_MESSAGE";
	}
}
