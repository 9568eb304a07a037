/*
 * Lets the user connect to a peer by code, start a call to that peer, and wait for the call to
 * connect. On start, a version check records whether an upgrade is pending, and a non-"0" "code"
 * extra triggers an automatic connect. inithttp posts a signed request and, on success, places the
 * call and starts a thread that wakes every 10 seconds and messages the handler. The handler
 * either schedules a one-second hop to SelectModeActivity or reports failure after the third
 * failed check. isconnectstate, count and timer are shared by the click handler, the polling
 * thread, the timer task and onDestroy.
 */
package com.norsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.service.FloatWindowService;
import com.norsalio.util.AppUtil;
import com.norsalio.util.Constants;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在线连接
 */
public class OnlineConnectActivity extends BaseActivity implements View.OnClickListener {


    Button connect;
    ImageButton back_img;
    EditText connect_id;
    String room_id;
    
    private AudioManager audioManager;
    /**
     * Keeps the polling thread looping; set true on each connect tap, and false on success, on the
     * third failed check or on destroy.
     */
    public boolean isconnectstate=true;
    /**
     * isupdatestate is filled by the version check and blocks connecting in onClick; both flags
     * stay false until that reply arrives.
     */
    private boolean isupdatestate,isdownstate;
    private Timer timer;
    /**
     * Number of poll ticks that found ResourceDataUitl.phonestate false; reset to 0 when polling
     * ends either way.
     */
    private int count=0;
    /**
     * Created on the activity's thread, so UI work from the polling thread's messages happens
     * here; what 0 is the only message handled.
     */
    public Handler handler=new Handler(){
    	public void handleMessage(Message msg) {
    		switch (msg.what) {
			case 0:
				if (ResourceDataUitl.phonestate) {
					try {
						Promptutil.colsepopwindow();
						Promptutil.showPopwindow(findViewById(R.id.connect_relative), mActivity,R.drawable.record_promptok,"连接成功");	
					} catch (Exception e) {
					}			
					// Runs on the timer's thread one second after a success tick; it stops polling
					// and cancels the timer before opening the mode screen.
					TimerTask t=new TimerTask() {
						
						@Override
						public void run() {
							isconnectstate=false;
							count=0;
							timer.cancel();
							timer=null;
							Intent intent=new Intent(mActivity, SelectModeActivity.class);
							startActivity(intent);
						}
					};
					// timer is null once the task has run or the activity is destroyed, so late
					// success ticks schedule nothing and the mode screen opens at most once per
					// timer.
					if (timer!=null) {
						timer.schedule(t, 1000);	
					}			
				}else if (!ResourceDataUitl.phonestate&&count==3) {
					try {
						Promptutil.colsepopwindow();
						Promptutil.showPopwindow(findViewById(R.id.connect_relative), mActivity,R.drawable.record_error,"连接失败,网络有错误");
					    
						ResourceDataUitl.oppgotyeid="";
						isconnectstate=false;
						count=0;
					} catch (Exception e) {
					}						
				}
			break;
    		}
    	};
    };
    
    @Override
    protected void initListener() {
        connect.setOnClickListener(this);
        back_img.setOnClickListener(this);

    }

    @Override
    protected void initData() {
    	// Asynchronous, so a tap before its reply arrives still sees isupdatestate as false.
    	getversion(Constants.SYS_VERSION,AppUtil.getVersion(mActivity),"Android");
    	String code=getIntent().getStringExtra("code");
        
        String tuid=PreferencesUtils.getString(mActivity, "user_tempid");
        // Auto-connects only when launched with a code other than "0" and a stored temp id exists.
        if (code!=null&&!code.equals("0")&&tuid!=null) {
       	 	inithttp(Constants.CONNECT_CODE, tuid, code);		
		}
        	

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
    	mActivity = this;
    	connect = (Button) getView(R.id.content_id);
    	back_img=(ImageButton) getView(R.id.back_img);
    	connect_id=(EditText) getView(R.id.connect_id);
    	audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    	     	 
        stopService(new Intent(mActivity,FloatWindowService.class));
    	
    	UmengUpdateAgent.update(mActivity);
    	UmengUpdateAgent.silentUpdate(mActivity); 
    }

    @Override
    protected void initActionBar() {

    }

    @Override
    protected int getContentView() {
        return R.layout.connect_two;
    }


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.content_id:
             // Re-arms polling, since a previous success or failure left it false.
             isconnectstate=true;
             
             if (isupdatestate) {
				Promptutil.showPopwindow(findViewById(R.id.connect_relative), mActivity, R.drawable.plaint, "发现新版本，请更新");
			}else if (!connect_id.getText().toString().equals("")) {
				 String tuid=PreferencesUtils.getString(mActivity, "user_tempid");
		       	 inithttp(Constants.CONNECT_CODE, tuid, connect_id.getText().toString());
			}else {
				Promptutil.showPopwindow(findViewById(R.id.connect_relative), mActivity, R.drawable.record_error, "连接号有误");
			}
           
			break;

