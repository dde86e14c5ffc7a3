/*
 * Declares the app's C2D_MESSAGE permission name as a constant string.
 */
package jp.elvanix.android.pixelart;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.elvanix.android.pixelart.permission.C2D_MESSAGE";
    }
}
