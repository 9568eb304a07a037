/*
 * Sends requests to the app server at a base URL built from Constants.HOST and downloads images.
 * The three POST helpers get their client from HttpClientHelper, send URL-encoded UTF-8 form
 * bodies, and return the response body only on status 200. getBitmap opens a plain
 * HttpURLConnection and decodes the stream into a bitmap. Failures are printed or logged and
 * reported as null or an empty string, not thrown.
 */
package com.norsalio.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SendDataHttpclint {
	
	/**
	 * Base for every API path; each method appends a route such as api/user/user_login.
	 */
	public static final String URL = com.norsalio.util.Constants.HOST + "index.php/";//接口的地址
	/** 登录：以POST方式提交手机号和IMSI */
	public static String httpClientPOST(String phone,String imsi){
		// Returns the response body as text on status 200 and null otherwise, including after a
		// timeout or an I/O failure.
		String url = URL + "api/user/user_login";
		String jsondata=null;
		try {
			List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("imsi", imsi));
			HttpClient client = HttpClientHelper.getHttpClient();
			HttpPost postMethod = new HttpPost(url);
			// Timeouts are written into the params object that the client returns: 6000 ms to
			// connect and 3000 ms to wait for data.
			HttpParams httpParameters = client.getParams();
			int timeoutConnection = 6000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection); 
			int timeoutSocket = 3000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket); 
			UrlEncodedFormEntity entity=new UrlEncodedFormEntity(params, HTTP.UTF_8);
			postMethod.setEntity(entity);
			HttpResponse httpResponse = client.execute(postMethod);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				   //解析返回的内容
				jsondata=EntityUtils.toString(httpResponse.getEntity());
				System.out.println("json数据="+jsondata);				
			}
			} catch (ConnectTimeoutException e) {
				Log.d("err", "与服务器建立连接超时");
			} catch (SocketTimeoutException e) {
				Log.d("err", "从服务器获取响应数据超时");
				 jsondata = null;
			} catch (ClientProtocolException e) {
			   e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
			  e.printStackTrace();
			} catch (IOException e) {
			  e.printStackTrace();
			}
			return jsondata;
			}
	/* 从网络上读取图片转换成Bitmap*/
	public static Bitmap getBitmap(String url) {
			  // Returns null on a malformed URL, on an I/O failure, or when the stream cannot be
			  // decoded. A connect timeout of Integer.MAX_VALUE milliseconds means the connection
			  // attempt waits without a practical limit.
			  URL myUrl = null;
			  Bitmap bitmap = null;
			  try {
			   myUrl = new URL(url);
			   HttpURLConnection conn = (HttpURLConnection) myUrl.openConnection();
			   conn.setConnectTimeout(Integer.MAX_VALUE);
			   conn.setDoInput(true);
			   conn.setUseCaches(false);
			   InputStream is = conn.getInputStream();
			   bitmap = BitmapFactory.decodeStream(is);
			   is.close();
			  } catch (MalformedURLException e) {
			   e.printStackTrace();
			  } catch (IOException e) {
			   e.printStackTrace();
			  }
			  return bitmap;
			}
	/** 认证：以POST表单提交账号、密码和appkey（不放进URL） */
	public static String httpClientAuth(String account,String password,String appkey) 
	{
		HttpClientHelper.getHttpClient();
		String url = URL + "api/user/auth";
		// result starts as an empty string, so callers get "" rather than null for a status other
		// than 200 or for any exception.
		String result = "";
		HttpClient client = HttpClientHelper.getHttpClient();
		HttpPost httppost = null;      
		try {
			List<BasicNameValuePair> params=new LinkedList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("account", account));
			params.add(new BasicNameValuePair("password", password));
			params.add(new BasicNameValuePair("appkey", appkey));
			httppost = new HttpPost(url);
			// The account, password and appkey go into the request body as form fields, not into
			// the URL.
			httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpResponse response = client.execute(httppost);	 
			if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
				 //解析返回的内容
				result = EntityUtils.toString(response.getEntity(), "utf-8");
	
				System.out.println("post方式返回数据=== "+result);
			}
		} catch (Exception e) {
			e.printStackTrace();
        }
		return result; 
	}	
	/** 以POST方式提交表单参数，失败时返回null */
	public static String getDataFromNet(String url,Map<String, String> params) {
		String result = null;
		try {
			HttpPost postMethod = new HttpPost(url); 
			/* 建立HTTPPost对象 */
			// 设置连接超时和 Socket 超时
			HttpClient client = HttpClientHelper.getHttpClient(); 
			HttpParams httpParams = client.getParams(); 
			int timeoutConnection = 6000; 
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutConnection); 
			int timeoutSocket = 3000; 
			HttpConnectionParams.setSoTimeout(httpParams, timeoutSocket);
			
			// With a null or empty map no entity is set, so the POST is sent with an empty body.
			if (params != null && params.size() > 0) { 
				List<NameValuePair> formParams = new ArrayList<NameValuePair>(); 
				/* 添加请求参数到请求对象 */
				Iterator<String> iter = params.keySet().iterator();
				// Each key becomes one form field, in the order the map iterates its keys.
				while (iter.hasNext()) {
					String key = iter.next();
					formParams.add(new BasicNameValuePair(key, params
							.get(key)));
				}
				postMethod.setEntity(new UrlEncodedFormEntity(formParams, HTTP.UTF_8));

			} 
			HttpResponse httpResponse = client.execute(postMethod);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				/* 读返回数据 */

				result = EntityUtils.toString(httpResponse.getEntity());

			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a timeout or an encoding error, gives null, the same value
			// as a status other than 200.
			return null;
		}


		return result;
	}
}
