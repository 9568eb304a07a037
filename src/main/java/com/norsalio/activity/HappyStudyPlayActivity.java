/*
 * Shows a play screen with a fixed title and a text button in its top bar, and fetches a list of
 * media entries whose images it caches. initView reads the pid extra and the circle image view
 * that inithttp later uses, so inithttp relies on initView having run. inithttp posts fixed form
 * fields plus pid. On a 200 response with ret 1.0, it derives a cache folder from the returned
 * dir. For each content entry with a jpg or png suffix that is not in the file cache, it starts a
 * DownFileTask aimed at the circle image view.
 */
package com.norsalio.activity;

import android.app.Activity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.DownFileTask;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.NetworkUtils;
import com.norsalio.util.ProgressDialogUtil;
import com.norsalio.view.CircleImageView;
import com.norsalio.view.TopBarView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HappyStudyPlayActivity extends BaseActivity implements
		View.OnClickListener {
	private List<Map<String, Object>> contentList = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so it holds the most recently created instance; initView sets it, and the download
	 * tasks receive it as their activity.
	 */
	private static Activity mActivity;
	private TopBarView mTopBar;
	private String mSystemId;
	private String mnickName;
	CircleImageView circleimageview;
	private String pid;

	@Override
	protected void initListener() {
		mTopBar.mIvRight.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (!NetworkUtils.isNetworkConnected(this)) {
			Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void initVariable() {
	}

	@Override
	protected void initView() {
		mTopBar = (TopBarView) getView(R.id.topbar);
		mTopBar.setActivity(this);
		mTopBar.setTitle("出塞");
		mTopBar.mIvRight.setVisibility(View.GONE);// 隐藏图片
		mTopBar.mIvRightTwo.setVisibility(View.GONE);
		mTopBar.mTvRight.setVisibility(View.VISIBLE);
		mTopBar.mTvRight.setText(getString(R.string.began_to_interact));
		mActivity = this;
		// Read once here; inithttp sends this value as the pid field.
		pid = getIntent().getStringExtra("pid");
		circleimageview = (CircleImageView) findViewById(R.id.happy_ImageView);
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected int getContentView() {
		return R.layout.happy_study_play_layout;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.scale_in, R.anim.translate_to_right_out);
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.scale_in, R.anim.translate_to_right_out);
	}
	public void inithttp(String requestUrl) {
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis() + "";
		String[] ss = new String[] { "timestamp" + time, "v1.0", "uid10003",
				"pid" + pid, "cilent1" };
		params.addBodyParameter("timestamp",System.currentTimeMillis()+"");
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", "0");
		params.addBodyParameter("uid", "10003");
		params.addBodyParameter("pid", pid);
		params.addBodyParameter("client", "1");
		params.addBodyParameter("type", "9");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> stringResponseInfo) {
						Log.e("result", stringResponseInfo.result + "");
						// Only status 200 is processed; any other status, like onFailure, ends the
						// request with no feedback to the user.
						if (stringResponseInfo.statusCode == 200) {
							Map<String, Object> dataMap = null;
							dataMap = JsonUtils.parseData(stringResponseInfo.result);
							// ret is compared as text, so success needs its string form to be
							// exactly 1.0, which is how a parsed double 1 prints; an integer 1
							// would print as 1 and count as failure.
							String state = String.valueOf(dataMap.get("ret"));
							String s = (String) dataMap.get("message");
							// Any other ret carries no result to read.
							if (state == null || !state.equals("1.0")) {
								return;
							}
							Map<String, Object> resultmap = (Map<String, Object>) dataMap.get("result");
							String dir= resultmap.get("dir")+"";
							// dir is split on slashes and the third piece names the BitmapCache
							// folder; for example "/a/b/c/" splits into "", "a", "b", "c", so the
							// folder is "b". With fewer than three pieces, this index throws.
							String[] foler= dir.split("\\/");
							BitmapCache bitmapcache =  new BitmapCache(foler[2]);
							List<Map<String, Object>> resultarray = (List<Map<String, Object>>) resultmap.get("content");
							System.err.println(resultarray);
							if (state!= null && state.equals("1.0")) {
								 for (int i = 0; i <resultarray.size(); i++) {
									 // Each entry's string form is split on commas; the second
									 // field is taken as the file name and the third as its
									 // suffix. The download URL is dir, then the name, a dot and
									 // the suffix: dir "/a/b/", name "x" and suffix "png" give
									 // "/a/b/x.png".
									 String[] ss= (resultarray.get(i)+"").split(",");
									   String url=ss[1];
			                            String suffix =ss[2];
			                            if (suffix.equals("jpg")||suffix.equals("png")) {//非图片过滤
	
			                                // The cache is checked with the name and suffix alone,
			                                // while the download is given the full dir-based path.
			                                boolean isCache = BitmapCache.isInFileCache(url + "."+ suffix);
			                                if (!isCache) {//判断该图片是否已缓存
			                                    new DownFileTask(circleimageview, mActivity).execute(dir+url+"."+suffix);
			                                }
			                            }
									
								} 
							  
								// The progress dialog is dismissed only on this path, after all
								// downloads have been started rather than after they finish.
								ProgressDialogUtil.dismiss();
							}
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						
					}
				});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}

	}
}
