/*
 * Sends every touch to a GestureDetector and maps its callbacks to the listener's three methods.
 * Nothing is reported while no listener is set.
 */
package com.braralor.meshlamp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Device icon that tells its three gestures apart: a tap, a double tap (the device's settings)
 * and a long press.
 */
public class CustomClickImageView extends ImageView {

    private OnPressEventListener listener;
    private GestureDetector detector;

    public CustomClickImageView(Context context) {
        this(context, null);
    }

    public CustomClickImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event is what lets the detector receive the rest of the
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes with no second tap, so a double
                // tap never also counts as a click.
                if (listener != null) listener.onClick();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) listener.onSettingsClick();
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null) listener.onLongPress();
            }
        });
    }

    public void setOnPressEventListener(OnPressEventListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent is never called, so the view's ordinary click handling never runs.
        return detector.onTouchEvent(event);
    }

    public interface OnPressEventListener {
        void onClick();

        void onLongPress();

        void onSettingsClick();
    }
}
