/*
 * Clips the drawn image to a path rebuilt on each draw from the current size; no border is drawn.
 */
package com.norsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsalio.activity.R;

/**
 * ImageView clipped to a circle (type circle, the default) or to a rounded rectangle with corner
 * borderRadius (type round).
 */
public class RoundImageView extends ImageView {

	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	private int type = TYPE_CIRCLE;
	private float borderRadius;
	private Path path = new Path();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default corner radius is 10 dp in pixels, used when the borderRadius attribute is
		// absent.
		borderRadius = 10 * getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		borderRadius = a.getDimension(R.styleable.RoundImageView_borderRadius, borderRadius);
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		path.reset();
		// Any type other than TYPE_ROUND draws the circle.
		if (type == TYPE_ROUND) {
			path.addRoundRect(new RectF(0, 0, w, h), borderRadius, borderRadius, Path.Direction.CW);
		} else {
			// The circle uses the shorter side: a 200 x 100 view gets radius 50 centered at (100,
			// 50), leaving the sides blank.
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
