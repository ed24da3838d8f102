package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the Android support library's ActivityCompat (not served by any registry):
 * only the member this app calls, handed on to the framework.
 */
public class ActivityCompat {

    /**
     * Calls the framework at every API level, unlike the support library, which answers itself
     * below 23.
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
