/*
 * Builds the whole sheet in code: a grey vertical root holds the item list and, below it, a cancel
 * row. setCancelable, setCanceledOnTouchOutside, addSheetItem and show all use the dialog and list
 * that builder creates, so builder must run first.
 */
package com.norsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.activity.R;

/**
 * Bottom sheet of choices with a "取消" row. Built as new ActionSheetDialog(ctx).builder(), then
 * items are added and show() is called. A tap on an item closes the sheet and calls its listener
 * with the item's number, counted from 1.
 */
public class ActionSheetDialog {

	/**
	 * Item text colors; addSheetItem reads the color field directly.
	 */
	public enum SheetItemColor {
		Blue(Color.rgb(3, 123, 255)), Red(Color.rgb(253, 74, 46));

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private Context context;
	private Dialog dialog;
	private LinearLayout lLayout_content;

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	public ActionSheetDialog builder() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		// The grey root shows through the 1 px gaps between items and the 8 dp gap above cancel,
		// forming the dividers.
		root.setBackgroundColor(Color.rgb(230, 230, 230));
		lLayout_content = new LinearLayout(context);
		lLayout_content.setId(R.id.lLayout_content);
		lLayout_content.setOrientation(LinearLayout.VERTICAL);
		root.addView(lLayout_content);
		TextView cancel = item("取消", Color.DKGRAY);
		cancel.setId(R.id.txt_cancel);
		// Cancel only closes the dialog; no item listener is called.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = dp(8);
		root.addView(cancel, lp);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(root);
		Window window = dialog.getWindow();
		// Set after setContentView, so the window sits at the bottom edge and spans the full
		// width.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return this;
	}

	private TextView item(String text, int color) {
		TextView tv = new TextView(context);
		tv.setText(text);
		tv.setTextColor(color);
		tv.setTextSize(18);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundColor(Color.WHITE);
		tv.setPadding(0, dp(12), 0, dp(12));
		return tv;
	}

	/**
	 * Converts dp to whole pixels by density, truncating: at density 1.5, dp(12) is 18 and dp(8)
	 * is 12.
	 */
	private int dp(int v) {
		return (int) (v * context.getResources().getDisplayMetrics().density);
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color, final OnSheetItemClickListener listener) {
		// The number is fixed when the item is added. lLayout_content holds only items, so the
		// first added gets 1 and the third gets 3.
		final int which = lLayout_content.getChildCount() + 1;
		TextView tv = item(strItem, color.color);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the sheet first, then reports the item's number.
				dialog.dismiss();
				listener.onClick(which);
			}
		});
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.topMargin = 1;
		lLayout_content.addView(tv, lp);
		return this;
	}

	public void show() {
		dialog.show();
	}
}
