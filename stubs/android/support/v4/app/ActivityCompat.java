// Replacement for the support-v4 call, which the served support-v4 r7 lacks: it hands on to the framework.
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {
    /**
     * Needs API 23, unlike support-v4.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
