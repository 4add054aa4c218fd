/*
 * Holds one custom permission name as a constant.
 */
package com.renlero.vchatplus.smom;

public final class Manifest {
    public static final class permission {
        public static final String smom = "getui.permission.GetuiService.com.renlero.vchatplus.smom";
    }
}
