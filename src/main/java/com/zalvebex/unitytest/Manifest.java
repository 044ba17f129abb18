/*
 * Declares two permission name strings as compile-time constants that other code can reference by
 * field name.
 */
package com.zalvebex.unitytest;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE =
            "com.mgs.ttb.permission.C2D_MESSAGE";
        public static final java.lang.String RECEIVE_ADM_MESSAGE =
            "com.mgs.ttb.permission.RECEIVE_ADM_MESSAGE";
    }
}
