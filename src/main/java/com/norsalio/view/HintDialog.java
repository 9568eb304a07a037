package com.norsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Dialog that shows the view it is given, with the given theme (R.style.dialog).
 */
public class HintDialog extends Dialog {

	public HintDialog(Context context, View view, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
	}
}
