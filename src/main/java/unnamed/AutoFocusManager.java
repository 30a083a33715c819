package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Nhận callback lấy nét tự động của camera và chuyển kết quả tới handler đã đăng ký.
 */
public final class AutoFocusManager implements Camera.AutoFocusCallback {

    public static final String TAG = AutoFocusManager.class.getSimpleName();

    public Handler handler;
    public int message;

    /**
     * Each call arms a single delivery. The callback clears the handler after sending one message.
     */
    public void setHandler(Handler handler, int message) {
        this.handler = handler;
        this.message = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            // The message's obj carries the focus success as a Boolean.
            Message msg = handler.obtainMessage(message, success);
            // Gửi kết quả sau 1,5 giây rồi bỏ handler
            handler.sendMessageDelayed(msg, 1500L);
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
