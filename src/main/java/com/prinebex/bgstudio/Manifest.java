/*
 * Holds one custom permission name as a string constant.
 */
package com.prinebex.bgstudio;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.prinebex.background.cutout.permission.C2D_MESSAGE";
    }
}
