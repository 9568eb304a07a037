/*
 * Shows a centered prompt popup and keeps it in a static field, so colsepopwindow can dismiss it
 * from any caller. A resource id of 0 shows a spinner, which stays until colsepopwindow is called.
 * Any other id shows that image and starts a Timer; after one second the Timer posts to the
 * Handler, so the dismissal runs on the Handler's looper instead of the timer thread.
 */
package com.norsalio.util;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalio.activity.R;

import java.util.Timer;
import java.util.TimerTask;

public class Promptutil {
	
	private static PopupWindow popupWindow;

	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(
				Message msg) {
			
			colsepopwindow();
					
		};
	};
	
	public static void showPopwindow(View view, Context context,int rid,String name) {
		try {
			View prompt_view = LayoutInflater.from(context).inflate(R.layout.prompt, null);
			ImageView image = (ImageView) prompt_view.findViewById(R.id.record_img);
			TextView title =  (TextView) prompt_view.findViewById(R.id.record_title);
			ProgressBar progressbar = (ProgressBar) prompt_view.findViewById(R.id.progressbar);
			if(rid == 0){
				image.setVisibility(View.GONE);
				progressbar.setVisibility(View.VISIBLE);
			}else{
				image.setVisibility(View.VISIBLE);
				image.setImageResource(rid);
				progressbar.setVisibility(View.GONE);
			}

			title.setText(name);
			
			// The field is overwritten without dismissing the previous popup, so colsepopwindow
			// and any pending timer act only on the newest one.
			popupWindow = new PopupWindow(prompt_view,300,LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setTouchable(true);
			// A background drawable is set so that touches outside the popup and the back key can
			// dismiss it.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
			
			// 带图标的提示一秒后自动关闭
			if(rid!=0){
			Timer timer =  new Timer();
				TimerTask timerTask = new TimerTask() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(1);
						
					}
				};
				timer.schedule(timerTask, 1000);
			}
			
		} catch (Exception e) {
		}
	}
	
	
	public static void colsepopwindow() {
		try {
			if(popupWindow != null){
				popupWindow.dismiss();
			}
		} catch (Exception e) {
		}	
	}
}
