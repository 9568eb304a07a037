/*
 * Fetches option lists and a user profile from a server over HTTP and writes them into local
 * tables. getdata posts signed parameters and checks that the reply is valid JSON with ret "1.0".
 * It keeps the color, friend, toys and identity lists in fields, then calls getdabes to insert
 * each list into its table. getbabyinfo posts the same signed fields plus uid and copies the
 * returned profile into a UserTable row. Both requests finish asynchronously through xUtils
 * callbacks, so rows appear only after a response arrives.
 */
package com.norsalio.db;

import android.content.Context;
import android.util.Log;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.SendNetUitl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;
import java.util.Map;

public class InitCustomizedata {
    /**
     * Set only by a successful getdata response and read by getdabes; each stays null until then.
     */
    private List<Map<String, Object>> colorlist;
    private List<Map<String, Object>> friendlist;
    private List<Map<String, Object>> identitylist;
    private List<Map<String, Object>> toyslist;

    private Context context;
    public InitCustomizedata(Context context){
        this.context= context;
    }

    public void getdata(String url){
        Log.e("url", url);
        RequestParams params = new RequestParams();
        // Milliseconds since the epoch as text; the value is sent as a body parameter and also
        // folded into the sign input, so both must hold the same value.
        String timestamp=System.currentTimeMillis()+"";
        // Each entry joins a parameter name to its value with no separator, e.g. format and json
        // give formatjson. SendNetUitl.fun turns the array into the sign value, so any added
        // parameter must be added here too.
        String[]ss={"timestamp"+timestamp, "formatjson", "v1.0"};
        params.addBodyParameter("timestamp", timestamp);
        params.addBodyParameter("format", "json");
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("sign", SendNetUitl.fun(ss));
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Log.e("result", "" + responseInfo.result);

                // Only a 200 response whose body passes JsonValidator is parsed; anything else is
                // dropped without a log or retry.
                if (responseInfo.statusCode == 200) {
                    JsonValidator validator = new JsonValidator();

                    boolean ret = validator.validate(responseInfo.result);

                    if (ret) {
                        Map<String, Object> m = JsonUtils.parseData(responseInfo.result);


                        String ret1 = String.valueOf(m.get("ret"));
                        Map<String, Object> resultmap = ((Map<String, Object>) m.get("result"));
                        // ret is read through String.valueOf, so only a value whose text is
                        // exactly 1.0 lets the lists be read.
                        if (ret1 != null && ret1.equals("1.0")) {

                            colorlist = (List<Map<String, Object>>) resultmap.get("color");
                            friendlist = (List<Map<String, Object>>) resultmap.get("friend");
                            toyslist = (List<Map<String, Object>>) resultmap.get("toys");
                            identitylist = (List<Map<String, Object>>) resultmap.get("identity");

                            // Inserting happens inside the callback, after all four fields are
                            // set, which is the order getdabes needs.
                            getdabes();

                        }
                    }
                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {

            }});
    }


	/**
	 * Writes the profile into userTable row 1, the one row the app keeps and reads.
	 */
	public void getbabyinfo(String url,String uid,final UserTable userTable){
	      RequestParams params = new RequestParams();
	        String timestamp=System.currentTimeMillis()+"";
	        // Uses the same sign scheme as getdata, with uid appended last to match the extra uid
	        // body parameter.
	        String[]ss={"timestamp"+timestamp, "formatjson",  "v1.0", "uid"+uid};
	        params.addBodyParameter("timestamp", timestamp);
	        params.addBodyParameter("format", "json");
	        params.addBodyParameter("v", "1.0");
	        params.addBodyParameter("sign", SendNetUitl.fun(ss));
	        params.addBodyParameter("uid", uid);
	        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
	            @Override
	            public void onSuccess(ResponseInfo<String> responseInfo) {


	                if (responseInfo.statusCode == 200) {
	                    JsonValidator validator = new JsonValidator();

	                    boolean b = validator.validate(responseInfo.result);
	                    if (b) {
	                        Log.e("result", responseInfo.result);
	                        Map<String, Object> m = JsonUtils.parseData(responseInfo.result);

	                        String r = String.valueOf(m.get("ret"));
	                        String mes = ((String) m.get("message"));

	                   if (r != null && r.equals("1.0")) {
	                            Map<String, Object> infomap =  (Map<String, Object>) m.get("result");
	     
	                            
	                            // The value goes through its string form into a float and is
	                            // truncated, so 2.0 becomes 2 and 2.7 would also become 2.
	                            int gender= (int) Float.valueOf(infomap.get("gender")+"").floatValue();
			                    String birthday=infomap.get("birthday")+"";
			                    int identity= (int) Float.valueOf(infomap.get("identity")+"").floatValue();
			                    // Because of the +"" concatenation, a missing key gives the
			                    // four-letter text null, not a null reference.
			                    String friend=  infomap.get("friend")+"";
			                    String color= infomap.get("color")+"";
			                    String name= infomap.get("name")+"";
			                    String toy= infomap.get("toys")+"";
                               
			                    String []  friendcheck  = null;
			                    String []  colorcheck  =null;
			                    String []  toycheck  = null;
			                    if(friend!=null && friend.equals("")){
			                    	 
			                    	friendcheck		= 	friend.split("|");
			                    }
			                    
			                    if(color!=null && color.equals("")){
			                    	 
			                    	colorcheck		= 	color.split("|");
			                    }
			                    
			                    if(toy!=null && !toy.equals("")){
			                    	 
			                    	toycheck		= 	toy.split("|");
			                    }
			                    
			                    // Row 1 is overwritten with the numbers as text and with the
			                    // friend, color and toy strings as received, not the split arrays.
			                    userTable.update(1,gender+"" , birthday+"", identity+"", friend, color, name, toy);
	                    
	                  }}}
	            }
	            @Override
	            public void onFailure(HttpException error, String msg) {

	            }});
	}


    /**
     * Must run after getdata has assigned all four lists, or the loops hit null fields. Each
     * item's name becomes a row whose position is its list index as text and whose state is false;
     * e.g. the third color is stored with position 2. Calling it again appends a second copy of
     * every row.
     */
    public void getdabes(){
        ColorTable colorTable = new ColorTable(context);
        for(int i =0;i<colorlist.size();i++)
            colorTable.insert(colorlist.get(i).get("name")+"", i+"", "false");
        FriendTable friendtable = new FriendTable(context);
        for(int i =0;i<friendlist.size();i++)
            friendtable.insert(friendlist.get(i).get("name")+"",i+"" , "false");
        ToyTable toytable = new ToyTable(context);
        for(int i =0;i<toyslist.size();i++)
            toytable.insert(toyslist.get(i).get("name")+"", i+"", "false");
        IdentityTable identityTable = new IdentityTable(context);
        for(int i =0;i<identitylist.size();i++)
            identityTable.insert(identitylist.get(i).get("name")+"", i+"", "false");
    }


}
