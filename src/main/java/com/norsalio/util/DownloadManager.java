package com.norsalio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

/**
 * Runs file downloads through xUtils and keeps their handlers so they can all be stopped. Got
 * from DownloadService.getDownloadManager.
 */
public class DownloadManager {
	private final List<HttpHandler<File>> handlers = new ArrayList<HttpHandler<File>>();

	DownloadManager() {
	}

	/**
	 * Starts downloading url into target; fileName is the name the download is known by (the
	 * callers pass the target path). The callback gets the file on success.
	 */
	public synchronized void addNewDownload(String url, String fileName, String target,
			boolean autoResume, boolean autoRename, RequestCallBack<File> callback) throws DbException {
		HttpUtils http = new HttpUtils();
		handlers.add(http.download(url, target, autoResume, autoRename, callback));
	}

	public synchronized void stopAllDownload() throws DbException {
		for (HttpHandler<File> handler : handlers) {
			handler.cancel();
		}
		handlers.clear();
	}
}
