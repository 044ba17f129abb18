/*
 * Holds a permission name string as a compile-time constant for code to reference.
 */
package com.zalvebex.mylibrary;

public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE =
            "com.zalvebex.unitytest.permission.C2D_MESSAGE";
    }
}
