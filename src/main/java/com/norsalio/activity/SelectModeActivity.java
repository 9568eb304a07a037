/*
 * Lets the user pick the parent or the baby role before an experience session starts. Tapping
 * either image stores the choice in identity and shows the matching check mark. The start button
 * proceeds only when ResourceDataUitl.oppgotyeid holds a peer id. It then records the role in
 * ResourceDataUitl.parent_state, sends an "exmodel" message with 0 for parent or 1 for baby to
 * that peer through HuanxinUitls, and opens the matching screen.
 */
package com.norsalio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.Promptutil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

public class SelectModeActivity extends BaseActivity implements View.OnClickListener{
	Button start_use_but;
	ImageButton back_img;
	/**
	 * Defaults to the parent role, so pressing start without tapping either image takes the parent
	 * path.
	 */
	String identity="父母";
	ImageView parent_imgae, baby_image;
	ImageView parent_select, baby_select;
	 protected AudioManager audioManager;
	@Override
	protected void initListener() {
		start_use_but.setOnClickListener(this);
		back_img.setOnClickListener(this);
		parent_imgae.setOnClickListener(this);
		baby_image.setOnClickListener(this);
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
		start_use_but=(Button) getView(R.id.start_use_but);
		back_img=(ImageButton) getView(R.id.back_img);
		parent_imgae=(ImageView) getView(R.id.parent);
		parent_select=(ImageView) getView(R.id.parent_select);
		baby_image=(ImageView) getView(R.id.baby);
		baby_select=(ImageView) getView(R.id.baby_select);
		audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	protected void initActionBar() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.select_mode;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.parent:
			identity="父母";
			parent_select.setVisibility(View.VISIBLE);
			baby_select.setVisibility(View.GONE);
			break;
		case R.id.baby:
			identity="宝宝";
			parent_select.setVisibility(View.GONE);
			baby_select.setVisibility(View.VISIBLE);
			break;
		case R.id.start_use_but:
			String  oppuid=ResourceDataUitl.oppgotyeid;
			 // Both a null id and an empty id lead to the popup instead of starting.
			 if (oppuid!=null&&!oppuid.equals("")) {
				 if (identity.equals("父母")) {
					ResourceDataUitl.parent_state=true;
					// The role code sent is 0 here and 1 in the baby branch.
					HuanxinUitls.getInstance().sendModel("exmodel", 0, oppuid);
					Intent intent=new Intent(mActivity,ExperienceContentActivity.class);
					startActivity(intent);
				} else {
					ResourceDataUitl.parent_state=false;
					 MobclickAgent.onEvent(mActivity, "SettingBabyModelEvent");
						HuanxinUitls.getInstance().sendModel("exmodel", 1,oppuid);
					// Passes the peer id as the "from" extra to the baby screen.
					Intent intent=new Intent(mActivity,BabyActivity.class).putExtra("from",oppuid);
					startActivity(intent);	
				}
			} else {
				Promptutil.showPopwindow(findViewById(R.id.select_model), mActivity, R.drawable.record_prompt, "请选连接");
			}
			
			 break;
		default:

			break;
		}
	}

	/**
	 * Turns on speakerphone only if it is off, then always switches to communication mode and
	 * shows a toast; any exception is printed rather than rethrown.
	 */
	protected void openSpeakerOn() {
		 try {
			 if(!audioManager.isSpeakerphoneOn()){
				 audioManager.setSpeakerphoneOn(true);
			 }
			 audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			 ToastUtil.show(mActivity, "扬声器已打开");
		 }
		 catch (Exception e) {
			 e.printStackTrace();
		 }
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
