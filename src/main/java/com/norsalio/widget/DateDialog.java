package com.norsalio.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Date picker dialog with a title and a "确定" button. The month given and passed back is counted
 * from 1; the screen width sizes the dialog. "确定" hands year, month and day to the listener as
 * text and closes the dialog.
 */
public class DateDialog extends Dialog {

	public interface PriorityListener {
		void refreshPriorityUI(String year, String month, String day);
	}

	public DateDialog(Context context, final PriorityListener listener, int year, int month, int day,
			int width, int height, String title) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);
		TextView titleTv = new TextView(context);
		titleTv.setText(title);
		titleTv.setTextSize(18);
		titleTv.setTextColor(Color.DKGRAY);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setPadding(0, 20, 0, 20);
		root.addView(titleTv);
		final DatePicker picker = new DatePicker(context);
		picker.init(year, month - 1, day, null);
		root.addView(picker);
		TextView ok = new TextView(context);
		ok.setText("确定");
		ok.setTextSize(18);
		ok.setTextColor(Color.rgb(3, 123, 255));
		ok.setGravity(Gravity.CENTER);
		ok.setPadding(0, 20, 0, 20);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.refreshPriorityUI(picker.getYear() + "", (picker.getMonth() + 1) + "", picker.getDayOfMonth() + "");
				dismiss();
			}
		});
		root.addView(ok);
		setContentView(root);
		getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
