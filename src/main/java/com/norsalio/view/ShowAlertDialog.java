/*
 * Shows a status dialog held in a static field, with either a spinner or an image above a message.
 * showalert inflates R.layout.alert, sets the spinner or image and the text, then shows a
 * HintDialog. closealert dismisses the current one. The dialog methods are static, so
 * getInstance's singleton is not needed to use them.
 */
package com.norsalio.view;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalio.activity.R;

public class ShowAlertDialog {
    /** 弹出框dialog */
    public static HintDialog hintDialog;
    public static ShowAlertDialog showalert;

    public static ShowAlertDialog getInstance(){
        if (showalert == null) {
            showalert = new ShowAlertDialog();

        }
        return showalert;
    }

    public static void showalert(Context mContext,int resourid, String message) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.alert, null);
        ImageView image =  (ImageView) view.findViewById(R.id.alert_img);
        ProgressBar progress =  (ProgressBar) view.findViewById(R.id.alert_progerrs);
        TextView title = (TextView) view.findViewById(R.id.alert_title);
        // 0 is never a valid resource id, so it selects the loading case with the spinner.
        if (resourid == 0) {
            image.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }else {
            image.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            image.setImageResource(resourid);
        }
        Log.e("title", message);

        title.setText(message);

        // Each call dismisses the dialog still shown from an earlier call, then replaces the static
        // dialog, so closealert dismisses the most recent one.
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
        hintDialog = new HintDialog(mContext, view, R.style.dialog);
     hintDialog.show();

    }
    public static void closealert() {
        // Does nothing if no dialog was shown or it has already been dismissed.
        if (hintDialog != null && hintDialog.isShowing()) {
            hintDialog.dismiss();
        }
    }
}
