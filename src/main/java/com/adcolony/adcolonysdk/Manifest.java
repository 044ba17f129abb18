/*
 * Holds permission name strings as constants, grouped under a nested permission class.
 */
package com.adcolony.adcolonysdk;

public final class Manifest {

    public static final class permission {

        public static final String C2D_MESSAGE = "com.mgs.ttb.permission.C2D_MESSAGE";
        public static final String RECEIVE_ADM_MESSAGE = "com.mgs.ttb.permission.RECEIVE_ADM_MESSAGE";

    }

}
