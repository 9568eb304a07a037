package com.norsalio.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.ResourceDataUitl;

/**
 * Keep-alive while a call lasts (started on ACCEPTED, stopped on DISCONNNECTED). Every PERIOD ms
 * it sends CMD "ping" to the peer and counts it in ResourceDataUitl.count; MessageBroadcast counts
 * each "ping" reply back down. With MAX_MISSED pings unanswered the call is hung up.
 */
public class MsgSevice extends Service {

	private static final int PERIOD = 5000;
	private static final int MAX_MISSED = 3;
	private Handler handler = new Handler();
	private Runnable ping = new Runnable() {
		@Override
		public void run() {
			if (ResourceDataUitl.count >= MAX_MISSED) {
				HuanxinUitls.getInstance().close();
				stopSelf();
				return;
			}
			if (!ResourceDataUitl.oppgotyeid.equals("")) {
				ResourceDataUitl.count++;
				HuanxinUitls.getInstance().sendanimer("ping", ResourceDataUitl.oppgotyeid);
			}
			handler.postDelayed(this, PERIOD);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		ResourceDataUitl.count = 0;
		handler.postDelayed(ping, PERIOD);
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(ping);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
