/*
 * Lets the user enter a family invite code and join with it. The skip text opens RegisterActivity,
 * the query button toggles a hint panel, and the confirm button sends the code through addfram
 * once the field is non-empty. addfram posts the code with the app version, OS release and device
 * model, plus a sign computed from the same values. On ret 1.0 it stores the returned uid, chat id
 * and code in preferences, switches the chat login to the returned id and opens WaitingActivity;
 * otherwise it shows an error toast.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.AppUtil;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.easemob.chat.EMChatManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

/**
 * 邀请码
 */
public class JoinFamilyActivity extends BaseActivity implements View.OnClickListener {
	private TextView skip;//验证跳过
	private ImageButton query_button;//查看提示
	private LinearLayout query_line;
	/**
	 * Tracks the hint toggle: true means the next tap on the query button shows query_line, false
	 * means it hides it.
	 */
	private boolean state=true;
	private Button verification_imgbut;//验证
	private EditText fam_code;//输入码

	@Override
	protected void initListener() {
		query_button.setOnClickListener(this);
		skip.setOnClickListener(this);
		verification_imgbut.setOnClickListener(this);
	}

	@Override
	protected void initData() {
	
	}

	@Override
	protected void initVariable() {
	
	}

	@Override
	protected void initView() {
		mActivity=this;
		query_button =  (ImageButton) getView(R.id.query_button);
		query_line=(LinearLayout)getView( R.id.query_line);
		verification_imgbut=(Button)getView(R.id.verification_imgbut);
		fam_code=(EditText)getView(R.id.fam_code);
		skip=(TextView)getView( R.id.skip);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.guiderviewpager3;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.skip://跳过验证
			Intent skip = new Intent(mActivity,RegisterActivity.class);
			startActivity(skip);
			break;
		case R.id.query_button://提示
			if (state) {
				query_line.setVisibility(View.VISIBLE);
				state=false;
			}else{
				query_line.setVisibility(View.GONE);
				state=true;
			}
			
			
			break;
		case R.id.verification_imgbut://确认
			// Only an empty field is rejected; a code made of spaces is still sent.
			if(fam_code.getText().toString().equals("")){
				ToastUtil.show(mActivity, "请输入家庭号");
				break;
			}
			addfram(Constants.INVITE_CODE);
			break;

		default:
			break;
		}
	}
	/**
	 * 验证家庭邀请码
	 */
	public void addfram(String requestUrl){
    	RequestParams params = new RequestParams();
    	 String time =  System.currentTimeMillis()+"";
    	// Each entry joins a field name directly to its value, e.g. code 1234 becomes "code1234",
    	// and uses the same time as the timestamp field. SendNetUitl.fun turns the array into the
    	// sign, so this array and the body fields below are built from the same values in the same
    	// order.
    	String[] ss={"timestamp"+time,"formatjson","v1.0","code"+fam_code.getText(),"uid"+0,"appv"+AppUtil.getVersion(mActivity),"dv"+Build.VERSION.RELEASE,"dtAndroid","di"+Build.MODEL,"jb"+0};
    	params.addBodyParameter("timestamp", time);
        params.addBodyParameter("format", "json");
        params.addBodyParameter("v", "1.0");
        params.addBodyParameter("sign", SendNetUitl.fun(ss));
        params.addBodyParameter("code", fam_code.getText()+"");
        params.addBodyParameter("uid", "0"); 
        params.addBodyParameter("appv", AppUtil.getVersion(mActivity));
        params.addBodyParameter("dv", Build.VERSION.RELEASE);
        params.addBodyParameter("dt", "Android"); 
        params.addBodyParameter("di",  Build.MODEL);
        params.addBodyParameter("jb", "0");
        Log.e("url", requestUrl);
        MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                    	Log.e("result", stringResponseInfo.result+"");
                        // A non-200 status and onFailure each end with their own toast; only a 200
                        // body is parsed.
                        if (stringResponseInfo.statusCode != 200) {
                            ToastUtil.show(mActivity, "网络错误");
                        } else {
                        	Map<String, Object> dataMap = null;					
        					dataMap = JsonUtils.parseData(stringResponseInfo.result);
        					String state = String.valueOf(dataMap.get("ret"));
        					String s = (String) dataMap.get("message");
        					// ret is compared as text, so success needs its string form to be
        					// exactly 1.0.
        					if (state!= null && state.equals("1.0")) {
        						ToastUtil.show(mActivity, "加入成功");
        						Map<String, Object> map = (Map<String, Object>) dataMap.get("result");
        						// A result without a numeric uid makes Float.valueOf throw here,
        						// before WaitingActivity is opened. The account is stored and the
        						// chat logs in again as it, as the guide's join page does.
        						double d=  Float.valueOf(map.get("uid")+"");
        						String gotyeUid = map.get("gotyeUid") + "";
        						// The uid is stored as a whole-number string, e.g. a parsed
        						// "10003.0" becomes "10003", which is the form LocalRecordActivity
        						// reads back with Integer.parseInt.
        						PreferencesUtils.putString(mActivity, "uid", (int) d + "");
        						PreferencesUtils.putString(mActivity, "gotype_id", gotyeUid);
        						PreferencesUtils.putString(mActivity, "contect_code", map.get("code") + "");
        						// The current chat session is logged out first; the returned chat
        						// id is then used as both user name and password, with no callback
        						// for the outcome.
        						EMChatManager.getInstance().logout();
        						EMChatManager.getInstance().login(gotyeUid, gotyeUid, null);
        						Intent towaiting = new Intent(mActivity,WaitingActivity.class);
        						startActivity(towaiting);
        					}else {
        						ToastUtil.show(mActivity, "验证有误");
							}
                        		
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                        ToastUtil.show(mActivity, "服务器异常");
                    }
                });
    }


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
