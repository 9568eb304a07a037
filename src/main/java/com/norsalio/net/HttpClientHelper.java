package com.norsalio.net;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Gives SendDataHttpclint its HttpClient. Each call makes a new client with 6 s connect and
 * read timeouts, which the callers may change through getParams().
 */
public class HttpClientHelper {

	public static HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 6000);
		HttpConnectionParams.setSoTimeout(params, 6000);
		return new DefaultHttpClient(params);
	}
}
