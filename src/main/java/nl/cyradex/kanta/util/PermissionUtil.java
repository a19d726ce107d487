/*
 * Wraps Android runtime permission checks. Below API 23 every permission counts as granted and no
 * request is made. On newer versions only the camera permission is requested, under request code
 * 1. isPermissionGranted reads the first result for that code.
 */
package nl.cyradex.kanta.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

public class PermissionUtil {

    public static final int CAMERA_REQUEST_CODE = 1;

    private PermissionUtil() {
    }

    public static boolean hasPermission(final Activity activity, final String permission) {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) ||
                ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }


    public static void requestPermission(final Activity activity, final String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (permission) {
                case Manifest.permission.CAMERA:
                    activity.requestPermissions(new String[]{permission}, CAMERA_REQUEST_CODE);
                    break;
            }
        }
    }

    /**
     * Any other request code yields false, as does an empty result array, which Android delivers
     * when the request was interrupted.
     */
    public static boolean isPermissionGranted(final int requestCode, final int[] grantResults) {
        boolean isGranted = false;
        switch (requestCode) {
            case CAMERA_REQUEST_CODE: {
                isGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                break;
            }

        }
        return isGranted;
    }

}
