package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.Hashtable;

/**
 * Decodes preview frames on the decode thread and reports each result or failure to the activity's
 * handler.
 */
public final class DecodeHandler extends Handler {

    public final CaptureActivity activity;
    public final MultiFormatReader multiFormatReader;

    /**
     * The hints are set once, and the reader is reused for every frame on this handler's thread.
     */
    public DecodeHandler(CaptureActivity activity, Hashtable<DecodeHintType, Object> hints) {
        this.activity = activity;
        multiFormatReader = new MultiFormatReader();
        multiFormatReader.setHints(hints);
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == CaptureActivityHandler.DECODE) {
            decode((byte[]) message.obj, message.arg1, message.arg2);
        } else if (message.what == CaptureActivityHandler.QUIT) {
            // Stops the decode thread's looper; messages still queued are not handled.
            Looper.myLooper().quit();
        }
    }

    /**
     * The frame comes landscape; its luminance plane is turned 90 degrees to match the portrait
     * framing rectangle before the framed part is decoded.
     */
    public void decode(byte[] data, int width, int height) {
        // A clockwise turn: pixel (x, y) moves to row x, column height - 1 - y of an image that is
        // height wide. With width 4 and height 3, pixel (0, 0) lands at index 2. A new array is
        // allocated for every frame.
        byte[] rotated = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotated[x * height + height - y - 1] = data[x + y * width];
            }
        }
        Result rawResult = null;
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                CameraManager.getInstance().buildLuminanceSource(rotated, height, width)));
        try {
            rawResult = multiFormatReader.decodeWithState(bitmap);
        } catch (ReaderException re) {
            // no code in this frame
        } finally {
            // Placed in finally so that state left from this frame, whether a code was found or
            // not, does not carry into the next decode.
            multiFormatReader.reset();
        }
        // Each frame sends exactly one message back, on success or on failure.
        if (rawResult != null) {
            Message.obtain(activity.getHandler(), CaptureActivityHandler.DECODE_SUCCEEDED, rawResult).sendToTarget();
        } else {
            Message.obtain(activity.getHandler(), CaptureActivityHandler.DECODE_FAILED).sendToTarget();
        }
    }
}
