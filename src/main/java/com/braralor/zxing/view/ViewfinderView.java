package com.braralor.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import unnamed.CameraManager;

/**
 * Darkens the preview outside the framing rectangle, draws its border and marks the points the
 * decoder found as possible parts of a code.
 */
public final class ViewfinderView extends View {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<ResultPoint> possibleResultPoints = new ArrayList<>();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDraw(Canvas canvas) {
        CameraManager cameraManager = CameraManager.getInstance();
        // Nothing is drawn until the camera manager exists and has a framing rectangle.
        Rect frame = cameraManager == null ? null : cameraManager.getFramingRect();
        if (frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four rectangles dim above, left of, right of and below the frame, leaving the frame
        // itself clear.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(0xFF4CD964);
        canvas.drawRect(frame, paint);

        // The points are in the framed part of the preview; they are scaled onto the frame on screen.
        Rect preview = cameraManager.getFramingRectInPreview();
        // A 600 px frame over a 300 px preview region gives a scale of 2, so a point at x 50 is
        // drawn 100 px right of frame.left.
        float scaleX = frame.width() / (float) preview.width();
        float scaleY = frame.height() / (float) preview.height();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFCC00);
        // Same lock as addPossibleResultPoint, which runs on the decode thread.
        synchronized (possibleResultPoints) {
            for (ResultPoint point : possibleResultPoints) {
                canvas.drawCircle(frame.left + point.getX() * scaleX, frame.top + point.getY() * scaleY, 6, paint);
            }
        }
    }

    public void drawViewfinder() {
        synchronized (possibleResultPoints) {
            // Clears the marks so the next drawing starts without old points.
            possibleResultPoints.clear();
        }
        invalidate();
    }

    /**
     * Called from the decode thread; the view redraws on the UI thread.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            // At most 20 points are kept, oldest dropped first.
            if (possibleResultPoints.size() >= 20) {
                possibleResultPoints.remove(0);
            }
            possibleResultPoints.add(point);
        }
        // postInvalidate because this runs off the UI thread.
        postInvalidate();
    }
}
