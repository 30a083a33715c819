/*
 * Owns a single Android Camera for barcode scanning. init creates the shared instance, openDriver
 * opens the camera and configures it through CameraConfigManager, and startPreview and stopPreview
 * bracket the period in which requestPreviewFrame and requestAutoFocus do anything. Each frame
 * request routes the next preview frame to a Handler through PreviewFrameCallback, and autofocus
 * results reach their Handler through AutoFocusManager. getFramingRect computes a centred square
 * on the screen, getFramingRectInPreview rescales it into camera-frame coordinates, and
 * buildLuminanceSource crops a raw preview frame to that square for the decoder. Both rectangles
 * are computed once and then cached in fields.
 */
package unnamed;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * Wraps the Camera object and provides the framing rectangles and preview frames.
 */
public final class CameraManager {

    public static final int sdkInt;
    public static CameraManager instance;

    public final CameraConfigManager configManager;

    public Camera camera;
    public boolean initialized;

    public boolean previewing;
    public final boolean useOneShotPreviewCallback;

    public final PreviewFrameCallback previewCallback;

    public final AutoFocusManager autoFocusCallback;

    public Rect framingRect;
    public Rect framingRectInPreview;

    static {
        // Starts at 10000, so if Build.VERSION.SDK is not an integer string and parsing throws,
        // sdkInt keeps that value.
        int sdk = 10000;
        try {
            sdk = Integer.parseInt(Build.VERSION.SDK);
        } catch (NumberFormatException nfe) {
        }
        sdkInt = sdk;
    }

    /**
     * Initializes this static object with the given Context.
     *
     * @param context The context which wants to use the camera
     */
    public static void init(Context context) {
        // Only the first call builds an instance. Later calls keep the existing one, even with
        // another Context, and getInstance returns null until this has run.
        if (instance == null) {
            instance = new CameraManager(context);
        }
    }

    /**
     * Gets the CameraManager singleton instance.
     *
     * @return A reference to the CameraManager singleton.
     */
    public static CameraManager getInstance() {
        return instance;
    }

    public CameraManager(Context context) {

        this.configManager = new CameraConfigManager(context);

        // When true, each requestPreviewFrame registers a callback for a single frame. Otherwise a
        // repeating callback is installed, and stopPreview must remove it.
        useOneShotPreviewCallback = Integer.parseInt(Build.VERSION.SDK) > 3; // 3 = Cupcake

        previewCallback = new PreviewFrameCallback(configManager, useOneShotPreviewCallback);
        autoFocusCallback = new AutoFocusManager();
    }

    /**
     * Opens the camera driver and initializes the hardware parameters.
     *
     * @param holder The surface object which the camera will draw preview frames into.
     * @throws IOException Indicates the camera driver failed to open.
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        // A call made while a camera is already open does nothing, so the holder passed then is
        // not applied.
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                // Camera.open returns null when the device has no back-facing camera, and that
                // case is reported as an IOException.
                throw new IOException();
            }

            camera.setPreviewDisplay(holder);



            // closeDriver never resets initialized, so resolutions are read only from the first
            // camera opened by this manager, while setDesiredParameters below runs on every open.
            if (!initialized) {

                initialized = true;
                configManager.initFromCameraParameters(camera);

            }

            configManager.setDesiredParameters(camera);

            CameraLog.logOpened();
        }
    }

    public void closeDriver() {
        if (camera != null) {
            CameraLog.logClosed();
            camera.release();
            // Clearing the field lets a later openDriver open the camera again.
            camera = null;

        }
    }

    public void startPreview() {

        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;

        }
    }

    public void stopPreview() {
        if (camera != null && previewing) {



            // In repeating mode the callback is removed before the preview stops, so no further
            // frames reach previewCallback.
            if (!useOneShotPreviewCallback) {
                camera.setPreviewCallback(null);
            }

            camera.stopPreview();
            // Both callbacks lose their handlers here, so each later request has to pass its
            // Handler again.
            previewCallback.setHandler(null, 0);
            autoFocusCallback.setHandler(null, 0);

            previewing = false;

        }
    }

    public void requestPreviewFrame(Handler handler, int message) {
        // Frame requests are ignored unless the camera is open and previewing.
        if (camera != null && previewing) {
            previewCallback.setHandler(handler, message);
            if (useOneShotPreviewCallback) {
                camera.setOneShotPreviewCallback(previewCallback);
            } else {
                camera.setPreviewCallback(previewCallback);
            }
        }
    }

    public void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {

            autoFocusCallback.setHandler(handler, message);
            camera.autoFocus(autoFocusCallback);
        }
    }

    public Rect getFramingRect() {

        Point screenResolution = configManager.getScreenResolution();
        if (framingRect == null) {
            // Returns null while no camera is open, and nothing is cached in that case.
            if (camera == null) {
                return null;
            }
            // Takes 70% of each screen side and keeps the shorter one, giving a centred square.
            // For a 1080x1920 screen the sides are 756 and 1344, so both become 756; left is
            // (1080-756)/2 = 162 and top is (1920-756)/2 = 582, giving Rect(162, 582, 918, 1338).
            int width = screenResolution.x * 7/10 ;
            int height = screenResolution.y * 7/10 ;

            if( height <width){
                width = height;
            }else{
                height = width;
            }
            int leftOffset = (screenResolution.x - width) / 2;
            int topOffset = (screenResolution.y - height) / 2;
            framingRect = new Rect(leftOffset, topOffset, leftOffset + width, topOffset + height);

        }


        return framingRect;
    }


    public Rect getFramingRectInPreview() {
        if (framingRectInPreview == null) {
            Rect rect = new Rect(getFramingRect());

            // map the screen rectangle into camera coordinates (x and y swapped)
            Point cameraResolution = configManager.getCameraResolution();
            Point screenResolution = configManager.getScreenResolution();
            // Screen x is scaled by the camera's y size, and screen y by its x size. Continuing
            // the example with a 1280x720 camera resolution: left 162*720/1080 = 108, right
            // 918*720/1080 = 612, top 582*1280/1920 = 388, bottom 1338*1280/1920 = 892.
            rect.left = rect.left * cameraResolution.y / screenResolution.x;
            rect.right = rect.right * cameraResolution.y / screenResolution.x;
            rect.top = rect.top * cameraResolution.x / screenResolution.y;
            rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;

            // Once stored, the rectangle is reused and is not recomputed if either resolution
            // later changes.
            framingRectInPreview = rect;
        }
        return framingRectInPreview;
    }





    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect rect = getFramingRectInPreview();


        int previewFormat = configManager.getPreviewFormat();
        String previewFormatString = configManager.getPreviewFormatString();


        // Both semi-planar YCbCr formats, and a format reported as the string "yuv420p", begin
        // with a full-size luminance plane, so each is read the same way. The crop is the preview
        // rectangle, and the final false means no horizontal mirroring. Any other format throws.
        switch (previewFormat) {
            case PixelFormat.YCbCr_420_SP:
            case PixelFormat.YCbCr_422_SP:
                return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                        rect.width(), rect.height(), false);
            default:
                if ("yuv420p".equals(previewFormatString)) {
                    return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top,
                            rect.width(), rect.height(), false);
                }
        }
        throw new IllegalArgumentException("Unsupported picture format: " +
                previewFormat + '/' + previewFormatString);





    }

}
