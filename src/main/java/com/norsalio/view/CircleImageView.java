/*
 * Draws the image inside a circular clip, then strokes a ring on top. The ring is drawn after
 * restore, so the clip never cuts it.
 */
package com.norsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norsalio.activity.R;

/**
 * ImageView clipped to a circle, with a ring of border_width in border_color.
 */
public class CircleImageView extends ImageView {

	private int borderWidth;
	private int borderColor;
	private Path path = new Path();
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
		// Width defaults to 0, which draws no ring; color defaults to white.
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
		a.recycle();
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		// The path is reused on every draw; reset clears the previous circle because addCircle
		// appends.
		path.reset();
		path.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
		if (borderWidth > 0) {
			paint.setColor(borderColor);
			paint.setStrokeWidth(borderWidth);
			// A stroke is centered on its circle, so radius r minus half the width keeps the ring
			// inside the image edge: a 100 px view with a 4 px border gives r 50 and a ring
			// spanning 46 to 50.
			canvas.drawCircle(cx, cy, r - borderWidth / 2f, paint);
		}
	}
}
