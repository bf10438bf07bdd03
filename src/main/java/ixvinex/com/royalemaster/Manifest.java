/*
 * Exposes the app's C2D_MESSAGE permission name as a constant.
 */
package ixvinex.com.royalemaster;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="ixvinex.com.royalemaster.permission.C2D_MESSAGE";
    }
}
