/*
 * Sends the text typed on a feedback screen to a server as a signed POST request. The screen's
 * views are found in initView and their clicks are wired in initListener, so initView must run
 * first. Tapping the send label first checks the input with checkEdit, then builds the request in
 * submitFeed. The asynchronous callback shows a toast and closes the screen when the server
 * reports success.
 */
package com.norsalio.activity;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Map;

/**
 * 意见反馈
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds the feedback text, which is read and trimmed both when it is checked and when it is
	 * sent.
	 */
	EditText	feedbackEditText;
	private View topview;
	private ImageView back_img;
	private TextView title;
	private TextView right_title;
	String TAG="FeedbackActivity";

	@Override
	protected void initListener() {
		// Both clicks go to onClick, which picks the action by view id.
		back_img.setOnClickListener(this);
		right_title.setOnClickListener(this);
		
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void initView() {
		// Used as the context for preferences and toasts, and for finish() inside the network
		// callback.
		mActivity = this;
		topview = (View) getView(R.id.title);
		feedbackEditText = (EditText) getView(R.id.feedback_connect);
		// These three views are looked up inside the title bar view rather than the whole layout.
		back_img= (ImageView) topview.findViewById(R.id.back_img);
		title= (TextView) topview.findViewById(R.id.title_tv);
		right_title= (TextView) topview.findViewById(R.id.right_title);
		back_img.setVisibility(View.VISIBLE);
		right_title.setVisibility(View.VISIBLE);
		right_title.setText("发送");
		title.setText("交流意见");

	}

	@Override
	protected void initActionBar() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.feedback;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		case R.id.right_title:
			//反馈时间，时间戳，精确到毫秒
			String udateTime = System.currentTimeMillis() + "";
			String userId = PreferencesUtils.getString(mActivity, "uid");
			// Nothing is sent when the check fails; checkEdit shows its own toast.
			if(checkEdit()){
				submitFeed(Constants.GUEST_URL,userId,udateTime,feedbackEditText.getText().toString().trim());
			}
			break;
			default:
				break;
		}
	}

	private void submitFeed(String url, String uid, String timestamp, String msg) {
		// Each entry joins a parameter name to its value, for example "uid" plus "12" gives
		// "uid12"; these must stay in step with the body parameters below, because they produce
		// the sign value.
		final String[] strs = new String[] { "timestamp"  + timestamp,"v1.0", "uid" + uid , "msg" +msg, "formatjson","pid0"};
		RequestParams params = new RequestParams();

		params.addBodyParameter("timestamp", timestamp);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(strs));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("msg", msg);
		params.addBodyParameter("pid", "0"); 

		// The request is asynchronous, so onClick returns before any reply arrives.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				Log.e(TAG, "updateChild result: " + responseInfo.result);
				// The success toast and closing the screen happen only for status 200 with a valid
				// JSON body whose ret is 1; another ret shows the server's message. Otherwise
				// nothing is shown.
				if (responseInfo.statusCode == 200) {
					if (new JsonValidator().validate(responseInfo.result) ) {
						Map<String, Object> data = JsonUtils.parseData(responseInfo.result);
						// A missing ret becomes the text "null", which takes the else branch.
						String ret = String.valueOf(data.get("ret"));
						String message = (String) data.get("message");
						if (ret != null) {
							// Only the exact text "1.0" counts as success, so an integer form "1"
							// would take the else branch.
							if (ret.equals("1.0")) {
								ToastUtil.show(mActivity, "反馈成功");
								mActivity.finish();
							} else {
								ToastUtil.show(mActivity, message);
							}
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A transport failure is only logged; the screen stays open and the user sees no
				// message.
				Log.i(TAG, "updateChild onFailure="+msg);
			}
		});
	}

	private boolean checkEdit(){
		boolean b = false;
		// Input of only spaces counts as empty because it is trimmed first.
		if (TextUtils.isEmpty(feedbackEditText.getText().toString().trim())) {
			Toast.makeText(mActivity, "亲，请发表你的意见", Toast.LENGTH_SHORT)
					.show();

		} else {
			b = true;
		}
		return b;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
