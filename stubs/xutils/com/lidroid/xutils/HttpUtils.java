// Stand-in for xUtils 2 com.lidroid.xutils.HttpUtils: form requests and file downloads over HttpURLConnection.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "xutils-http");
			t.setDaemon(true);
			return t;
		}
	});

	public HttpHandler<String> send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		String body = params == null ? "" : params.toFormString();
		return start(new HttpHandler<String>(method, url, body, null, false, callBack));
	}

	/** autoRename (naming the file from the reply) is not rebuilt: the file is always saved as target. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename, RequestCallBack<File> callback) {
		return start(new HttpHandler<File>(HttpMethod.GET, url, "", new File(target), autoResume, callback));
	}

	private static <T> HttpHandler<T> start(HttpHandler<T> handler) {
		EXECUTOR.execute(handler);
		return handler;
	}
}
