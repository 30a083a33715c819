/*
 * Both public methods share the fields filled here, so initFromCameraParameters must run first:
 * setDesiredParameters reads cameraResolution, and with it still null the call throws a
 * NullPointerException. The getters only return what the last initFromCameraParameters call
 * stored. Nothing is read again when the camera or screen changes.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

import java.util.List;

/**
 * Reads the screen size and the camera's preview format, picks the preview size nearest the screen
 * and sets it, with the preview turned to the portrait screen.
 */
public final class CameraConfigManager {

    public final Context context;
    public Point screenResolution;
    public Point cameraResolution;
    public int previewFormat;
    public String previewFormatString;

    public CameraConfigManager(Context context) {
        this.context = context;
    }

    public void initFromCameraParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        previewFormat = parameters.getPreviewFormat();
        // Camera.Parameters.get returns null when the camera does not report this key, so the
        // string may be null while previewFormat is set.
        previewFormatString = parameters.get("preview-format");
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
        // The camera is landscape and the screen portrait, so the screen is matched with x and y swapped.
        cameraResolution = findBestPreviewSize(parameters, new Point(screenResolution.y, screenResolution.x));
    }

    /**
     * Reads fresh parameters, changes only the preview size and writes them back. The 90-degree
     * turn makes the landscape preview stand upright on the portrait screen.
     */
    public void setDesiredParameters(Camera camera) {
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
        camera.setParameters(parameters);
        camera.setDisplayOrientation(90);
    }

    public Point getScreenResolution() {
        return screenResolution;
    }

    public Point getCameraResolution() {
        return cameraResolution;
    }

    public int getPreviewFormat() {
        return previewFormat;
    }

    public String getPreviewFormatString() {
        return previewFormatString;
    }

    /**
     * Scores each supported size by the summed width and height gaps. With wanted 1920x1080,
     * 1280x720 scores 640+360=1000 and 1920x1080 scores 0, so it wins. The strict < keeps the
     * first of equal scores. A null or empty list leaves the camera's current preview size.
     */
    private static Point findBestPreviewSize(Camera.Parameters parameters, Point wanted) {
        Camera.Size best = parameters.getPreviewSize();
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes != null) {
            int bestDiff = Integer.MAX_VALUE;
            for (Camera.Size size : sizes) {
                int diff = Math.abs(size.width - wanted.x) + Math.abs(size.height - wanted.y);
                if (diff < bestDiff) {
                    bestDiff = diff;
                    best = size;
                }
            }
        }
        return new Point(best.width, best.height);
    }
}
