/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.ht.shortbarge;

public final class Manifest {

	public static final class permission {
		public static final String JPUSH_MESSAGE = "com.ht.shortbarge.permission.JPUSH_MESSAGE";
	}
}
