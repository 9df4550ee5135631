package com.brightcove.android;

/**
* Utility class for security permissions
*/
public final class Manifest {
	/**
	 * Contains permission for the app setup
	 *
	 */
    public static final class permission {
        /**
         * Permission name kept as a constant string for C2D messages.
         */
        public static final String C2D_MESSAGE ="com.example.partner.permission.C2D_MESSAGE";
    }
}
