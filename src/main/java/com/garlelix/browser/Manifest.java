package com.garlelix.browser;

public final class Manifest {


	/**
	 * The manifest block for permission.
	*/
	public static final class permission {
		/**
		 * Permission name string used for JPush message broadcasts.
		 */
		public static final String JPUSH_MESSAGE = "com.garlelix.browser.permission.JPUSH_MESSAGE";
	}

}
