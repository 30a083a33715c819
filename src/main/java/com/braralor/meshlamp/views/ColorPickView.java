package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import unnamed.AngleUtil;

/**
 * Round colour picker. The wheel is a hue wheel (RGB lamps), a warm-to-white wheel or a
 * single-channel wheel; the distance from the centre is the saturation. The listener gets
 * {hue 0..1, saturation 0..1, 1} and whether the finger was lifted. setPoint takes the hue in
 * degrees (as Color.RGBToHSV gives it) and only moves the marker.
 */
public class ColorPickView extends View {
    private static final int MODE_HUE = 0;
    private static final int MODE_WARM = 1;
    private static final int MODE_CHANNEL = 2;

    public interface OnColorChangedListener {
        void onColorChanged(float[] hsv, boolean up);
    }

    private OnColorChangedListener listener;
    private int mode = MODE_HUE;
    private int channelColor = 0xFF00CEFC;
    private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Marker angle in degrees and distance from the centre as a fraction of the radius. */
    private float pointAngle = 0;
    private float pointRadius = 0;

    public ColorPickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(4);
        markerPaint.setColor(Color.DKGRAY);
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.listener = listener;
    }

    /** true: hue wheel; false: warm-to-white wheel. */
    public void setBackgroundImg(boolean colorWheel) {
        mode = colorWheel ? MODE_HUE : MODE_WARM;
        invalidate();
    }

    /** Single-channel wheel, cold (blue) or warm (amber). */
    public void setCWBgImg(boolean cold) {
        mode = MODE_CHANNEL;
        channelColor = cold ? 0xFF00CEFC : 0xFFFBB41B;
        invalidate();
    }

    public void setPoint(float[] hsv) {
        pointAngle = hsv[0];
        // Saturation is clamped to 0..1; the hue is taken as given, in degrees.
        pointRadius = Math.max(0, Math.min(1, hsv[1]));
        invalidate();
    }

    private float radius() {
        // Leaves 12 px for the marker: its circle of radius 10 with a 4 px stroke reaches 12 px
        // past its centre.
        return Math.min(getWidth(), getHeight()) / 2f - 12;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        // A view too small for a wheel draws nothing.
        if (r <= 0) {
            return;
        }
        if (mode == MODE_HUE) {
            // Hue mode paints twice: the hue sweep, then white fading to transparent at the edge.
            // The centre ends up white and the rim full colour.
            wheelPaint.setShader(new SweepGradient(cx, cy, new int[]{Color.RED, Color.YELLOW, Color.GREEN,
                    Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED}, null));
            canvas.drawCircle(cx, cy, r, wheelPaint);
            wheelPaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP));
        } else if (mode == MODE_WARM) {
            // Amber at the centre, white at the rim.
            wheelPaint.setShader(new RadialGradient(cx, cy, r, 0xFFFBB41B, Color.WHITE, Shader.TileMode.CLAMP));
        } else {
            // White at the centre, the channel colour at the rim.
            wheelPaint.setShader(new RadialGradient(cx, cy, r, Color.WHITE, channelColor, Shader.TileMode.CLAMP));
        }
        canvas.drawCircle(cx, cy, r, wheelPaint);
        double a = Math.toRadians(pointAngle);
        // Screen y grows downward, so angles run clockwise from the right.
        canvas.drawCircle(cx + (float) (Math.cos(a) * pointRadius * r),
                cy + (float) (Math.sin(a) * pointRadius * r), 10, markerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Other actions, such as a cancel, are consumed without moving the marker.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE
                && action != MotionEvent.ACTION_UP) {
            return true;
        }
        float r = radius();
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        // Guards the division by r below.
        if (r <= 0) {
            return true;
        }
        // Touches outside the wheel are clamped to its edge.
        pointRadius = (float) Math.min(1, Math.hypot(dx, dy) / r);
        // Moves a negative angle into 0..360, so -90 becomes 270.
        pointAngle = (float) ((AngleUtil.atan2Degrees(dx, dy) + 360) % 360);
        invalidate();
        if (listener != null) {
            // The hue goes out as a fraction of a turn: 270 degrees becomes 0.75. The value is
            // always 1.
            listener.onColorChanged(new float[]{pointAngle / 360f, pointRadius, 1}, action == MotionEvent.ACTION_UP);
        }
        return true;
    }
}
