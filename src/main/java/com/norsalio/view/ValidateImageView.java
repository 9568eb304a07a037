package com.norsalio.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/**
 * Shows an arithmetic question written in words, e.g. "叁 加 伍 = ?", with two operands 0-9 and
 * one operator (加, 减 or 乘; a subtraction never goes below 0). getAnwser gives its answer.
 */
public class ValidateImageView extends ImageView {

	private int anwser;
	private Random random = new Random();

	public ValidateImageView(Context context) {
		super(context);
	}

	public ValidateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Draws a new question. numbers holds the words for 0-9, operators the words for plus, minus
	 * and times, in that order.
	 */
	public void getValidataAndSetImage(String[] numbers, String[] operators) {
		int a = random.nextInt(10);
		int b = random.nextInt(10);
		int op = random.nextInt(operators.length);
		if (op == 1 && a < b) {
			int t = a;
			a = b;
			b = t;
		}
		anwser = op == 0 ? a + b : op == 1 ? a - b : a * b;
		String text = numbers[a] + " " + operators[op] + " " + numbers[b] + " = ?";
		float d = getResources().getDisplayMetrics().density;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(22 * d);
		paint.setColor(Color.rgb(40, 40, 40));
		int w = (int) (paint.measureText(text) + 20 * d);
		int h = (int) (40 * d);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(240, 240, 220));
		canvas.drawText(text, 10 * d, h / 2f + 8 * d, paint);
		setImageBitmap(bitmap);
	}

	public int getAnwser() {
		return anwser;
	}
}
