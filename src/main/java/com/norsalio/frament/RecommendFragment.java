/*
 * Builds a home screen from three sources: a banner pager, role-play and song tiles read from
 * local tables, and a strip of recently played items. onCreateView wires the views and starts a
 * banner auto-advance that re-posts itself every 3000 ms on handler. It then calls initData, which
 * queues HANDERONE. The handler fills rolelist and singlist through selectrole and selectdb, falls
 * back to pid 0 queries when too few rows come back, binds them in initview, and finally loads
 * data through selectplay. getrecommd can refill banners and tiles from a signed POST, and onClick
 * routes each tile to an activity using those shared lists.
 */
package com.norsalio.frament;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norsalio.activity.AskActivity;
import com.norsalio.activity.BabySolitaireActivity;
import com.norsalio.activity.BabySpeakActivity;
import com.norsalio.activity.HappyStudyActivity;
import com.norsalio.activity.OldStoryActivity;
import com.norsalio.activity.Parentstorydetails;
import com.norsalio.activity.PicterActivity;
import com.norsalio.activity.QuickCusActivity;
import com.norsalio.activity.R;
import com.norsalio.activity.ReadingTimePlayActivity;
import com.norsalio.activity.RoleWallTwoActivity;
import com.norsalio.activity.RoledestityActivity;
import com.norsalio.activity.SingAlongSongsActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.adapter.RecommendAdapter;
import com.norsalio.adapter.SimpleBaseRecyclerAdapter;
import com.norsalio.db.ChantsTable;
import com.norsalio.db.CosplayTable;
import com.norsalio.db.PlayTable;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener so that one onClick, switching on view id, serves every tile,
 * banner and button registered in initListener.
 */
