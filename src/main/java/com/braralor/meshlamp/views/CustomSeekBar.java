/*
 * Draws a track, a filled part and a round thumb from position. Touches map x to a position with
 * the thumb radius inset at both ends, so the drawing and the touch math use the same span.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Horizontal bar with a position of 0..1. A drag reports to both listeners, with up = true when
 * the finger is lifted. setPosition moves the thumb and reports only to the view listener (with
 * up = false), so screens that show a lamp's report do not echo it back as a brightness command.
 */
public class CustomSeekBar extends View {

    public interface OnPositionChangedListener {
        void onPositionChanged(float position, boolean up);
    }

    public interface OnViewPositionChangedListener {
        void onViewPositionChanged(View view, float position, boolean up);
    }

    private OnPositionChangedListener positionListener;
    private OnViewPositionChangedListener viewPositionListener;
    private float position;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(0xFFDDDDDD);
        fillPaint.setColor(0xFFFBB41B);
    }

    public void setOnPositionChangedListener(OnPositionChangedListener listener) {
        positionListener = listener;
    }

    public void setOnViewPositionChangedListener(OnViewPositionChangedListener listener) {
        viewPositionListener = listener;
    }

    public void setPosition(float position) {
        // Clamped to 0..1, so 1.4 becomes 1 and -0.2 becomes 0.
        this.position = Math.max(0, Math.min(1, position));
        invalidate();
        if (viewPositionListener != null) {
            viewPositionListener.onViewPositionChanged(this, this.position, false);
        }
    }

    private float thumbRadius() {
        // Half the height, so the thumb fills the bar's full height.
        return getHeight() / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = thumbRadius(), cy = getHeight() / 2f;
        // The ends are inset by the radius so the thumb stays inside the view at 0 and 1; a view
        // too narrow for that draws nothing.
        float left = r, right = getWidth() - r;
        if (right <= left) {
            return;
        }
        // For a 300×40 view, r = 20, left = 20, right = 280, and position 0.5 gives x = 150.
        float x = left + (right - left) * position;
        // The track is 2r/3 thick, one third of the view height.
        canvas.drawRect(left, cy - r / 3, right, cy + r / 3, trackPaint);
        canvas.drawRect(left, cy - r / 3, x, cy + r / 3, fillPaint);
        canvas.drawCircle(x, cy, r, fillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float r = thumbRadius(), width = getWidth() - 2 * r;
        // Other actions, such as cancel, are consumed with no change. Returning true keeps move
        // and up events coming.
        if (width <= 0 || (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP)) {
            return true;
        }
        // For the same 300×40 view, a touch at x = 150 gives (150 − 20) / 260 = 0.5. Touches past
        // either end clamp to 0 or 1.
        position = Math.max(0, Math.min(1, (event.getX() - r) / width));
        invalidate();
        boolean up = action == MotionEvent.ACTION_UP;
        // The position listener is called before the view listener.
        if (positionListener != null) {
            positionListener.onPositionChanged(position, up);
        }
        if (viewPositionListener != null) {
            viewPositionListener.onViewPositionChanged(this, position, up);
        }
        return true;
    }
}
