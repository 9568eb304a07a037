/*
 * All drawing happens in onDraw from the fields; setMax and setProgress only store values and
 * request a redraw. One Paint is shared by every step, so each step sets its own style, width and
 * color first.
 */
package com.norsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norsalio.activity.R;

/**
 * Ring progress: a full ring in roundColor, the done part in roundProgressColor (an arc for style
 * STROKE, a filled sector for FILL) and the percentage in the middle. setMax and setProgress may be
 * called from any thread.
 */
public class RoundProgressBar extends View {

	public static final int STROKE = 0;
	public static final int FILL = 1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		float d = getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(64, 160, 220));
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * d);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.rgb(64, 160, 220));
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * d);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		// Subtracting half the stroke width keeps the ring inside the view: a 100 px view with a
		// 10 px ring gives r 45.
		float r = Math.min(cx, cy) - roundWidth / 2;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		paint.setColor(roundColor);
		canvas.drawCircle(cx, cy, r, paint);
		paint.setColor(roundProgressColor);
		RectF oval = new RectF(cx - r, cy - r, cx + r, cy + r);
		// Sweep in whole degrees by integer division: progress 25 of 100 gives 90, and 1 of 3
		// gives 120. A max of 0 or less gives 0, avoiding division by zero.
		int sweep = max > 0 ? 360 * progress / max : 0;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL);
			// Start angle -90 is twelve o'clock and the arc runs clockwise; FILL joins the arc to
			// the center as a pie slice.
			canvas.drawArc(oval, -90, sweep, true, paint);
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}
		if (textIsDisplayable) {
			paint.setStyle(Paint.Style.FILL);
			paint.setStrokeWidth(0);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			// The percentage truncates: 2 of 3 shows 66%.
			String text = (max > 0 ? 100 * progress / max : 0) + "%";
			// Centered horizontally by the measured width; a baseline at cy plus half the text
			// size puts the text roughly mid-height.
			canvas.drawText(text, cx - paint.measureText(text) / 2, cy + textSize / 2, paint);
		}
	}

	public void setMax(int max) {
		this.max = max;
		postInvalidate();
	}

	public void setProgress(int progress) {
		// Clamped to the max at call time, so call setMax first when both change.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}
}
