package unnamed;

import android.util.Log;

/**
 * Logs when the camera driver opens and closes.
 */
public final class CameraLog {

    /**
     * Both messages share this tag, so filtering on it shows opens and closes together.
     */
    public static final String TAG = "CameraManager";

    public static void logOpened() {
        Log.d(TAG, "camera opened");
    }

    public static void logClosed() {
        Log.d(TAG, "camera closed");
    }
}
