/*
 * An entry screen with three routes: joining the share flow, a preview that also starts a
 * floating-window service, and a path for existing users. initView binds the widgets and locks
 * portrait, initListener then makes this activity the click handler for all four, and initData
 * either shows the saved code or a warning dialog. initListener dereferences the widgets, so it
 * only works after initView has assigned them. Each return to the foreground stops the
 * floating-window service, so the overlay started by the preview lasts only while another screen
 * is in front.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norsalio.service.FloatWindowService;
import com.norsalio.util.NetUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.view.HintDialog;
import com.umeng.analytics.MobclickAgent;

public class ConnectActivity extends BaseActivity implements View.OnClickListener {

	Button me_connect;
	ImageButton lock_conent;
	ImageButton back_img;
	TextView already_user,content_id;

	@Override
	protected void initListener() {
		me_connect.setOnClickListener(this);
		lock_conent.setOnClickListener(this);
		back_img.setOnClickListener(this);
		already_user.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// The stored value under "contect_code" is shown only with a connection; otherwise
		// content_id keeps its layout text and a dismissible dialog explains the missing network.
		if(NetUtils.isConnected(mActivity)){
			content_id.setText(PreferencesUtils.getString(mActivity, "contect_code"));
		}else{
			eixt_login("网络错误","当前网络无连接，请检查网络设置");
		}
		
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {

		// initData, onClick and eixt_login all use mActivity as their Context, so it must be set
		// here before they run.
		mActivity = this;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		me_connect = (Button) getView(R.id.me_connect_but);
		lock_conent = (ImageButton) getView(R.id.lock_content_but);
		back_img = (ImageButton) getView(R.id.back_img);
		already_user = (TextView) getView(R.id.already_user);
		content_id=(TextView)getView(R.id.content_id);

	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected int getContentView() {
		return R.layout.connect;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		/** 立刻接入 **/
		case R.id.me_connect_but:
			Intent intent = new Intent(mActivity, ShareActivity.class);
			// Both extras are passed as strings, not numbers, so the receiving screen must read
			// them with string getters.
			intent.putExtra("state", "1");
			intent.putExtra("tuid", "0");
			startActivity(intent);
			break;
		/** 锁屏查看jiemu **/
		case R.id.lock_content_but:
			MobclickAgent.onEvent(mActivity, "ExperienceBrowseEvent");// 体验浏览
			startActivity(new Intent(mActivity, ExperienceContentActivity.class));
			// The service is started together with the preview screen and is stopped again in
			// onResume when the user comes back here.
			startService(new Intent(mActivity,FloatWindowService.class));
			break;
		/** 已有用户 **/
		case R.id.already_user:
			startActivity(new Intent(mActivity, OnlineConnectActivity.class).putExtra("code", "0"));
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first; stopping a service that is not running simply
		// returns false.
		stopService(new Intent(mActivity, FloatWindowService.class));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 显示提示对话框 **/
	public void eixt_login(String title,String content) {
		View eixt_loginview = LayoutInflater.from(mActivity).inflate(R.layout.place_login, null);
		// The final local lets the anonymous listener below capture the dialog so the button can
		// close it.
		final HintDialog hintDialog = new HintDialog(mActivity, eixt_loginview, R.style.dialog);
		Button eixt_login_but = (Button) eixt_loginview.findViewById(R.id.eixt_login_but);
		TextView title_tv=(TextView) eixt_loginview.findViewById(R.id.login_title);
		TextView title_content=(TextView) eixt_loginview.findViewById(R.id.login_content);
		title_tv.setText(title);
		title_content.setText(content);
		// The button only dismisses the dialog; it takes no other action on the network error.
		eixt_login_but.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
		hintDialog.show();

	}
}
