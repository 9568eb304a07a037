/*
 * getDownloadManager creates the shared DownloadManager on first use and starts this service at
 * the same time. onDestroy cancels every download the manager still holds.
 */
package com.norsalio.util;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.exception.DbException;

/**
 * Keeps the process alive for downloads and owns the one DownloadManager.
 */
public class DownloadService extends Service {
	private static DownloadManager DOWNLOAD_MANAGER;

	public static synchronized DownloadManager getDownloadManager(Context context) {
		if (DOWNLOAD_MANAGER == null) {
			// The application context is used so that starting the service does not tie it to the
			// calling activity.
			Context app = context.getApplicationContext();
			app.startService(new Intent(app, DownloadService.class));
			DOWNLOAD_MANAGER = new DownloadManager();
		}
		return DOWNLOAD_MANAGER;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (DOWNLOAD_MANAGER != null) {
			try {
				// DOWNLOAD_MANAGER is not cleared here, so a later getDownloadManager returns the
				// same manager without starting the service again.
				DOWNLOAD_MANAGER.stopAllDownload();
			} catch (DbException e) {
			}
		}
		super.onDestroy();
	}
}