		default:
			break;
		}
	}
    
	 /**
	  * Posts the code with timestamp, format and version plus a signature over those fields; on a
	  * "1.0" ret it stores the ids, places the call, turns on the speaker and starts polling.
	  */
	 public void inithttp(String url,String tuid,String code){
       	 RequestParams params=new RequestParams();
       	 String time=System.currentTimeMillis()+"";
       	 // Each entry is a field name joined directly to its value, e.g. "formatjson", as input to
       	 // SendNetUitl.fun.
       	 String []parames={"timestamp"+time,"formatjson","v1.0","tuid"+tuid,"code"+code};	
       	 params.addBodyParameter("timestamp",time);
       	 params.addBodyParameter("format","json");
       	 params.addBodyParameter("v","1.0");
       	 params.addBodyParameter("sign", SendNetUitl.fun(parames));
       	 params.addBodyParameter("code", code);
       	 params.addBodyParameter("tuid",tuid);
       	 MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

   			@Override
   			public void onFailure(HttpException arg0, String arg1) {}

   			@Override
   			public void onSuccess(ResponseInfo<String> arg0) {
   				Log.e("result",""+arg0.result);
   				// Only status 200 with text that passes JsonValidator is handled; failures reach
   				// an empty onFailure with no prompt.
   				if (arg0.statusCode==200) {
   					if(new JsonValidator().validate(arg0.result)){
   					Map<String, Object> map=JsonUtils.parseData(arg0.result);
   					String state=String.valueOf(map.get("ret"));
   					String message=(String)map.get("msg");
   					Log.e("message",message);
   					// Success is recognised only when ret reads as the text "1.0"; any other value
   					// shows the server's msg.
   					if (state!=null&&state.equals("1.0")) {//判断是否成功
   						Map<String, Object> resultmap=(Map) map.get("result");						
   						String yeid=""+resultmap.get("connectUid");
   						String gotyid=""+resultmap.get("uid");
   						// The peer id is shared through ResourceDataUitl and is cleared again if
   						// the third check fails.
   						ResourceDataUitl.oppgotyeid=yeid;
   						PreferencesUtils.putString(mActivity, "gotype_id",gotyid);
   				        HuanxinUitls.getInstance().playcall(yeid);	
   				        Promptutil.showPopwindow(findViewById(R.id.connect_relative), mActivity,0, "连接中....");
   				        openSpeakerOn();
   				        MobclickAgent.onEvent(mActivity, "ExperienceConnectEvent");
   				        // Created before the thread starts so the handler's success case has a
   				        // timer to schedule on.
   				        timer=new Timer();
   		       		new Thread(){
   						public void run() {
   							while (isconnectstate) {
   							try {
   								// Sleeps before checking, so the first result arrives about 10
   								// seconds after the call is placed.
   								Thread.sleep(10000);
   								if (!ResourceDataUitl.phonestate) {
   									count++;
									}
   							    handler.sendEmptyMessage(0);
								} catch (Exception e) {
								}
   						}
   						};   	
   					}.start();
   				        
   					}else {
   						Promptutil.showPopwindow(findViewById(R.id.connect_relative), mActivity,R.drawable.record_error,message);		
   					}
   				}
   				}
   			}
   		});
        };
        
        /**
         * Routes call audio to the speaker and switches to communication mode; errors are only
         * printed.
         */
        protected void openSpeakerOn() {
            try {
                if (!audioManager.isSpeakerphoneOn())
                    audioManager.setSpeakerphoneOn(true);

                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);

            } catch (Exception e){
                e.printStackTrace();
            }
        }
        
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the polling loop and drops the timer, so a later tick opens no mode screen.
		isconnectstate=false;
		if (timer!=null) {
			timer.cancel();
			timer=null;
		}
	}
    /**
     * Same request shape as inithttp but signed from a key-value map via SendNetUitl.getSignature;
     * only a "1.0" ret updates the upgrade flags.
     */
    public void getversion(String url,String ver,String platform){
    	RequestParams params=new RequestParams();
    	String time=System.currentTimeMillis()+"";
    	Map<String, String> map=new HashMap<String, String>();
    	map.put("timestamp", time);
    	map.put("v", "1.0");
    	map.put("format", "json");
    	map.put("ver",ver);
    	map.put("platform", platform);
    	params.addBodyParameter("timestamp",time);
       	params.addBodyParameter("v", "1.0");
       	params.addBodyParameter("sign", SendNetUitl.getSignature(map));
       	params.addBodyParameter("format", "json");
       	params.addBodyParameter("ver", ver);
       	params.addBodyParameter("platform",platform);
       	MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
   			
   			@Override
   			public void onSuccess(ResponseInfo<String> arg0) {
   				Log.e("result",""+arg0.result);
   				if (arg0.statusCode==200) {
   					Map<String, Object> datamap=JsonUtils.parseData(arg0.result);				
   					String s=""+datamap.get("msg");
   					String state=String.valueOf(datamap.get("ret"));
   					if (state!=null&&state.equals("1.0")) {
   						Map<String, Object> resultmap=(Map) datamap.get("result");
   						// The casts expect Boolean values under the keys "upgarde" and "force"
   						// exactly as spelled here.
   						isupdatestate=(Boolean) resultmap.get("upgarde");
   						isdownstate=(Boolean) resultmap.get("force");
					}
   				}				
   			}
   			
   			@Override
   			public void onFailure(HttpException arg0, String arg1) {
   				
   			}
   		});
       	
       }
}