public class RecommendFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Returned by getFragmentName as this fragment's name.
	 */
	private static final String TAG = "CollectFragment";
	private View view;
	private RecyclerView mRecommendGallery;
	private RecommendAdapter recommendAdapter;
	private TextView mTitleTv;
	private ImageView recommend_img;
	/**
	 * Rows loaded from PlayTable by selectplay. They back the recent-play gallery and are indexed
	 * by adapter position when an item is clicked.
	 */
	private List<Map<String, Object>> data;
	private ScrollView srcoview;
	private RelativeLayout readtime_lin, readtime_lin2;
	private ViewPager viewpage;
	private MyViewPagerAdapter adapter;
	/**
	 * Banner pages handed to MyViewPagerAdapter: three when no custom preference is saved,
	 * otherwise two.
	 */
	private List<View> list;
	private RelativeLayout sing_lin1, sing_lin2, sing_lin3;
	public ImageView sing_image, sing_image2, sing_image3;
	public TextView sing_name, sing_name2, sing_name3;
	private ImageButton customization;
	public ImageView role_img, role_img2;
	public TextView role_name1, role_name2;
	private ImageView ask_img, babyspeak_img;
	public TextView role_intro, role_intro2;
	/**
	 * Indicator views kept parallel to list. Pager positions index this list directly, so both
	 * lists must have the same size.
	 */
	private List<View> dots;
	private ImageView banner1, banner2, banner3;
	private BitmapUtils bitmapUtils;
	/**
	 * Index in dots currently drawn highlighted. Both the page listener and the auto-scroll
	 * runnable dim this entry and then overwrite it.
	 */
	private  int oldPosition = 0;// 记录上一次点的位置
	/**
	 * Next page chosen by the auto-scroll runnable. It wraps to 0 once it reaches dots.size().
	 */
	int count = 0;
	/**
	 * initview binds tiles only when this holds at least two rows, and the readtime tiles read
	 * rows 0 and 1.
	 */
	private List<Map<String, Object>> rolelist = new ArrayList<Map<String, Object>>();
	/**
	 * Song rows; initview binds the three song tiles only when this holds at least three.
	 */
	private List<Map<String, Object>> singlist = new ArrayList<Map<String, Object>>();
	/**
	 * Banner image URLs appended by getrecommd; initview uses only the first two.
	 */
	private List<String> bannerlist = new ArrayList<String>();
	
	/**
	 * Message code that handler treats as "load the local role and song sections, then the recent
	 * plays".
	 */
	public static final int HANDERONE=1;
	/**
	 * 通过newInstance方法创建RecommendFragment的实例
	 * 
	 * @return
	 */
	public static RecommendFragment newInstance() {
		return new RecommendFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		view = inflater.inflate(R.layout.recommend, container, false);
		// Must be set before anything else here, because the inflaters, BitmapUtils, the table
		// helpers and every Intent use it as context.
		mActivity = getActivity();
		srcoview = (ScrollView) view.findViewById(R.id.scrollview);
		mRecommendGallery = (RecyclerView) view.findViewById(R.id.recommend_gallery);
		recommend_img = (ImageView) view.findViewById(R.id.recently_play_img);
		viewpage = (ViewPager) view.findViewById(R.id.contentviewpage);
		// 第一个点
		imageview1 = (ImageView) view.findViewById(R.id.postioncirclea);
		// 第二个点
		imageview2 = (ImageView) view.findViewById(R.id.postionclirle);
		// 第三个点
		imageview3 = (ImageView) view.findViewById(R.id.postionclirlf);
		//第一个viewpage里的图片
		View view1 = LayoutInflater.from(mActivity).inflate(R.layout.content_viewpage1, null);
		// Each banner page is inflated without a parent; MyViewPagerAdapter receives the views
		// through list.
		banner1 = (ImageView) view1.findViewById(R.id.recommd_banner1);
		//第二个viewpage里的图片
		View view2 = LayoutInflater.from(mActivity).inflate(R.layout.content_viewpage2, null);
		banner2 = (ImageView) view2.findViewById(R.id.recommd_banner2);
		//第三个viewpage里的图片
		View view3 = LayoutInflater.from(mActivity).inflate(R.layout.recommd_viewpage3, null);
		banner3 = (ImageView) view3.findViewById(R.id.recommd_banner3);
		// Looked up inside the first banner page rather than the root view. It is still found and
		// given a listener when that page is left out of the pager.
		customization = (ImageButton) view1.findViewById(R.id.customization);
		// A null value means no custom setting has been saved, which selects the three-page layout
		// below.
		String custommessage = PreferencesUtils.getString(mActivity,
				GlobalConfig.custom);
		list = new ArrayList<View>();
		dots = new ArrayList<View>();
		Log.e("custoomessage", (custommessage == null) + "---");
		// Example: with no preference, the pages are view1, view2 and view3 with all three dots.
		// Otherwise only view2 and view3 are shown, and dots holds imageview1 and imageview3, so
		// position 1 lights the third dot.
		if (custommessage == null) {
			list.add(view1);
			list.add(view2);
			list.add(view3);
			// 点 的适配
			dots.add(imageview1);
			dots.add(imageview2);
			dots.add(imageview3);
		} else {
			list.add(view2);
			list.add(view3);
			// Hiding the middle dot leaves two visible dots to match the two pages.
			imageview2.setVisibility(View.GONE);
			dots.add(imageview1);
			dots.add(imageview3);
		}
		adapter = new MyViewPagerAdapter(list);
		viewpage.setAdapter(adapter);
		readtime_lin = (RelativeLayout) view.findViewById(R.id.readtime_lin);
		readtime_lin2 = (RelativeLayout) view.findViewById(R.id.readtime_lin2);

		sing_lin1 = (RelativeLayout) view.findViewById(R.id.sing_lin1);
		sing_lin2 = (RelativeLayout) view.findViewById(R.id.sing_lin2);
		sing_lin3 = (RelativeLayout) view.findViewById(R.id.sing_lin3);
		sing_image = (ImageView) view.findViewById(R.id.sing_img1);
		sing_image2 = (ImageView) view.findViewById(R.id.sing_img2);
		sing_image3 = (ImageView) view.findViewById(R.id.sing_img3);
		sing_name = (TextView) view.findViewById(R.id.sing_name);
		sing_name2 = (TextView) view.findViewById(R.id.sing_name2);
		sing_name3 = (TextView) view.findViewById(R.id.sing_name3);

		role_img = (ImageView) view.findViewById(R.id.role_img1);
		role_img2 = (ImageView) view.findViewById(R.id.role_img2);
		role_name1 = (TextView) view.findViewById(R.id.role_name1);
		role_name2 = (TextView) view.findViewById(R.id.role_name2);

		ask_img = (ImageView) view.findViewById(R.id.ask_img);
		babyspeak_img = (ImageView) view.findViewById(R.id.babyspeak_img);
        bitmapUtils = new BitmapUtils(mActivity);
		// Keeps the indicator in step with manual swipes by moving the highlight from oldPosition
		// to the newly selected page.
		viewpage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// viewpage的滑动监听
			@Override
			public void onPageSelected(int postion) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.circle);
				dots.get(postion).setBackgroundResource(R.drawable.circlea);
				oldPosition = postion;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
		// Starting at page 0 matches the initial oldPosition of 0.
		viewpage.setCurrentItem(0);
		// The first auto-advance runs 3000 ms later. After that mythread re-posts itself until
		// onDestroyView removes it.
		handler.postDelayed(mythread, 3000);
		srcoview.scrollTo(0, 0);
		// initData only queues a message, so the table reads and the binding run in a later pass
		// of the handler's looper, after onCreateView has returned the view.
		initData();
		initListener();		
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The title is looked up on the view passed in here, after onCreateView has returned it.
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.recommend);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The auto-scroll posted in onCreateView stops with its views; a new view posts it again.
		handler.removeCallbacks(mythread);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	protected void initView() {
	}

	@Override
	protected void initVariable() {
	}

	/**
	 * The three pager dot views. They are assigned in onCreateView before dots is built from them.
	 */
	ImageView imageview1, imageview2, imageview3;

	@Override
	protected void initData() {
		// handleMessage switches only on what; arg1 is not read there.
		Message message = handler.obtainMessage(HANDERONE);
		message.arg1 = 1;
		handler.sendMessage(message);
	}

	@Override
	protected void initListener() {
		// These two tiles read rolelist entries 0 and 1 when clicked.
		readtime_lin.setOnClickListener(this);
		readtime_lin2.setOnClickListener(this);
		sing_lin1.setOnClickListener(this);
		sing_lin2.setOnClickListener(this);
		sing_lin3.setOnClickListener(this);
		ask_img.setOnClickListener(this);
		babyspeak_img.setOnClickListener(this);
		recommend_img.setOnClickListener(this);
		customization.setOnClickListener(this);
		// banner1 gets no listener; only the second and third banner pages respond to clicks.
		banner2.setOnClickListener(this);
		banner3.setOnClickListener(this);
		// Because onTouch returns false, the touch is not consumed. It still shows the
		// customization button and collapses the recent-play gallery.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				customization.setVisibility(View.VISIBLE);
				mRecommendGallery.setVisibility(View.GONE);
				return false;
			}
		});
	}

	@Override
	protected int getContentView() {
		return R.layout.recommend;
	}

	/**
	 * Opens the recent-play strip. It creates the layout manager and adapter only on first use and
	 * closes the strip again when an item is chosen.
	 */
	private void setGallery() {

		// recommend_img is hidden in both branches, so the gallery itself is the only visible
		// element, and only when data has rows.
		if (data != null && data.size() > 0) {
			mRecommendGallery.setVisibility(View.VISIBLE);
			recommend_img.setVisibility(View.GONE);
		} else {
			mRecommendGallery.setVisibility(View.GONE);
			recommend_img.setVisibility(View.GONE);
		}

		// The horizontal layout manager is created once and reused each time the gallery is
		// reopened.
		if (mRecommendGallery.getLayoutManager() == null) {
			RecyclerView.LayoutManager lm = new LinearLayoutManager(mActivity,
					LinearLayoutManager.HORIZONTAL, false);
			mRecommendGallery.setLayoutManager(lm);
		}

		// The item-click handler sets recommendAdapter to null. This makes the next open build a
		// new adapter over whatever data holds at that time.
		if (recommendAdapter == null) {
			recommendAdapter = new RecommendAdapter(mRecommendGallery, data);
			mRecommendGallery.setAdapter(recommendAdapter);
			recommendAdapter
					.setOnItemClickListener(new SimpleBaseRecyclerAdapter.OnItemClickListener() {

						@Override
						public void onItemClick(RecyclerView parent, View view,
								int postion) {
							// Collapses and recycles the gallery before navigating and shows the
							// entry image again, so the strip starts fresh on the next open.
							mRecommendGallery.setVisibility(View.GONE);
							mRecommendGallery.setAdapter(null);
							recommendAdapter.recycle();
							recommendAdapter = null;
							recommend_img.setVisibility(View.VISIBLE);

							// 判断点击跳转
							if (data.get(postion).get("type").equals("1")) {
								Intent intent = new Intent(mActivity,
										RoledestityActivity.class);
								intent.putExtra("name", data.get(postion)
										.get("name")
										+ "");
								intent.putExtra("pid", data.get(postion).get(
										"pid")
										+ "");
								intent.putExtra("environment", "1");
								startActivity(intent);
							} else if (data.get(postion).get("type")
									.equals("2")) {
								Intent intent22 = new Intent(mActivity,
										ReadingTimePlayActivity.class);
								intent22.putExtra("name", data.get(postion).get(
										"name")
										+ "");
								intent22.putExtra("pid", data.get(postion).get(
										"pid")
										+ "");
								intent22.putExtra("environment", "1");
								startActivity(intent22);
							} else if (data.get(postion).get("type")
									.equals("3")) {
								Intent intent = new Intent(mActivity,
										BabySpeakActivity.class);
								intent.putExtra("name", data.get(postion).get(
										"name")
										+ "");
								intent.putExtra("pid", data.get(postion).get(
										"pid")
										+ "");
								intent.putExtra("environment", "1");
								startActivity(intent);
							} else if (data.get(postion).get("type")
									.equals("4")) {
								Intent intent = new Intent(mActivity,
										Parentstorydetails.class);
								intent.putExtra("name", data.get(postion).get(
										"name")
										+ "");
								intent.putExtra("pid", data.get(postion).get(
										"pid")
										+ "");
								intent.putExtra("environment", "1");
								startActivity(intent);
							} else if (data.get(postion).get("type")
									.equals("5")) {
								Intent intent = new Intent(mActivity,
										OldStoryActivity.class);
								intent.putExtra("title", data.get(postion).get(
										"name")
										+ "");
								intent.putExtra("pid", "0");
								intent.putExtra("environment", "1");
								startActivity(intent);
							} else if (data.get(postion).get("type")
									.equals("6")) {
								Intent intent21 = new Intent(mActivity,
										AskActivity.class);
								intent21.putExtra("pid", data.get(postion)
										.get("pid")
										+ "");
								intent21.putExtra("environment", "1");
								startActivity(intent21);
							} else if (data.get(postion).get("type")
									.equals("7")) {
								Intent intent = new Intent(mActivity,
										BabySolitaireActivity.class);
								intent.putExtra("pid", data.get(postion).get(
										"pid")
										+ "");
								intent.putExtra("environment", "1");
								startActivity(intent);

							} else if (data.get(postion).get("type")
									.equals("8")) {
								Intent intent = new Intent(mActivity,
										SingAlongSongsActivity.class);
								intent.putExtra("environment", "1");
								startActivity(intent);
							} else if (data.get(postion).get("type")
									.equals("9")) {
								Intent intent = new Intent(mActivity,
										HappyStudyActivity.class);
								intent.putExtra("environment", "1");
								startActivity(intent);

							} else if (data.get(postion).get("type")
									.equals("10")) {
								Intent intent = new Intent(mActivity,
										PicterActivity.class);
								intent.putExtra("name", data.get(postion).get(
										"name")
										+ "");
								intent.putExtra("pid", data.get(postion).get(
										"pid")
										+ "");
								intent.putExtra("environment", "1");
								startActivity(intent);
							}
						}
					});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Analytics page timing; it is ended by the matching onPageEnd call in onPause.
		MobclickAgent.onPageStart("RecommendFragment"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RecommendFragment");
	}

	@Override
	public void onClick(View v) {
		// Each case starts one activity; recently_play_img instead opens the in-page gallery.
		switch (v.getId()) {
		case R.id.customization:
			startActivity(new Intent(mActivity,QuickCusActivity.class));
			break;
		case R.id.recommd_banner2:
			startActivity(new Intent(mActivity,RoleWallTwoActivity.class));
			break;
		case R.id.readtime_lin:
			// Precondition: rolelist must already be filled by the handler or by getrecommd.
			// get(0) here and get(1) below throw IndexOutOfBoundsException if fewer rows were
			// loaded.
			Intent intentt1 = new Intent(mActivity, RoledestityActivity.class);
			intentt1.putExtra("name", "" + rolelist.get(0).get("name"));
			intentt1.putExtra("pid", "" + rolelist.get(0).get("pid"));
			startActivity(intentt1);
			break;
		case R.id.readtime_lin2:
			Intent intentt2 = new Intent(mActivity, RoledestityActivity.class);
			intentt2.putExtra("name", "" + rolelist.get(1).get("name"));
			intentt2.putExtra("pid", "" + rolelist.get(1).get("pid"));
			startActivity(intentt2);
			break;
		case R.id.ask_img:
			Intent intent4 = new Intent(mActivity, AskActivity.class);
			// AskActivity and BabySpeakActivity are opened with a fixed title and pid "0", not
			// with a row from the lists.
			intent4.putExtra("title", "你问我答");
			intent4.putExtra("pid", "0");
			intent4.putExtra("environment", "1");
			startActivity(intent4);
			break;
		case R.id.babyspeak_img:
			Intent intent1 = new Intent(mActivity, BabySpeakActivity.class);
			intent1.putExtra("title", "宝贝自己说");
			intent1.putExtra("pid", "0");
			intent1.putExtra("environment", "1");
			startActivity(intent1);
			break;
		case R.id.sing_lin1:
			Intent intent = new Intent(mActivity, SingAlongSongsActivity.class);
			intent.putExtra("pid", "0");
			intent.putExtra("environment ", "1");
			startActivity(intent);
			break;

		case R.id.sing_lin2:
			Intent intent2 = new Intent(mActivity, SingAlongSongsActivity.class);
			intent2.putExtra("pid", "0");
			intent2.putExtra("environment ", "1");
			startActivity(intent2);
			break;
		case R.id.sing_lin3:
			Intent intent3 = new Intent(mActivity, SingAlongSongsActivity.class);
			intent3.putExtra("pid", "0");
			intent3.putExtra("environment", "1");
			startActivity(intent3);
			break;
		case R.id.recommd_banner3:
			startActivity(new Intent(mActivity,BabySolitaireActivity.class).putExtra("environment", "1"));
			break;
		// Opens the recent-play gallery built from data.
		case R.id.recently_play_img:
			setGallery();
			break;
		}
	}

	// 查找最近播放
	public void selectplay() {
		// Replaces data with a new list on every call instead of appending to it.
		data = new ArrayList<Map<String, Object>>();
		Cursor pcursor = new PlayTable(mActivity).select("0");
		try {
			while (pcursor.moveToNext()) {
				int id = pcursor.getInt(pcursor.getColumnIndex(PlayTable.ID));
				String pid = pcursor.getString(pcursor
						.getColumnIndex(PlayTable.PID));
				String type = pcursor.getString(pcursor
						.getColumnIndex(PlayTable.TYPE));
				String name = pcursor.getString(pcursor
						.getColumnIndex(PlayTable.NAME));
				String logo = pcursor.getString(pcursor
						.getColumnIndex(PlayTable.LOGO));

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("pid", pid);
				map.put("type", type);
				map.put("name", name);
				map.put("logo", logo);
				data.add(map);
			}
		} finally {
			// The cursor is closed even if reading a column throws.
			if (pcursor != null)
				pcursor.close();
			// With no recent plays, the entry image stays hidden so there is no way to open an
			// empty gallery.
			if (data.size() == 0) {
				recommend_img.setVisibility(View.GONE);
			}
		}
	}

	// 查找儿歌欣赏
	public List<Map<String, Object>> selectdb(int pid) {
		// Maps each ChantsTable row for the given pid to keys pid, name, lyrics, image, ost, mute
		// and totle_time. An empty cursor yields an empty list.
		List<Map<String, Object>> slist = new ArrayList<Map<String, Object>>();
		ChantsTable chantsTable = new ChantsTable(mActivity);
		Cursor cursor = chantsTable.select(pid);
		try {
			while (cursor.moveToNext()) {
				int pidd = cursor.getInt(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("title"));
				int total_time = cursor.getInt(cursor
						.getColumnIndex("totaltime"));
				String lyrics = cursor.getString(cursor
						.getColumnIndex("lyrics"));
				String image = cursor.getString(cursor
						.getColumnIndex("image"));
				String ost = cursor.getString(cursor
						.getColumnIndex("ostsound"));
				String mute = cursor.getString(cursor
						.getColumnIndex("mutesound"));

				Map<String, Object> map = new HashMap<String, Object>();
				// pid here holds the row's own _id, not the query argument. initview builds the
				// song image folder from this value.
				map.put("pid", pidd);
				map.put("name", name);
				map.put("lyrics", lyrics);
				map.put("image", image);
				map.put("ost", ost);
				map.put("mute", mute);
				map.put("totle_time", total_time);

				slist.add(map);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return slist;
	}

	// 查找角色扮演
	public List<Map<String, Object>> selectrole(int pid) {

		// Same pattern as selectdb, over CosplayTable, keeping only _id, title, image and intro.
		CosplayTable cosplayTable = new CosplayTable(mActivity);
		// 查询首页角色扮演
		Cursor cursor = cosplayTable.select(pid);

		List<Map<String, Object>> rlist = new ArrayList<Map<String, Object>>();
		try {
			while (cursor.moveToNext()) {
				int pids = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String name = cursor.getString(cursor
						.getColumnIndex("title"));
				String image = cursor.getString(cursor
						.getColumnIndex("image"));
				String intro = cursor.getString(cursor
						.getColumnIndex("intro"));

				Map<String, Object> map = new HashMap<String, Object>();
				// As with songs, pid is the row _id. It is later sent as the pid extra from the
				// readtime tiles and used in the image path.
				map.put("pid", pids);
				map.put("name", name);
				map.put("image", image);
				map.put("intro", intro);

				rlist.add(map);
			}
			
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return rlist;
	}

	private void initview() {
		
		// Both banner images are needed, so one URL leaves the banners as the layout drew them.
		if(bannerlist.size()>1){
			//获取第一个banner的图片
			String bannerimage1 =bannerlist.get(0);
			// Keeps only the file name after the last slash. Example: "a/b/c.png" gives "c.png",
			// and a string without a slash stays whole because lastIndexOf returns -1.
			int lindex = bannerimage1.lastIndexOf("/");
			String bannername = bannerimage1.substring((lindex + 1));
			// A copy already stored under FileurL with that name is preferred; otherwise
			// BitmapUtils loads the URL itself.
			if (new File(MyApplication.FileurL + "/" + bannername).exists()) {
				bitmapUtils.display(banner1, MyApplication.FileurL + "/"
						+ bannername);
			} else {
				bitmapUtils.display(banner1, bannerimage1);
			}
			//获取第二个banner的图片
			String bannerimage2 = bannerlist.get(1);
			int lindex2 = bannerimage2.lastIndexOf("/");
			String bannername2 = bannerimage2.substring((lindex2 + 1));
			if (new File(MyApplication.FileurL + "/" + bannername2).exists()) {
				bitmapUtils.display(banner3, MyApplication.FileurL + "/"
						+ bannername2);
			} else {
				bitmapUtils.display(banner3, bannerimage2);
			}
		}
		// The three song tiles are bound together or not at all. Each image path is FileurL, then
		// the row pid, "/" and the file name. Example: pid 12 with image "x/y/p.jpg" gives FileurL
		// + "12/p.jpg".
		if (singlist.size() > 2) {
			//获取音频的图片 
			String logo1=singlist.get(0).get("image")+"";
			int index=logo1.lastIndexOf("/");
			String image1=logo1.substring(index+1);
			
			String logo2=singlist.get(1).get("image")+"";
			int index2=logo2.lastIndexOf("/");
			String image2=logo2.substring(index2+1);
			
			String logo3=singlist.get(2).get("image")+"";
			int index3=logo3.lastIndexOf("/");
			String image3=logo3.substring(index3+1);
			
		
			
			Log.e("url",MyApplication.FileurL+singlist.get(0).get("pid")+"/"+image1);
			bitmapUtils.display(sing_image, MyApplication.FileurL+singlist.get(0).get("pid")+"/"+image1);
			bitmapUtils.display(sing_image2, MyApplication.FileurL+singlist.get(1).get("pid")+"/"+image2);
			bitmapUtils.display(sing_image3, MyApplication.FileurL+singlist.get(2).get("pid")+"/"+image3);
			sing_name.setText(singlist.get(0).get("name") + "");
			sing_name2.setText(singlist.get(1).get("name") + "");
			sing_name3.setText(singlist.get(2).get("name") + "");

		}

		//角色扮演的图片
		if (rolelist.size() > 1) {
			//获取第一角色扮演的图片
			String logo4=rolelist.get(0).get("image")+"";
			// Role tiles follow the same path rule as songs, using the first two rolelist rows.
			int index4=logo4.lastIndexOf("/");
			String image4=logo4.substring(index4+1);
			//获取第二个角色扮演的图片
			String logo5=rolelist.get(1).get("image")+"";
			int index5=logo5.lastIndexOf("/");
			String image5=logo5.substring(index5+1);
			bitmapUtils.display(role_img, MyApplication.FileurL+rolelist.get(0).get("pid")+"/"+image4);
			bitmapUtils.display(role_img2, MyApplication.FileurL+rolelist.get(1).get("pid")+"/"+image5);
			
			role_name1.setText(rolelist.get(0).get("name") + "");
			role_name2.setText(rolelist.get(1).get("name") + "");
		}
	}

	// 自动滚动线程方法 的调用
	private Runnable mythread = new Runnable() {
		// Example with three dots: count steps 1, 2, 0, 1. It counts only its own steps, so after
		// a manual swipe the next tick goes to count + 1, not to the page after the visible one.
		@Override
		public void run() {
			count = count + 1;
			if (count >= dots.size()) {
				count = 0;
			}
			viewpage.setCurrentItem(count);
			dots.get(oldPosition).setBackgroundResource(R.drawable.circle);
			dots.get(count).setBackgroundResource(R.drawable.circlea);
			oldPosition = count;
			// 方法所在线程中延迟循环执行
			handler.postDelayed(mythread, 3000);
		}
	};

	/**
	 * Sends a signed POST to myurl. On any HTTP result, role and song rows are gathered, padded
	 * from the pid 0 queries and bound.
	 */
	public void getrecommd(String myurl, String uid) {
		// 向服务器发送请求
		RequestParams params = new RequestParams();
		String timestamp = System.currentTimeMillis() + "";
		// Each sign entry is a key and its value joined without a separator, and the timestamp is
		// the same value sent as the timestamp body field.
		String[] pp = { "timestamp" + timestamp, "formatjson", "v1.0",
				"uid" + uid };
		params.addBodyParameter("timestamp", timestamp);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(pp));
		params.addBodyParameter("uid", uid);
		// The callbacks run asynchronously and change the same lists that the handler path fills.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, myurl, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo){
						Log.e("result", responseInfo.result+"");
						// A non-200 status shows only a toast and skips the fallbacks and
						// initview.
						if (responseInfo.statusCode != 200) {
							ToastUtil.show(mActivity, "请求超时");
						} else {
							Map<String, Object> map = JsonUtils
									.parseData(responseInfo.result);
							// ret is turned into text and must read exactly "1.0". Any other
							// value, including null becoming "null", goes to the
							// verification-error toast.
							String rec = String.valueOf(map.get("ret"));
							String message = (String) map.get("message");
							if (rec != null && rec.equals("1.0")) {
								Map<String, Object> maps = (Map<String, Object>) map
										.get("result");
								List<Map<String, Object>> banner = (List<Map<String, Object>>) maps
										.get("banner");

								// banner显示
								for (int i = 0; i < banner.size(); i++) {
									// Appended without clearing, so each call adds more URLs;
									// initview still reads only indexes 0 and 1.
									bannerlist.add(banner.get(i).get("image").toString());
								}

								// 角色扮演
								List<Map<String, Object>> cosplay = (List<Map<String, Object>>) maps
										.get("cosplay");
								for (int i = 0; i < cosplay.size(); i++) {
									Log.e("pid",  cosplay.get(i).get("pid")+"");
									// pid is parsed through Float and truncated to int, so "3" and
									// "3.0" both query pid 3. Each pid's role rows are appended to
									// rolelist.
									double pids = Float.valueOf(cosplay.get(i).get("pid")+"");
									String image = cosplay.get(i).get("zip")+"";
									rolelist.addAll(selectrole((int)pids));
								}

								// 儿歌欣赏
								List<Map<String, Object>> chants = (List<Map<String, Object>>) maps
										.get("chants");
								for (int i = 0; i < chants.size(); i++) {
									double pids = Float.valueOf(chants.get(i).get("pid")+"");
									String image = chants.get(i).get("zip")+"";
									singlist.addAll(selectdb((int)pids));
								}
							} else {
								// 网络验证错误
								ToastUtil.show(mActivity, "验证有误");
							}
							// This also runs after the verification-error toast. Too few rows from
							// the server's ids are replaced wholesale by the pid 0 query.
							if (rolelist.size() < 2) {
								// 角色扮演
								rolelist = selectrole(0);
							}
							if (singlist.size() < 3) {
								// 儿歌欣赏
								singlist = selectdb(0);
							}
							initview();
					}
					}

					@Override
					public void onFailure(HttpException e, String msg) {
						// 角色扮演
						if (rolelist.size() < 2) {
							rolelist = selectrole(0);
						}
						// 儿歌欣赏
						if (singlist.size() < 3) {
							singlist = selectdb(0);
						}
						initview();
						ToastUtil.show(mActivity, "网络错误");
					}
				});

	}
	/**
	 * handler的实例化
	 */
	public final Handler handler = new Handler() {
		// HANDERONE is the only code acted on; any other message is ignored.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDERONE:
				//查询角色扮演
				if (ResourceDataUitl.phonestate ) {
					List<Integer> list=ResourceDataUitl.resourcelist1;
					rolelist = new ArrayList<Map<String, Object>>();
					for (int i=0;i<list.size();i++) {
						rolelist.addAll(selectrole(list.get(i)));
					}
					List<Integer> list8=ResourceDataUitl.resourcelist8;
					singlist = new ArrayList<Map<String, Object>>();
					for (int j=0;j<list8.size();j++) {
						singlist.addAll(selectdb(list8.get(j)));
					}
					// A threshold of two roles and three songs matches what initview needs to bind
					// its tiles.
					if (rolelist.size() < 2) {
						// 角色扮演
						rolelist = selectrole(0);
					}
					if (singlist.size() < 3) {
						// 儿歌欣赏
						singlist = selectdb(0);
					}
					
					initview();
				
				} else {
					// Without phonestate, the lists keep any rows already loaded and are only
					// refilled from pid 0 when too short.
					if (rolelist.size() < 2) {
						// 角色扮演
						rolelist = selectrole(0);
					}
					if (singlist.size() < 3) {
						// 儿歌欣赏
						singlist = selectdb(0);
					}
					initview();

				}
				// Recent plays load after the sections in both branches, so recommend_img is
				// hidden whenever PlayTable has no rows.
				selectplay();

				break;
			default:
				break;
			}
		};
	};

}
