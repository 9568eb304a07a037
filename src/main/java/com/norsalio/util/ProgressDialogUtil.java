package com.norsalio.util;

import android.app.ProgressDialog;

public class ProgressDialogUtil {
	private static ProgressDialog dialog;

	/**
	 * Closes the shown dialog, if any; safe to call when none is shown.
	 */
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
