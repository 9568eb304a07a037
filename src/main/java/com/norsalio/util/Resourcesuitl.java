/*
 * Fetches resource metadata from a server with a signed POST and copies it into two local tables:
 * one row per resource group in the version table, and one row per downloadable file in the
 * content table. inithttp builds the signed request. On HTTP 200 it hands the body to
 * updateIntoDatabase on a new thread. That method parses the JSON, stores the recommended group
 * with index 0 and each age group with index i+1, and inserts file rows not yet recorded. gettoken
 * sends a separate signed request and saves the returned token in preferences under "qin_token".
 */
package com.norsalio.util;

import android.database.Cursor;
import android.util.Log;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.ResourcesContentTable;
import com.norsalio.db.ResourcesVersionTable;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Resourcesuitl {
	
	/**
	 * The map and the body parameters must hold the same six fields, because the signature is
	 * computed from the map alone; sign itself is not part of the map.
	 */
	public static void inithttp(final String url, String uid,String type,String ages){
	final	RequestParams params = new RequestParams();
		String time =System.currentTimeMillis()+"";
		Map<String, String> map=new HashMap<String, String>();
		map.put("timestamp", time);
		map.put("format", "json");
		map.put("v", "1.0");
		map.put("uid", uid);
		map.put("rc", type);
		map.put("ages", ages);
		params.addBodyParameter("timestamp",time);
		params.addBodyParameter("format","json");
		params.addBodyParameter("v","1.0");
		params.addBodyParameter("sign",SendNetUitl.getSignature(map));
		params.addBodyParameter("uid",uid);
		params.addBodyParameter("rc",type);
		params.addBodyParameter("ages",ages);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params,   new RequestCallBack<String>() {
            @Override
            public void onSuccess(final ResponseInfo<String> responseInfo) {
            	// Only a 200 response with a non-null body is processed; other statuses and
            	// failures (onFailure is empty) leave the tables unchanged.
            	if(200 == responseInfo.statusCode&&responseInfo.result!=null){
            		// 在后台线程写入数据库
            		new Thread(){
            			public void run() {
            				updateIntoDatabase(responseInfo.result);
				}
            		}.start();
				}
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
});
	}
	
	/**
	 * Expects result.recommend (gid, name, ver, resources) and result.ages, a list of groups with
	 * the same fields; each resources value maps a type key to an object whose files list holds
	 * zip, pid and fileSize.
	 */
	static void updateIntoDatabase(String responseInfo){
		JsonValidator isJson = new JsonValidator();
		if (isJson.validate(responseInfo)) {
			Map<String, Object> dataMap =JsonUtils.parseData(responseInfo);
			String msg = (String) dataMap.get("message");
			Map<String, Object> resultmap = (Map<String, Object>) dataMap.get("result");
			Map<String, Object> recommd = (Map<String, Object>) resultmap.get("recommend");
			
			List<Map<String, Object>> ages = (List<Map<String, Object>>) resultmap.get("ages");
			Log.e("ages", ages.toString()+"");
			 // Going through the string form and Float accepts both "12" and "12.0"; the later
			 // (int) cast gives 12.
			 double gid= Float.valueOf(""+recommd.get("gid"));
			 String name=recommd.get("name")+"";
			 String version=recommd.get("ver")+"";
			 int ver=PreferencesUtils.getInt(MyApplication.applicationContext,"version");
			 // When the server version differs from the stored one, the new version is saved and
			 // the download state and red_onclick flag are reset.
			 if(ver!=Integer.parseInt(version)){
				 PreferencesUtils.putInt(MyApplication.applicationContext,"version",Integer.parseInt(version));
				 PreferencesUtils.putString(MyApplication.applicationContext,GlobalConfig.DOWN_STATE,"");
				 PreferencesUtils.putBoolean(MyApplication.applicationContext,"red_onclick",false);
			 }
			    // The recommend group is stored with index 0, age 0, kind 11; insertresours skips
			    // an existing gid, so a new version for a known gid leaves the old row as it is.
			    insertresours((int)gid,Integer.parseInt(version), 0, name,0,11);
			String state = String.valueOf(dataMap.get("ret"));
			// A ret of 1 parsed as a double prints as "1.0"; file rows are written only in that
			// case, while the group row above was written regardless.
			if (state != null && state.equals("1.0")) {
				Map<String, Object> map = (Map<String, Object>) recommd.get("resources");
				Set set = map.entrySet();
				Iterator iterator=set.iterator();
				while(iterator.hasNext()){
				    java.util.Map.Entry mapentry=(java.util.Map.Entry) iterator.next();
				    // The resources key becomes the integer kind of every file under it, so keys
				    // must be numeric strings such as "2".
				    String type=mapentry.getKey().toString();
				    Map<String, Object>o= (Map<String, Object>) mapentry.getValue();
				    List<Map<String, Object>> files=(List<Map<String, Object>>)o.get("files");
				    for(int j=0;j<files.size();j++){
				    	String zip=files.get(j).get("zip")+"";
				    	double pid= Float.valueOf(""+files.get(j).get("pid"));
				    	double filesize=Float.valueOf(files.get(j).get("fileSize")+"");
				    	ResourcesContentTable resourcesContentTable = new ResourcesContentTable(MyApplication.applicationContext);
				    	Cursor c = resourcesContentTable.selectcontent((int)pid);
				    	// Recommend files are inserted only when their pid has no row yet; the
				    	// ages files below only when their group has no row for the pid yet.
				    	if (c.getCount() == 0) {
				    		insertresourcontent((int)gid,(int)pid,Integer.parseInt(type),zip, (int)filesize,"false");
				    	}
				    	c.close();
				    }
				}
				// Age groups get index i+1 in list order, so the first age group is 1, after the
				// recommend group's 0.
				for(int i=0;i<ages.size();i++){
					Map<String, Object>agesmap=ages.get(i);
					double gid1= Float.valueOf(""+agesmap.get("gid"));
					final String version1=agesmap.get("ver")+"";
					final 	String name1=agesmap.get("name")+"";
					Log.e("ages", agesmap.get("gid")+"version1"+version1+"version"+version);
						insertresours((int)gid1,Integer.parseInt(version1), i+1, name1,0,11);
						Map<String, Object> smap = (Map<String, Object>) agesmap.get("resources");
						Set set2 = smap.entrySet();
						Iterator iterator2=set2.iterator();
						while(iterator2.hasNext()){
							java.util.Map.Entry mapentry=(java.util.Map.Entry) iterator2.next();
							String type=mapentry.getKey().toString();
							Map<String, Object>o= (Map<String, Object>) mapentry.getValue();
							List<Map<String, Object>> files=(List<Map<String, Object>>)o.get("files");
							for(int j=0;j<files.size();j++){
								String zip=files.get(j).get("zip")+"";
								double pid= Float.valueOf(""+files.get(j).get("pid"));
								double filesize=Float.valueOf(files.get(j).get("fileSize")+"");
								// Unlike the recommend loop, this check matches on both gid and
								// pid, so one pid can get a row in each age group.
								Cursor c = DBManager.getInstance().mDb.query(ResourcesContentTable.TABLENAME, null, "gid=? and pid=?",
										new String[] { (int)gid1 + "", (int)pid + "" }, null, null, null);
								if (c.getCount() == 0) {
									insertresourcontent((int)gid1,(int)pid,Integer.parseInt(type),zip, (int)filesize,"false");
								}
								c.close();
							}
						}
					}
				
			}
		}
	}
	
	/**
	 * Inserts a version row only when select(gid) returns no rows, so an existing gid keeps its
	 * old values; the cursor is closed in both cases.
	 */
	public static void insertresours(int gid,int verint,int anges,String desc,int age,int kind){
		 ResourcesVersionTable reTable = new ResourcesVersionTable(MyApplication.applicationContext);
		 	Cursor cursor = reTable.select(gid);
			if (cursor.getCount() == 0) {
		reTable.insert(gid, verint, anges, desc, age, kind);
			}
			cursor.close();
		}
	
	/**
	 * Inserts without a duplicate check, so callers query first; updateIntoDatabase passes "false"
	 * as the state.
	 */
	public static void insertresourcontent(int gid,int pid,int kind,String zip,int filesize,String state){
		ResourcesContentTable restable = new ResourcesContentTable(MyApplication.applicationContext);
		restable.insert(gid, pid, kind, zip,filesize, state);
	}
	
	
	/**
	 * Unlike inithttp, the signature comes from SendNetUitl.fun over strings that join each key
	 * and value with no separator, such as "v1.0" and "formatjson".
	 */
	public static void gettoken(String requestUrl){
		Log.e("url", requestUrl);
		RequestParams params = new RequestParams();
		String time =System.currentTimeMillis()+"";
		String[] ss = new String[]{"timestamp"+time,"v1.0","formatjson"};
		params.addBodyParameter("timestamp",time);
		params.addBodyParameter("format","json");
		params.addBodyParameter("v","1.0");
		params.addBodyParameter("sign",SendNetUitl.fun(ss));
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,   new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	Log.e("result", responseInfo.result+""); 
                    	JsonValidator isJson = new JsonValidator();
                    	if(200 == responseInfo.statusCode){
                    		if (isJson.validate(responseInfo.result)) {
        						Map<String, Object> dataMap =JsonUtils.parseData(responseInfo.result);
        						String state = String.valueOf(dataMap.get("ret"));
        						String msg = (String) dataMap.get("msg");
        						if (state != null && state.equals("1.0")) {
        							// The token is saved only on status 200, valid JSON and a ret
        							// reading "1.0"; it is stored as the string form of result.
        							final String token = dataMap.get("result")+"";
        							PreferencesUtils.putString(MyApplication.applicationContext, "qin_token", token);
        						}
        					}
						}
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                   
                    }
        });
	}

}
