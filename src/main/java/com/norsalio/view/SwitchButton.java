/*
 * Paints the whole switch in onDraw without calling super, so CompoundButton's own text and button
 * drawable are not shown. The checked state, toggled by CompoundButton on a tap, picks the colors
 * and the knob side.
 */
package com.norsalio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.norsalio.activity.R;

/**
 * On/off switch; a tap toggles it. The track is stateDrawable (drawn with the checked state) or a
 * green/grey pill, the knob is sliderDrawable or a white circle, left when off and right when on.
 */
public class SwitchButton extends CompoundButton {

	private Drawable stateDrawable;
	private Drawable sliderDrawable;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchButton(Context context) {
		this(context, null);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		stateDrawable = a.getDrawable(R.styleable.SwitchButton_stateDrawable);
		sliderDrawable = a.getDrawable(R.styleable.SwitchButton_sliderDrawable);
		a.recycle();
		// Lets taps reach CompoundButton's click handling, which toggles the checked state.
		setClickable(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		// Asks for 52 x 30 dp; resolveSize takes the parent's exact size or caps the request at
		// its limit.
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec), resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (stateDrawable != null) {
			// The checked state, or an empty state set, lets a selector drawable pick its image.
			stateDrawable.setState(isChecked() ? new int[] {android.R.attr.state_checked} : new int[0]);
			stateDrawable.setBounds(0, 0, w, h);
			stateDrawable.draw(canvas);
		} else {
			paint.setColor(isChecked() ? Color.rgb(76, 175, 80) : Color.rgb(190, 190, 190));
			canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, paint);
		}
		// The knob is a square of side h: at 104 x 60 px it spans 0 to 60 when off and 44 to 104
		// when on.
		int left = isChecked() ? w - h : 0;
		if (sliderDrawable != null) {
			sliderDrawable.setBounds(left, 0, left + h, h);
			sliderDrawable.draw(canvas);
		} else {
			paint.setColor(Color.WHITE);
			// The 3 px inset keeps the white knob off the track's edge.
			canvas.drawCircle(left + h / 2f, h / 2f, h / 2f - 3, paint);
		}
	}
}
