/*
 * Runs on the main looper and shares its message codes with the decode thread. Each DECODE request
 * sends one frame to DecodeHandler, which answers with DECODE_SUCCEEDED or DECODE_FAILED. A
 * failure asks for the next frame, so one frame is in flight at a time. The previewing flag ends
 * the focus loop after success or quitSynchronously.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.Result;
import com.braralor.zxing.activity.CaptureActivity;

/**
 * Runs the scan on the UI thread: starts the preview and the decode thread, asks for frames and
 * focus until a frame decodes, then hands the result to the activity.
 */
public final class CaptureActivityHandler extends Handler {

    /**
     * DECODE and QUIT are handled by DecodeHandler on the decode thread; the other codes arrive
     * here.
     */
    public static final int DECODE = 1;
    public static final int DECODE_SUCCEEDED = 2;
    public static final int DECODE_FAILED = 3;
    public static final int AUTO_FOCUS = 4;
    public static final int QUIT = 5;

    public final CaptureActivity activity;
    public final DecodeThread decodeThread;
    public boolean previewing;

    /**
     * The preview starts before the first frame request, and the frame goes to the decode thread's
     * handler rather than this one.
     */
    public CaptureActivityHandler(CaptureActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(activity, null, "UTF-8",
                new ViewfinderResultCallback(activity.getViewfinderView()));
        decodeThread.start();
        previewing = true;
        CameraManager.getInstance().startPreview();
        CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
        CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
        activity.drawViewfinder();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case AUTO_FOCUS:
                // AutoFocusManager sends this 1.5 s after each focus, so focusing repeats while previewing.
                if (previewing) {
                    CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
                }
                break;
            // No new frame is asked for after a success, so decoding stops here.
            case DECODE_SUCCEEDED:
                previewing = false;
                activity.handleDecode((Result) message.obj);
                break;
            case DECODE_FAILED:
                CameraManager.getInstance().requestPreviewFrame(decodeThread.getHandler(), DECODE);
                break;
            default:
                break;
        }
    }

    /**
     * The preview stops first so no new frames arrive. QUIT ends the decode looper, and join waits
     * for it to finish. Results queued meanwhile are then removed, so the activity sees nothing
     * after quitting. If the wait is interrupted, those messages are still removed.
     */
    public void quitSynchronously() {
        previewing = false;
        CameraManager.getInstance().stopPreview();
        Message.obtain(decodeThread.getHandler(), QUIT).sendToTarget();
        try {
            decodeThread.join();
        } catch (InterruptedException e) {
            // leave at once
        }
        removeMessages(DECODE_SUCCEEDED);
        removeMessages(DECODE_FAILED);
    }
}
