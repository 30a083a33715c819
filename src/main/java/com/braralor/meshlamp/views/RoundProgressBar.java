/*
 * Draws a determinate progress as a light full ring with a green arc over it that starts at the
 * top and sweeps clockwise in proportion to progress, plus centred text. setProgress turns the
 * text into the percentage, setText sets any text and colour until the next setProgress, and
 * resetRingProgressBar clears both. Each of them invalidates, so onDraw repaints from the shared
 * text, textColor and progress fields.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Ring progress (0..100) with a coloured text in its centre; setProgress shows the percentage.
 */
public class RoundProgressBar extends ProgressBar {

	private static final int RING_COLOR = Color.parseColor("#FFDDDDDD");
	private static final int PROGRESS_COLOR = Color.parseColor("#FF4CD964");

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private String text = "";
	private int textColor = PROGRESS_COLOR;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		// the horizontal style is the determinate one; the ring is drawn in onDraw
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		// With max at 100, getProgress is already a percentage, which the "%" text built in
		// setProgress relies on.
		setMax(100);
	}

	/**
	 * Back to the initial state: empty ring, no text.
	 */
	public void resetRingProgressBar() {
		// Calls super.setProgress to bypass the override, so the text stays empty instead of
		// becoming "0%".
		super.setProgress(0);
		text = "";
		textColor = PROGRESS_COLOR;
		invalidate();
	}

	public void setText(String text, int color) {
		this.text = text;
		this.textColor = color;
		invalidate();
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Reads getProgress rather than the argument because ProgressBar clamps to 0..max, so
		// setProgress(150) shows "100%".
		text = getProgress() + "%";
		invalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The ring size is reduced by one stroke width so the stroke, centred on the oval edge,
		// stays inside the view. For example, a 300x300 view gives a 20 px stroke and size 280, so
		// the oval spans 10..290 and the outer edge reaches 0..300.
		float stroke = getWidth() / 15f;
		float size = Math.min(getWidth(), getHeight()) - stroke;
		oval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(RING_COLOR);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(PROGRESS_COLOR);
		// -90 degrees is the top; progress 50 sweeps 360 * 50 / 100 = 180 degrees.
		canvas.drawArc(oval, -90, 360f * getProgress() / getMax(), false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(textColor);
		paint.setTextSize(size / 6);
		paint.setTextAlign(Paint.Align.CENTER);
		// drawText takes a baseline, so y is moved down by a third of the text size to bring the
		// text near the vertical centre.
		canvas.drawText(text, getWidth() / 2f, getHeight() / 2f + paint.getTextSize() / 3, paint);
	}
}
