/*
 * View that draws a filled circle sized from its measured width, with optional centred text, a
 * translucent dark mask while pressed, and an optional bitmap inset by drawablePadding. The XML
 * constructor reads colours, text, padding, size and image from styled attributes. The plain
 * constructor uses fixed defaults. onMeasure derives radius and makes the view square, and onDraw
 * lays everything out from that radius. onTouchEvent toggles the pressed state and reports
 * presses, with the viewId given by setViewId, to the listener set through setOnTouchListener.
 */
package com.braralor.meshlamp.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.telink.bluetooth.powersilicon.R;

public class CircleView extends View {

    /**
     * Set true on DOWN and MOVE, false on UP and CANCEL. It decides whether onDraw paints the
     * mask.
     */
    private boolean isTouchDown = false;
    private Paint textPaint, paint, maskPaint;

    private OnTouchListener listener;
    private int circleColor;
    private int textColor;
    private String text;
    private float drawablePadding;
    private float textSize;
    private Bitmap bitmap;
    private float radius;
    /**
     * Reported to the listener. It stays 0 until setViewId is called.
     */
    private int viewId;

    public CircleView(Context context) {
        super(context);
        circleColor = Color.RED;
        textColor = Color.BLACK;
        drawablePadding = 20f;
        // This value is passed raw to setTextSize as pixels, while the XML constructor's
        // getDimension converts units to pixels.
        textSize = 13;
        init();
    }

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        circleColor = typeArray.getColor(R.styleable.CircleView_circle_bp_color, Color.RED);
        textColor = typeArray.getColor(R.styleable.CircleView_text_color, Color.BLACK);
        text = typeArray.getString(R.styleable.CircleView_text);
        drawablePadding = typeArray.getDimension(R.styleable.CircleView_drawable_p,
                20f);
        textSize = typeArray.getDimension(R.styleable.CircleView_text_size, 13f);
        Drawable backgroundDrawable = typeArray.getDrawable(R.styleable.CircleView_bp);
        // Only a BitmapDrawable yields an image. Any other drawable leaves bitmap null, so nothing
        // is drawn inside the circle.
        if (backgroundDrawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
        }
        typeArray.recycle();
        // init runs after the fields are read, so the paints pick up the configured colours and
        // text size.
        init();
    }

    /**
     * This nested type has the same simple name as View.OnTouchListener, so setOnTouchListener
     * below is an overload taking this type, not View's.
     */
    public interface OnTouchListener {
        void onTouchDown(int viewId);
    }

    private void init() {
        paint = new Paint();
        paint.setColor(circleColor);
        paint.setAntiAlias(true);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSize);
        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        // Alpha 0x3F is about 25% black, laid over the circle while pressed.
        maskPaint.setColor(Color.parseColor("#3F000000"));
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centring at (radius, radius) fills the square of side 2 × radius that onMeasure sets up.
        canvas.drawCircle(radius, radius, radius, paint);
        if (text != null && !text.isEmpty()) {
            Rect rect = new Rect();
            textPaint.getTextBounds(text, 0, text.length(), rect);
            // Text bounds are relative to the baseline, with top negative. For top = -20 and
            // bottom = 4, x = -8, so the baseline sits at radius + 8 and the glyphs are vertically
            // centred.
            float x = (rect.top + rect.bottom) / 2f;
            canvas.drawText(text, radius, radius - x, textPaint);
        }

        // The mask is drawn after the text but before the bitmap, so it darkens the circle and
        // text but not the image.
        if (isTouchDown) {
            canvas.drawCircle(radius, radius, radius, maskPaint);
        }

        if (bitmap != null) {
            Rect srcRect = getSrcRect();
            Rect rect = getDestRect();
            canvas.drawBitmap(bitmap, srcRect, rect, paint);
        }
    }

    private Rect getDestRect() {
        // The whole bitmap is scaled into a square inset by drawablePadding on each side. With
        // radius 60 and padding 20 this gives Rect(20, 20, 100, 100).
        return new Rect((int) drawablePadding, (int) drawablePadding, (int) (this.radius
                * 2f - drawablePadding), (int) (this.radius * 2f - drawablePadding));
    }

    private Rect getSrcRect() {
        return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Only the width matters. The height spec's size is ignored.
        radius = width / 2f;
        // The height spec takes the width's size but keeps its own mode, so the view comes out
        // square when the parent honours it.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(heightMeasureSpec)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            // MOVE keeps the press shown; only DOWN reports it to the listener.
            case MotionEvent.ACTION_MOVE:
                isTouchDown = true;
                // MOVE shares this branch, but the listener fires only on the initial DOWN.
                if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onTouchDown(viewId);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                isTouchDown = false;
                invalidate();
                return true;
        }
        // Other actions also redraw and are consumed. Returning true throughout keeps the view
        // receiving the rest of the gesture after DOWN.
        invalidate();
        return true;
    }

    public void setOnTouchListener(OnTouchListener l) {
        listener = l;
    }

    public CircleView setViewId(int viewId) {
        this.viewId = viewId;
        return this;
    }
}
