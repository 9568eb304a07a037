package com.norsalio.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.norsalio.activity.MainActivity;
import com.norsalio.activity.R;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;

/**
 * Floating call panel (layout good) over other windows. During a call: the eye cell puts the
 * child's device to sleep or wakes it (CMD luminance 1/0, state in model_tv), the mute cell mutes or
 * unmutes its microphone (CMD mute), the stop cell hangs up (MainActivity.eixt_login offers the way home). contect_state shows the connection state, refreshed every second.
 * Once the panel could be shown, pref floatwindow is set, which ends the float-window hint.
 */
public class FloatWindowService extends Service implements View.OnClickListener {

	private WindowManager windowManager;
	private View floatView;
	private boolean added;
	private TextView model_tv, mute_text, contect_state;
	private boolean sleep;
	private boolean mute;
	private Handler handler = new Handler();
	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			show();
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		floatView = LayoutInflater.from(this).inflate(R.layout.good, null);
		model_tv = (TextView) floatView.findViewById(R.id.model_tv);
		mute_text = (TextView) floatView.findViewById(R.id.mute_text);
		contect_state = (TextView) floatView.findViewById(R.id.contect_state);
		floatView.findViewById(R.id.eye_reative).setOnClickListener(this);
		floatView.findViewById(R.id.mute_relatvie).setOnClickListener(this);
		floatView.findViewById(R.id.stop_reatilv).setOnClickListener(this);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Without the overlay permission the panel cannot be shown and the hint stays.
		try {
			windowManager.addView(floatView, params);
			added = true;
			PreferencesUtils.putBoolean(this, GlobalConfig.Floatwindow, true);
		} catch (Exception e) {
		}
		handler.post(refresh);
	}

	private void show() {
		contect_state.setText(ResourceDataUitl.phonestate ? "已连接" : "未连接");
		model_tv.setText(sleep ? "休眠中" : "清醒中");
		mute_text.setText(mute ? "取消静音" : "静音");
	}

	@Override
	public void onClick(View v) {
		if (!ResourceDataUitl.phonestate) {
			return;
		}
		String peer = ResourceDataUitl.oppgotyeid;
		switch (v.getId()) {
		case R.id.eye_reative:
			sleep = !sleep;
			HuanxinUitls.getInstance().sendlumice("luminance", peer, sleep ? 1 : 0);
			break;
		case R.id.mute_relatvie:
			mute = !mute;
			HuanxinUitls.getInstance().sendmute("mute", peer, mute);
			break;
		case R.id.stop_reatilv:
			// on the parent phone the main screen asks whether to go back home (and marks that this side hung up)
			if (MainActivity.mainActivity != null) {
				MainActivity.mainActivity.eixt_login();
			}
			HuanxinUitls.getInstance().close();
			break;
		}
		show();
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(refresh);
		if (added) {
			windowManager.removeView(floatView);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
