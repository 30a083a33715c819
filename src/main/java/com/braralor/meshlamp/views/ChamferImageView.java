/*
 * ImageView that clips its drawing to a rounded rectangle covering the whole view. Each
 * constructor sets both corner radii to 20, and setRadius can change them.
 */
package com.braralor.meshlamp.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ChamferImageView extends ImageView {

	private float radiusX;

	private float radiusY;

	public ChamferImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ChamferImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChamferImageView(Context context) {
		super(context);
		init();
	}

	private void init() {
		this.radiusX = 20;
		this.radiusY = 20;
	}

	@Override
	public void onDraw(Canvas canvas) {
		Path path = new Path();
		Rect rec = new Rect(0, 0, this.getWidth(), this.getHeight());
		path.addRoundRect(new RectF(rec), radiusX, radiusY, Path.Direction.CCW);
		// The clip is applied before super.onDraw, so the image content is cut to the rounded
		// shape. INTERSECT keeps only pixels inside the path.
		canvas.clipPath(path, Region.Op.INTERSECT);
		super.onDraw(canvas);
	}

	/**
	 * Pass the Radius you want
	 * */
	public void setRadius(float x, float y) {
		// Nothing triggers a redraw here, so new radii only show on the next onDraw.
		this.radiusX = x;
		this.radiusY = y;
	}
}
