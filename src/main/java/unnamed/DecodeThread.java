/*
 * Runs a zxing DecodeHandler on its own looper thread for CaptureActivity. The constructor builds
 * the decode hints: the given formats (or all one-dimensional, QR and Data Matrix formats when
 * none are given), an optional character set and the result-point callback. run prepares the
 * looper, creates the handler, releases the latch and loops. getHandler waits on that latch, so it
 * blocks until the thread has been started and reached that point.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.braralor.zxing.activity.CaptureActivity;

import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;

public final class DecodeThread extends Thread
{
    public final CaptureActivity activity;
    public final CountDownLatch handlerReady;
    public final Hashtable<DecodeHintType, Object> hints;
    public Handler handler;

    public DecodeThread(final CaptureActivity activity, Vector<BarcodeFormat> decodeFormats, final String characterSet, final ResultPointCallback resultPointCallback) {
        this.activity = activity;
        this.handlerReady = new CountDownLatch(1);
        this.hints = new Hashtable<DecodeHintType, Object>(3);
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = new Vector<BarcodeFormat>();
            decodeFormats.addAll(DecodeFormats.oneDFormats);
            decodeFormats.addAll(DecodeFormats.qrCodeFormats);
            decodeFormats.addAll(DecodeFormats.dataMatrixFormats);
        }
        this.hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        if (characterSet != null) {
            this.hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // Hashtable rejects null values, so resultPointCallback must not be null.
        this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
    }

    public Handler getHandler() {
        try {
            this.handlerReady.await();
        }
        catch (InterruptedException ex) {}
        return this.handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        this.handler = new DecodeHandler(this.activity, this.hints);
        this.handlerReady.countDown();
        Looper.loop();
    }
}
