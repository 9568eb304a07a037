package com.norsalio.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Dialog for joining a family by its code; it shows the view it is given.
 */
public class JoinDialog extends Dialog {

	public JoinDialog(Context context, View view, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(view);
	}
}
