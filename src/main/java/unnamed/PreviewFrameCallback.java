/*
 * Each frame the camera delivers is checked against the handler armed by setHandler; if one is
 * set, a single message carrying the frame bytes is sent and the handler is cleared, so each
 * arming yields at most one frame. When not one-shot, the first frame also unregisters this
 * callback from the camera.
 */
package unnamed;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;

/**
 * Hands one preview frame, with the camera resolution as arg1/arg2, to the handler armed by setHandler.
 */
public final class PreviewFrameCallback implements Camera.PreviewCallback {

    public final CameraConfigManager configManager;
    public final boolean useOneShotPreviewCallback;
    public Handler previewHandler;
    public int previewMessage;

    public PreviewFrameCallback(CameraConfigManager configManager, boolean useOneShotPreviewCallback) {
        this.configManager = configManager;
        this.useOneShotPreviewCallback = useOneShotPreviewCallback;
    }

    /**
     * Arms delivery of the next frame; call again for each further frame wanted.
     */
    public void setHandler(Handler previewHandler, int previewMessage) {
        this.previewHandler = previewHandler;
        this.previewMessage = previewMessage;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Point cameraResolution = configManager.getCameraResolution();
        if (!useOneShotPreviewCallback) {
            // With a repeating callback, clearing it stops further frames; a one-shot callback is
            // already dropped by the camera after one frame.
            camera.setPreviewCallback(null);
        }
        if (previewHandler != null) {
            previewHandler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data).sendToTarget();
            // Later frames are dropped until setHandler is called again.
            previewHandler = null;
        }
    }
}
