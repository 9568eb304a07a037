/*
 * Runs a sing-along screen that lists songs read from the local ChantsTable for the ids in
 * ResourceDataUitl.resourcelist8 and plays their sound files from MyApplication.FileurL. All rows
 * go into contentList, and listData shows them eight at a time in the XListView, the first of
 * three ViewPager pages; the other pages show the current song's picture with a collect button,
 * and its lyrics. The field count is the current index into listData and is shared by the
 * controls, current, playnetmusic and the completion listener. playmodel picks the "ost" or "mute"
 * sound key, and playmodel1 picks what follows a finished song. When ResourceDataUitl.oppgotyeid
 * is set, each play, pause, mode change and animation is also sent to that peer through
 * HuanxinUitls.
 */
package com.norsalio.activity;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.HappyStudyAdapter;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.db.ChantsTable;
import com.norsalio.db.CollectTable;
import com.norsalio.db.PlayTable;
import com.norsalio.util.Constants;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.norsalio.view.TopBarView;
import com.norsalio.view.XListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingAlongSongsActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener ,AdapterView.OnItemClickListener{
	/**
	 * Every song map read by selectdb, in cursor order; listData only ever receives these same map
	 * objects.
	 */
	private List<Map<String,Object>> contentList=new ArrayList<Map<String,Object>>();
	private HappyStudyAdapter mAdapter;
	private TopBarView mTopBar;
	private View view1,view2,view3;
	private ImageView  show_img,sound_modle_img;
	private RelativeLayout singsong_guider;
	/**
	 * Static, so it outlives any one instance; initView sets it again each time the screen is
	 * built.
	 */
	private static Activity mActivity;
	private XListView mListView;
	/**
	 * Page index of the dot that is currently highlighted.
	 */
	private int oldpostion=0;
	private BitmapUtils bitmapUtils;
	private ImageView thumd_img,last_img,next_img,pause_img,sing_image;
	private TextView sing_name;
	private ViewPager singviewpager;
	private List<View>list;
	private List<View>dots;
	private ImageView imageview1,imageview2,imageview3;
	private MyViewPagerAdapter adapter;
	/**
	 * Index into listData of the song being shown or played; the prev and next buttons wrap it to
	 * the other end of the list.
	 */
	private int count=0;
	/**
	 * True while the current song is not collected, so the next tap on show_img collects it.
	 */
	private boolean state=true;
	private ImageView vocal_selector;
	/**
	 * True in accompaniment mode, where playmodel is "mute".
	 */
	private boolean moshi=false;
	private ImageView handclap_img,five_img;
	/**
	 * True while the UI shows a song as playing; it picks whether the next pause tap pauses or
	 * resumes.
	 */
	private boolean playstate=true;
	private AnimationDrawable animationDrawable;
	private ImageView anim;
	private int countindex; 
	private String playmodel="ost";
	/**
	 * Zero until a song has been started; pause taps while it is zero start the current song
	 * instead of toggling.
	 */
	private int  index=0;
	/**
	 * Completion rule passed to playnetmusic: "0" plays in order, "1" picks at random, and any
	 * other value repeats the same song.
	 */
	private String playmodel1="0";
	/**
	 * Counts taps on the play-mode button; it goes 1, 2, then 3, which is reset to 0.
	 */
	private int play_model=0;
	/**
	 * Number of songs added to listData by each load, both the first one and every load-more.
	 */
	private int PAGESIZE=8;
	private Handler handler;
	View loadview;
	private List<Map<String,Object>> listData=new ArrayList<Map<String,Object>>();
	/**
	 * Millisecond position that the next playnetmusic seeks to; 0 starts from the beginning.
	 */
	private int currpostion=0;
	private MediaPlayer player;
	private MediaPlayer mMediaPlayer;
	private String oppuid;
	@Override
	protected void initListener() {
		mTopBar.mIvRight.setOnClickListener(this);
		last_img.setOnClickListener(this);
		next_img.setOnClickListener(this);
		pause_img.setOnClickListener(this);
		vocal_selector.setOnClickListener(this);
		sound_modle_img.setOnClickListener(this);
		handclap_img.setOnClickListener(this);
		five_img.setOnClickListener(this);
		thumd_img.setOnClickListener(this);
		show_img.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setXListViewListener(this);
		mListView.setPullLoadEnable(true);
		
	}

	@Override
	protected void initData() {
		List<Integer>resource=ResourceDataUitl.resourcelist8;
		if (resource.size()>0) {
			  for (int i = 0; i < resource.size(); i++) {
				  // Each Integer is turned into an int by way of its text, so an id of 3 queries
				  // ChantsTable.select(3).
				  selectdb(Integer.parseInt(resource.get(i)+""));
			}	
		}else {
			// With no ids configured, the rows for id 0 are loaded.
			selectdb(0);	
		}
		oppuid=ResourceDataUitl.oppgotyeid;
		prepareData();
		// countindex records how many songs are shown, e.g. 8 once the first page is full.
		countindex = listData.size();
		mAdapter= new HappyStudyAdapter(mActivity, listData);
		mListView.setAdapter(mAdapter);
		if (listData.size()>0) {
			//显示歌词
			String logo=listData.get(count).get("image")+"";
			// Only the file name of the image path is kept and is looked up under FileurL/pid/, so
			// an image of "a/b/c.png" for pid 5 reads FileurL + "5/c.png".
			int index=logo.lastIndexOf("/");
			String	image=logo.substring(index+1);
			FileInputStream in;
			try {
				in = new FileInputStream(new File(MyApplication.FileurL+listData.get(count).get("pid")+"/"+image));
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				// A file that exists but does not decode gives a null bitmap; the default picture
				// then stays.
				if (bitmap!=null) {
					sing_image.setImageBitmap(bitmap);	
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			sing_name.setText(listData.get(count).get("lyrics")+"");
		}
	}

	@Override
	protected void initVariable() {
		handler = new Handler();	
	}

	@Override
	protected void initView() {
		mActivity=this;
		loadview=getLayoutInflater().inflate(R.layout.loading, null);
		mTopBar = (TopBarView) getView(R.id.topbar);
		mTopBar.setTitle("一起唱儿歌");
		mTopBar.mTvRight.setVisibility(View.GONE);
		singviewpager=(ViewPager) getView(R.id.singviewpager);
		singsong_guider=(RelativeLayout) getView(R.id.singsong_guider);
		handclap_img=(ImageView) getView(R.id.song_handclap_img);
		five_img=(ImageView) getView(R.id.song_five_img);
		thumd_img=(ImageView) getView(R.id.song_thumd_img);
		anim=(ImageView) getView(R.id.anim);
		last_img=(ImageView) getView(R.id.last_img);
		next_img=(ImageView) getView(R.id.next_img);
		pause_img=(ImageView) getView(R.id.pause_img);
		vocal_selector=(ImageView) getView(R.id.vocal_selector);
		//布局视图
		view1=LayoutInflater.from(mActivity).inflate(R.layout.sing_song_viewpager1, null);
		mListView=(XListView) view1.findViewById(R.id.listview);
		imageview1=(ImageView) getView(R.id.postionclirle1);
		imageview2=(ImageView) getView(R.id.postionclirle2);
		imageview3=(ImageView) getView(R.id.postionclirle3);
		view2=LayoutInflater.from(mActivity).inflate(R.layout.content_viewpage3, null);
		view3=LayoutInflater.from(mActivity).inflate(R.layout.content_viewpage4, null);
		show_img=(ImageView) view2.findViewById(R.id.show_img);
		sound_modle_img=(ImageView) getView(R.id.sound_modle_img);
		sing_image=(ImageView) view2.findViewById(R.id.sing_image);
		sing_name=(TextView) view3.findViewById(R.id.sing_name);
		list=new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		list.add(view3);
		//页标列表
		dots=new ArrayList<View>();
		dots.add(imageview1);
		dots.add(imageview2);
		dots.add(imageview3);	
		//适配器
		adapter=new MyViewPagerAdapter(list);
		singviewpager.setAdapter(adapter);
		singviewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int arg0) {
				// Swaps the dot drawables from the previous page to the new one, then records the
				// new page so the next swap clears it.
				dots.get(oldpostion).setBackgroundResource(R.drawable.circle);
				dots.get(arg0).setBackgroundResource(R.drawable.circlea);
				oldpostion=arg0;
			}
		});
		singviewpager.setCurrentItem(0);
		mTopBar.setActivity(this);
		mActivity = this;
		bitmapUtils = new BitmapUtils(mActivity);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.sing_song_layout;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) { // 标题栏左边的按键点击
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
	@Override
	public void onClick(View v) {
		String pid=listData.get(count).get("pid")+"";
		String sound=listData.get(count).get(playmodel)+"";
		String oppuid=ResourceDataUitl.oppgotyeid;
		switch (v.getId()) {
		case R.id.last_img:
			count--;
			currpostion=0;
			// Going back from the first song wraps to the last loaded one: with 8 loaded, count 0
			// becomes 7.
			if (count<0) {
				count=listData.size()-1;
			}
			current("0");
			break;
		case R.id.next_img:
			currpostion=0;
			count++;
			// Going past the last loaded song wraps to index 0; songs not yet paged in are not
			// reached.
			if (count==listData.size()) {
				count=0;
			}
			current("0");
			break;
		case R.id.show_img:
			// Collecting updates the local CollectTable and posts "add" to the server;
			// uncollecting deletes by song name and posts "del".
			if (state) {
				ToastUtil.show(mActivity, "已收藏");
				show_img.setImageResource(R.drawable.pic_btn_praisea);
				addcollect();
				show(Constants.SHOW, "add", listData.get(count).get("pid")+"");
				state=false;
			}else {
				ToastUtil.show(mActivity, "取消收藏");
				show_img.setImageResource(R.drawable.pic_btn_praise);
				deletcollect(listData.get(count).get("name")+"");
				show(Constants.SHOW, "del", listData.get(count).get("pid")+"");
				state=true;
			}
			
			break;
		case R.id.vocal_selector:
			// Switching vocal mode saves the current position first, so the other track starts at
			// the same point when current replays the song.
			if (moshi) {
				ToastUtil.show(mActivity, "原唱模式");
				if (mMediaPlayer!=null) {
					ResourceDataUitl.mediaPlayer=mMediaPlayer;
					currpostion=ResourceDataUitl.mediaPlayer.getCurrentPosition();
				}
				moshi=false;
				playmodel="ost";
				vocal_selector.setBackgroundResource(R.drawable.shakelight_selecort);
				current("1");
			}else {
				if (mMediaPlayer!=null) {
					currpostion=mMediaPlayer.getCurrentPosition();
				}
				ToastUtil.show(mActivity, "伴唱模式");
				moshi=true;
				playmodel="mute";
				vocal_selector.setBackgroundResource(R.drawable.vocal_selector);
				current("1");
			}
			break;  
			case R.id.pause_img: 
				String oppid=ResourceDataUitl.oppgotyeid;
				if (oppid==null||oppid.equals("")) {
					// An index of 0 means nothing has been started yet, and no player means the
					// song could not be read, so the tap plays the current song instead of
					// toggling. current also increments this.index.
					if (index==0||mMediaPlayer==null) {
						current("0");
						index++;
					}else {
						// The toggle uses playstate; with a remote peer it also sends pausePlay or
						// resumePlay to the peer.
						pause(playstate);
						if (playstate) {
							mAdapter.setSelectedPos(-1);
							pause_img.setImageResource(R.drawable.bottom_play);
							playstate = false;
						} else {
							mAdapter.setSelectedPos(count);
							pause_img.setImageResource(R.drawable.bottom_pause);
							playstate = true;
						}
					}
				}else {
					if (index==0||mMediaPlayer==null) {
						current("0");
						index++;
					}else {
						pause(playstate);
						if (playstate) {
				        	HuanxinUitls.getInstance().sendanimer("pausePlay", oppuid);
							pause_img.setImageResource(R.drawable.bottom_play);
							mAdapter.setSelectedPos(-1);
							playstate = false;
						} else {
							HuanxinUitls.getInstance().sendanimer("resumePlay", oppuid);
							pause_img.setImageResource(R.drawable.bottom_pause);
							mAdapter.setSelectedPos(count);
							playstate = true;	
						}
					}
				}
			break; 	
			case R.id.sound_modle_img:
				// Changing the play mode restarts the current song from 0, and its new completion
				// listener uses the new playmodel1.
				currpostion=0;
				play_model++;
				if (play_model==1) {
					ToastUtil.show(mActivity,  "随机模式");
					sound_modle_img.setImageResource(R.drawable.random);
					playmodel1="1";
					current("0");
				}else if (play_model==2) {
					ToastUtil.show(mActivity,  "单曲循环");
					sound_modle_img.setImageResource(R.drawable.single_but);
					playmodel1="2";
					current("0");
				}else if (play_model==3) {
					ToastUtil.show(mActivity,  "顺序模式");
					sound_modle_img.setImageResource(R.drawable.round);
					playmodel1="0";
					play_model=0;
					current("0");
				}
				break;	
			case R.id.song_thumd_img:
				// Each effect starts a frame animation, tells the peer if there is one, plays a
				// raw sound, and uses a TimeCount to clear the animation after 2 or 4 seconds.
				anim.setBackgroundResource(R.anim.great);
				animationDrawable = (AnimationDrawable) anim.getBackground();
				animationDrawable.start();
				  if (oppuid!=null&&!oppuid.equals("")) {
					  HuanxinUitls.getInstance().sendanimer("animatePraise", oppuid);
				 }
			      new TimeCount(2000, 1000).start();
			      soundpool(R.raw.great);
			break;	
			case R.id.song_five_img:
				anim.setBackgroundResource(R.anim.five_star);
				animationDrawable = (AnimationDrawable) anim.getBackground();
				animationDrawable.start();
				if (oppuid!=null&&!oppuid.equals("")) {
					HuanxinUitls.getInstance().sendanimer("animateStar", oppuid);
				 }
				new TimeCount(4000, 1000).start();
				soundpool(R.raw.five_star);
			 break;	
			case R.id.song_handclap_img:
			anim.setBackgroundResource(R.anim.handclap);
			animationDrawable = (AnimationDrawable) anim.getBackground();
			animationDrawable.start();
			if (oppuid!=null&&!oppuid.equals("")) {
				HuanxinUitls.getInstance().sendanimer("animateApplaud", oppuid);
			 }
			new TimeCount(4000, 1000).start();
			soundpool(R.raw.handclap);
			break;
		}
	}
    /**
     * Countdown used only for its end: onFinish stops whichever AnimationDrawable the shared field
     * holds at that moment and clears the anim background.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {//计时完毕时触发
			animationDrawable.stop();
			anim.setBackgroundResource(0);
        }
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	addguiderimage();
    }
    @Override
    protected void onDestroy() {
    	// Releases the effect player and the song player, tells any peer to stop, and then nulls
    	// both lists; the completion listener tests listData for null and does nothing after this.
    	super.onDestroy();
    	MediaPlayerUtil.stopAndRelease(player);
    	stopPlayer();
		if (oppuid!=null&&!oppuid.equals("")) {
			HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
		}
		contentList=null;
		listData=null;
    }
    public void addguiderimage(){
		// The guide flag is keyed by class name, so once the overlay has been tapped away it stays
		// hidden on later visits.
		if (MyPreferences.activityIsGuided(this, this.getClass().getName())) {
			singsong_guider.setVisibility(View.GONE);
		} else {
			singsong_guider.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					singsong_guider.setVisibility(View.GONE);
					MyPreferences.setIsGuided(getApplicationContext(), SingAlongSongsActivity.this.getClass().getName());//保存APP有引导的标记，以后不再弹出引导图
				}
			});
		}
    }
    //收藏插入本地数据库
	public void addcollect(){
		// The name comes from listData and the image and pid from contentList at the same index;
		// listData holds contentList's entries from index 0 in order, so both give the same song.
		CollectTable collectable = new CollectTable(mActivity);         
	    collectable.insert("8","一起唱儿歌", "", listData.get(count).get("name")+"",contentList.get(count).get("image")+"",contentList.get(count).get("pid")+"");
	}
	public void deletcollect(String name){
		CollectTable collectable = new CollectTable(mActivity);         
		collectable.delete(name);
	}
	//播放当前选中的儿歌
	public void current(String modelstate){
		String oppuid= ResourceDataUitl.oppgotyeid;
    	mAdapter.setSelectedPos(count);
		String pid=listData.get(count).get("pid")+"";
		String	logo=listData.get(count).get("image")+"";
		int index=logo.lastIndexOf("/");
		String image=logo.substring(index+1);
		bitmapUtils.display(sing_image, MyApplication.FileurL+pid+"/"+image);//显示歌词
		sing_name.setText(listData.get(count).get("lyrics")+"");
		mTopBar.setTitle(listData.get(count).get("name")+"");
	    pause_img.setImageResource(R.drawable.bottom_pause);
	    playstate=true;
		insertplay(pid, "8", listData.get(count).get("name")+"", listData.get(count).get("image")+"");//播放记录插入本地数据库
		// Marks that a song has been started, so later pause taps toggle rather than restart.
		this.index++;
		String sound=listData.get(count).get(playmodel)+"";
		int index1=sound.lastIndexOf("/");
		String soundname=sound.substring(index1+1);
		if (oppuid!=null&&!oppuid.equals("")) {
	    	 // The peer gets the full sound path from the song map, not just the file name used
	    	 // for local playback.
	    	 HuanxinUitls.getInstance().send("swithPlayModel", mActivity,8, Integer.parseInt(pid), sound, oppuid);
	    	} 
		CollectTable  collectTable=new CollectTable(mActivity);  
		Cursor cursor=collectTable.select(pid);
		if (cursor.getCount()>0) {
		  // A matching row in CollectTable means the song is already collected, so state is set to
		  // false and the next tap will uncollect it.
		  state=false;
		  show_img.setImageResource(R.drawable.pic_btn_praisea);
		}else {
		  show_img.setImageResource(R.drawable.pic_btn_praise);
		  state=true;
		}
		playnetmusic(MyApplication.FileurL+pid+"/"+soundname,playmodel,mAdapter,playmodel1);
	}
	//收藏网络请求，同步到网络数据库
	
    public void show(String requestUrl,String act,String pid){
    	RequestParams params = new RequestParams();
    	String time=(System.currentTimeMillis())+"";
    	String uid=PreferencesUtils.getString(mActivity, "uid");
    	params.addBodyParameter("timestamp", time);
    	params.addBodyParameter("format", "json");
    	params.addBodyParameter("v", "1.0");
		// Each entry is a field name followed directly by its value, e.g. "act" and "add" give
		// "actadd"; uid comes from stored preferences, and type is always "8".
		String[] ss = new String[]{
				"timestamp" + time,
				"format" + "json",
				"v" +"1.0",
				"uid" + uid,
				"act" + act,
				"pid" + pid,
				"type" + "8"};
		
    	params.addBodyParameter("sign", SendNetUitl.fun(ss));
    	params.addBodyParameter("uid", uid);
    	params.addBodyParameter("act", act);
    	params.addBodyParameter("pid", pid);
    	params.addBodyParameter("type", "8");
    	MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params,new RequestCallBack<String>() {
			    @Override
			    public void onSuccess(ResponseInfo<String> responseInfo) {
			    	Log.e("result", responseInfo.result+"");
			    	if (responseInfo.statusCode == 200) {
			    		
			       }
			    }
			    @Override
			    public void onFailure(HttpException e, String s) {
			    	
			    }
			});
    }
    /*
     * 插入到播放表中
     */
    public void  insertplay(String pid,String type,String name,String logo){  
		PlayTable playTable=new PlayTable(mActivity);
		Cursor cursor =playTable.select(pid);
		if (cursor.getCount()==0) {
			playTable.insert(pid, type, name, logo);
		}
	}
/*
 * 查询数据库
 */
     public void  selectdb(int id){
 	         ChantsTable chantsTable=new ChantsTable(mActivity);
 	         Cursor cursor=chantsTable.select(id);
 	         try {
					while (cursor.moveToNext()) {
						int pid=cursor.getInt(cursor.getColumnIndex("_id"));
						String name=cursor.getString(cursor.getColumnIndex("title"));
					    int totle_time=cursor.getInt(cursor.getColumnIndex("totaltime"));
						String lyrics=cursor.getString(cursor.getColumnIndex("lyrics"));
						String logo=cursor.getString(cursor.getColumnIndex("image"));
						String ost=cursor.getString(cursor.getColumnIndex("ostsound"));
						String mute=cursor.getString(cursor.getColumnIndex("mutesound"));
						Map<String,Object>data=new HashMap<String, Object>();
						data.put("pid",pid);
						data.put("name",name);
						data.put("lyrics",lyrics);
						data.put("image",logo);
						data.put("ost",ost);
						data.put("mute",mute);
						data.put("totle_time",totle_time);
						contentList.add(data);
					} 
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
     }
  /*
  *播放音乐
  */
     public void playnetmusic(String url,final String model,final HappyStudyAdapter adapter,final String palymodle) {
    		String pid=listData.get(count).get("pid")+"";
    		String logo=listData.get(count).get("image")+"";
    		String sound=listData.get(count).get(model)+"";
    		if (oppuid!=null&&!oppuid.equals("")) {
				HuanxinUitls.getInstance().send("display", mActivity,8,Integer.parseInt(pid),logo, oppuid);
			    HuanxinUitls.getInstance().send("play", mActivity,8,Integer.parseInt(pid),sound, oppuid);
				}
    		 stopPlayer();
				// The new player is also stored in ResourceDataUitl.mediaPlayer, where code
				// outside this activity can reach it.
				mMediaPlayer = new MediaPlayer();
				ResourceDataUitl.mediaPlayer=mMediaPlayer;
				try {
					ResourceDataUitl.mediaPlayer.setDataSource(url);
					// prepare runs on the calling thread and returns only when the file is ready;
					// the seek comes after start.
					ResourceDataUitl.mediaPlayer.prepare();
                    ResourceDataUitl.mediaPlayer.start();
                    mMediaPlayer.seekTo(currpostion);
				    mMediaPlayer.setOnCompletionListener(new  MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// Every song that follows starts from its beginning.
							currpostion=0;
							if (listData!=null) {
								if (palymodle.equals("0")) {
									count++;
									// In order mode, play stops after the last loaded song: the
									// row highlight is cleared, count goes back to 0, and index
									// goes back to 0, so the next pause tap starts the first song.
									if (count==listData.size()) {
										adapter.setSelectedPos(-1);
										index=0;
										playstate = false;
										count=0;
										pause_img.setImageResource(R.drawable.bottom_play);
									}else {
										if (adapter!=null) {
											adapter.setSelectedPos(count);	
										}
										String sound=listData.get(count).get(model)+"";
										int index1=sound.lastIndexOf("/");
										String soundname=sound.substring(index1+1);
										playnetmusic(MyApplication.FileurL+listData.get(count).get("pid")+"/"+soundname,model,adapter,palymodle);
									}
								}else if (palymodle.equals("1")) {
									// Random mode picks any loaded index, e.g. 0 to 7 of 8 songs,
									// and may repeat the same song.
									count=(int) (Math.random()*listData.size());
									//管理播放点
									if (adapter!=null) {
										adapter.setSelectedPos(count);	
									}
									//音乐播放
									String sound=listData.get(count).get(model)+"";
									int index1=sound.lastIndexOf("/");
									String soundname=sound.substring(index1+1);
									playnetmusic(MyApplication.FileurL+listData.get(count).get("pid")+"/"+soundname,model,adapter,palymodle);
								}else {
									//循环播放
									String sound=listData.get(count).get(model)+"";
									int index1=sound.lastIndexOf("/");
									String soundname=sound.substring(index1+1);
									playnetmusic(MyApplication.FileurL+listData.get(count).get("pid")+"/"+soundname,model,adapter,palymodle);
								}
							}
						
						}
					});
				}catch (IOException e) { 
					// The song cannot be read: its player goes, and the screen shows nothing
					// playing, so the next pause tap starts the song again.
					stopPlayer();
					adapter.setSelectedPos(-1);
					playstate = false;
					pause_img.setImageResource(R.drawable.bottom_play);
				}
		}
     /***
      * 停止播放
      */
     public void stopPlayer() {
 		// Nulls the field after release; pause taps and the vocal switch test mMediaPlayer for
 		// null to tell whether a song is loaded.
 		MediaPlayerUtil.stopAndRelease(mMediaPlayer);
 		mMediaPlayer = null;
 	}
     /***
      * 暂停播放
      * state
      */
     public void pause(boolean state){
    	 if (state) {
    		 mMediaPlayer.pause();	
		}else {
			mMediaPlayer.start();
		}
     }
     
     /*
      *动画音乐播放 
     */
     public void soundpool(int id){
    	 // Each effect creates a new player from a raw resource; the field keeps the latest one,
    	 // which onDestroy releases.
    	 player=MediaPlayer.create(mActivity,id);
    	 player.start();
     }
	@Override
	protected void onResume() {
		super.onResume();
		// Page start and page end for "ChantsPage" are reported in onResume and onPause, so they
		// come in pairs.
		MobclickAgent.onPageStart("ChantsPage");
		MobclickAgent.onResume(mActivity);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChantsPage");
		MobclickAgent.onPause(mActivity);
	}
	private void prepareData() {
		// Takes up to PAGESIZE songs from the front of contentList, or all of them if there are
		// fewer.
		for (int i = 0; i < PAGESIZE; i++) {
			if(i<contentList.size()){
				listData.add(contentList.get(i));
			}
		}
	}
	
	private void loadMoreData() {
		// Appends the next page after the rows already in the adapter: with 8 shown and 13 in
		// contentList it adds indexes 8 to 12. Once all are shown, nothing is added.
		countindex = mAdapter.getCount();
		for (int i = countindex; i < countindex + PAGESIZE; i++) {
			if(i<contentList.size()){
				listData.add(contentList.get(i));
			}
		}
		countindex = listData.size();
	}
	@Override
	public void onRefresh() {
		
		
	}
	@Override
	public void onLoadMore() {
		// Posted to the main thread's handler so the load-more indicator is stopped and the list
		// updated there.
		handler.post(new Runnable() {
			@Override
			public void run() {
				onLoad();
				loadMoreData();
				mAdapter.notifyDataSetChanged();
			}
		});
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The pull header shows the time of the last load as year-month-day hour:minute:second.
		String time=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")  
			     .format(new Date().getTime());  
		mListView.setRefreshTime(time);
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		 // The list position is moved down by one before use as a listData index, so position 1
		 // plays index 0; the song then starts from its beginning.
		 count=position-1;
		 currpostion=0;
		 current("0");
	}
}
