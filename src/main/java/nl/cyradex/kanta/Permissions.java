/*
 * Holds permission name strings: one scoped to the app's package and the standard Android camera
 * permission.
 */
package nl.cyradex.kanta;

public final class Permissions {

    public static final class PermissionNames {
        public static final String C2D_MESSAGE_PERMISSION = "nl.cyradex.kanta.permission.C2D_MESSAGE";
        public static final String CAMERA_PERMISSION = "android.permission.CAMERA";
    }

}
