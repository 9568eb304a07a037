/*
 * Runs a picture question-and-answer screen. selectdb loads rows into maplist, count picks the
 * current entry, and cut shows it as the image, tip text and voice button. Previous and next move
 * count; the other buttons play the tip sound, reveal the unmasked image, or run a short praise
 * animation with sound. When ResourceDataUitl.oppgotyeid holds a peer id, each action is mirrored
 * to that peer through HuanxinUitls. The shared player in ResourceDataUitl.mediaPlayer is released
 * on each page change and on destroy, and a one-shot timer records the entry in PlayTable after a
 * minute.
 */
package com.norsalio.activity;

import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.PlayTable;
import com.norsalio.db.QuestionsAnswersTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.MyPreferences;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.ResourceDataUitl;
import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AskActivity extends BaseActivity implements OnClickListener{
	private ImageView back_img;
	private TextView title,ask_desc_tv,right_title;
    private ImageView ask_imgcontent,ask_jie;
    private ImageView ask_img1,ask_img2,ask_img3,ask_img4;
    private ImageView voice,last_img,next_img,animal,ask_guider2;
    private RelativeLayout ask_guider;
    private MediaPlayer mediaPlayer;
    private View topview;
    /**
     * Guide step counter: the first tap on the overlay makes it 2 and swaps to the second hint,
     * and the next tap hides the overlay.
     */
    private int guider_count=1;
	AnimationDrawable animationDrawable;
	private BitmapUtils bitmapUtilsl;
	/**
	 * cut fills this with repeated references to the entry at count, and every reader uses only
	 * index 0.
	 */
	private List< Map<String,Object>>  list;
	private String modeltips;
	private ImageView  ask_img_guider;
	/**
	 * All entries loaded by selectdb in query order; count indexes into it.
	 */
	private List< Map<String,Object>>  maplist;
	private String pid,environment;
	/**
	 * Index of the current entry, kept within 0 to maplist.size()-1 by the previous and next
	 * clicks.
	 */
	private int count=0;
	/**
	 * One-shot timer created by insertplaymessage; onDestroy cancels it, so initView must have run
	 * to create it.
	 */
	private Timer timer;
	@Override
	protected void initListener() {
		ask_img1.setOnClickListener(this);
		ask_img2.setOnClickListener(this);
		ask_img3.setOnClickListener(this);
		ask_img4.setOnClickListener(this);
		last_img.setOnClickListener(this);
		next_img.setOnClickListener(this);
		back_img.setOnClickListener(this);
		voice.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		list = new ArrayList<Map<String,Object>>();
		maplist = new ArrayList<Map<String,Object>>();
		// When there are no resource ids, id 0 is queried instead.
		List<Integer> resource = ResourceDataUitl.resourcelist6;	
		if(resource.size()>0){	
			for(int i=0;i<resource.size();i++){			
				selectdb(Integer.parseInt(resource.get(i)+""));
			}	
		}else{
			selectdb(0);
		}
		// cut reads maplist.get(count) with count at 0, so at least one row must have been loaded
		// by this point.
		cut();
		// Requires the environment extra: "0" selects one end-of-list tip and any other value
		// selects the other, shown when navigation runs past either end.
		if(getIntent().getStringExtra("environment").equals("0")){
			modeltips="请注册使用更多免费内容";	
		}else{
			modeltips="没有了";
		}
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		mActivity=this;
		last_img=(ImageView)getView(R.id.last_img);
		next_img=(ImageView)getView(R.id.next_img);
		bitmapUtilsl = new BitmapUtils(mActivity);
		topview=(View)getView(R.id.title);
		back_img=(ImageView)topview.findViewById(R.id.back_img);
		title=(TextView)topview.findViewById(R.id.title_tv);
		right_title=(TextView)topview.findViewById(R.id.right_title);	
		ask_imgcontent=(ImageView)getView(R.id.ask_imgcontent);
		// Sizes views from the value stored under GlobalConfig.Height; for 1920 the content image
		// becomes (int)(1920/2.8) = 685 pixels tall.
		int height=PreferencesUtils.getInt(mActivity, GlobalConfig.Height);
		RelativeLayout.LayoutParams ask_layoutparams=(RelativeLayout.LayoutParams) ask_imgcontent.getLayoutParams();
		ask_layoutparams.height=(int)(height/2.8);
		ask_imgcontent.setLayoutParams(ask_layoutparams);
		back_img.setVisibility(View.VISIBLE);
		title.setText("你问我答");	
		right_title.setVisibility(View.VISIBLE);	
		ask_guider=(RelativeLayout)getView(R.id.ask_guider);
		voice=(ImageView)getView(R.id.voice);
		ask_img1=(ImageView)getView(R.id.ask_img1);
		ask_img2=(ImageView)getView(R.id.ask_img2);
		ask_img3=(ImageView)getView(R.id.ask_img3);
		ask_img4=(ImageView)getView(R.id.ask_img4);
		animal=(ImageView)getView(R.id.animal);
		ask_guider2=(ImageView)getView(R.id.ask_guider2);
		ViewGroup.MarginLayoutParams marginLayoutParams4 = (ViewGroup.MarginLayoutParams) ask_guider2.getLayoutParams();
		// The guide images are placed relative to half that height: for 1920, ask_guider2 gets top
		// margin 995 and ask_jie gets 910.
		marginLayoutParams4.setMargins(42, height / 2 + 35, 0, 0);
		ask_guider2.requestLayout();	
		ask_jie=(ImageView)getView(R.id.ask_jie);
		ViewGroup.MarginLayoutParams marginLayoutParams3 = (ViewGroup.MarginLayoutParams) ask_jie.getLayoutParams();
		marginLayoutParams3.setMargins(10, height / 2 - 50, 0, 0);
		ask_jie.requestLayout();	
		ask_img_guider=(ImageView)getView(R.id.ask_img_guider);
	    ask_desc_tv=(TextView)getView(R.id.ask_desc_tv);
	    environment=getIntent().getStringExtra("environment");
	    // pid starts from the extra, but each cut overwrites it with the current entry's pid.
	    pid=getIntent().getStringExtra("pid");
		// Starts the minute-long timer whose task reads list and title when it fires.
		insertplaymessage();
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected int getContentView() {
		return R.layout.ask;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("QuestionsAnswersPage"); 
	    MobclickAgent.onResume(mActivity);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("QuestionsAnswersPage");
		MobclickAgent.onPause(mActivity);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the guide keeps appearing until it has been completed once.
		addguiderimage();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tells a connected peer to stop playback before the local players are released.
		final String oppuid=ResourceDataUitl.oppgotyeid;
		if(oppuid!=null&&!oppuid.equals("")){
			HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);	
		}
		stop();
		timer.cancel();
		timer=null;
	}

	public void onClick(View view) {
		// Read once per click; actions are mirrored to the peer only when this is non-empty.
		final String oppuid=ResourceDataUitl.oppgotyeid;
		switch(view.getId()){
		 case R.id.back_img:
			finish();
			break;
		 case R.id.last_img:
			 // Going before the first entry sets count back to 0 and only shows the tip popup;
			 // otherwise cut shows the new entry and the peer is told to stop playing.
			 count--;			
			if(count==-1){
				count = 0;
				try {
					Promptutil.showPopwindow(findViewById(R.id.ask), mActivity, R.drawable.plaint, modeltips);
				} catch (Exception e) {
				}
			}else{
				cut();
				 if(oppuid!=null&&!oppuid.equals("")){
					 HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
				 }
			}	
			break;
		 case R.id.next_img:
               // With 3 entries and count 2, next makes 3, which equals the size, so count returns
               // to 2 and the popup appears instead of a page change.
               count++;	  			
			 if(count==maplist.size()){
				count = maplist.size()-1;
				try {
					Promptutil.showPopwindow(findViewById(R.id.ask), mActivity, R.drawable.plaint, modeltips);
				} catch (Exception e) {
				}
			}else{
				cut();
				 if(oppuid!=null&&!oppuid.equals("")){
					 HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
				 }
			}
			break;	
		 case R.id.ask_img1:
			// Loads the unmasked image from FileurL + pid + "/" + the text after the last slash;
			// a/b/c.png gives c.png, and a name with no slash is used whole.
			String mask=list.get(0).get("image")+"";
			int index=mask.lastIndexOf("/");
			String image=mask.substring(index+1);
			Uri uri=Uri.parse(MyApplication.FileurL+pid+"/"+image);
			ask_imgcontent.setImageURI(uri);
			 if(oppuid!=null&&!oppuid.equals("")){
				// The peer receives the same bare file name with type 6 and the numeric pid.
				HuanxinUitls.getInstance().send("display", mActivity, 6, Integer.parseInt(pid), image, oppuid);
			 }
			break;
		 case R.id.ask_img2:
			 // Each praise button plays its raw sound, starts a frame animation on animal, and
			 // starts a TimeCount that clears it after 5 s (2 s for the last button).
			 soundpool(R.raw.handclap);
			 animal.setBackgroundResource(R.anim.handclap);
			 animationDrawable=(AnimationDrawable)animal.getBackground();
			 animationDrawable.start();
			 new TimeCount(5000, 1000).start();
			 if(oppuid!=null&&!oppuid.equals("")){
			     HuanxinUitls.getInstance().sendanimer("animateApplaud", oppuid);	
			 }
			 break;
		 case R.id.ask_img3:
			 soundpool(R.raw.five_star);			
			 animal.setBackgroundResource(R.anim.five_star);
			 animationDrawable=(AnimationDrawable)animal.getBackground();
			 animationDrawable.start();
			 new TimeCount(5000, 1000).start();
			 if(oppuid!=null&&!oppuid.equals("")){
					HuanxinUitls.getInstance().sendanimer("animateStar", oppuid);
			 }
			 break;
		 case R.id.ask_img4:
			 soundpool(R.raw.great);
			 animal.setBackgroundResource(R.anim.great);
			 animationDrawable=(AnimationDrawable)animal.getBackground();
			 animationDrawable.start();
			 new TimeCount(2000, 1000).start();
			 if(oppuid!=null&&!oppuid.equals("")){
				 HuanxinUitls.getInstance().sendanimer("animatePraise", oppuid);
			 }
			 break;
		 case R.id.voice:
			 String sound=list.get(0).get("sound")+"";
			 int indexs=sound.lastIndexOf("/");
			 String soundname=sound.substring(indexs+1);
			 // Plays through play, which replaces the shared player; the peer is sent the full
			 // stored sound path, not just the file name.
			 play(MyApplication.FileurL+pid+"/"+soundname);		
			 String oppid=ResourceDataUitl.oppgotyeid;
			 if(oppid!=null&&!oppid.equals("")){
			    HuanxinUitls.getInstance().send("play", mActivity, 6, Integer.parseInt(pid), sound, oppid);
			 }
			break;
        default:
			break;
		}	
	} 	
	
	public void insertplaymessage(){
		  // Schedules one task 60000 ms later on the timer's own thread; it records whatever entry
		  // is then at list index 0.
		  timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				public void run() {
					insertplay(list.get(0).get("pid")+"","6",title.getText().toString(),list.get(0).get("image")+"");
				}
			};
			timer.schedule(timerTask, 60000);
	  }
	
	/**
	 * Inserts a PlayTable row only when select(pid) finds none, so repeated calls for the same pid
	 * leave a single row.
	 */
	public void insertplay(String pid,String type,String name,String logo){
		PlayTable playTable = new PlayTable(mActivity);
		Cursor cursor=playTable.select(pid);		
		if(cursor.getCount()==0){
			playTable.insert(pid, type, name, logo);
		}
	}
		
	public void addguiderimage(){
		// The guided flag is keyed by this class's full name, so finishing the guide once hides it
		// on later starts.
		if(MyPreferences.activityIsGuided(this, this.getClass().getName())){
			ask_guider.setVisibility(View.GONE);
        }else{
		   ask_guider.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					guider_count++;
	            	 if(guider_count==2){
	            		 ask_img_guider.setVisibility(View.GONE);
	            		 ask_guider2.setVisibility(View.VISIBLE);
	            		 ask_jie.setVisibility(View.VISIBLE);
	            	 }else{
					   ask_guider.setVisibility(View.GONE);
					   // The flag is saved only after the second tap, so leaving the screen
					   // earlier shows the guide again next time.
					   MyPreferences.setIsGuided(getApplicationContext(), AskActivity.this.getClass().getName());  
	            	 }
				}
			});
		}
  }
	
   /**
    * Shows the entry at count. Its pid becomes the current pid, the text view gets the sound tip
    * and then the tip on two lines, and the voice button appears only when a sound path is
    * present.
    */
   public void cut(){
	   final String oppuid=ResourceDataUitl.oppgotyeid;
	   list.clear();
		// Each pass adds the same maplist.get(count) entry, so list ends up holding maplist.size()
		// references to it.
		for(int i=0;i<maplist.size();i++){
			Map<String ,Object> map= maplist.get(count);	
			list.add(map);
		}
		pid=list.get(0).get("pid")+"";	
		final String logo=list.get(0).get("image")+"";
		int index=logo.lastIndexOf("/");
		String image=logo.substring(index+1);
		ask_desc_tv.setText(list.get(0).get("soundtips") + "\n" +list.get(0).get("tips"));
		if(!list.get(0).get("sound").toString().equals("")){
			voice.setVisibility(View.VISIBLE);
		}else{
			voice.setVisibility(View.GONE);
		}
		// With no mask, the full image is shown and ask_img1 is hidden. With a mask, the masked
		// picture is shown and ask_img1 becomes the way to reveal the full one.
		if(list.get(0).get("mask").toString().equals("")){
		  ask_img1.setVisibility(View.GONE);
		  bitmapUtilsl.display(ask_imgcontent, MyApplication.FileurL+pid+"/"+image);
		}else{
			ask_img1.setVisibility(View.VISIBLE);
			String masklogo=list.get(0).get("mask")+"";
			int index1=masklogo.lastIndexOf("/");
			String maskimage=masklogo.substring(index1+1);
			bitmapUtilsl.display(ask_imgcontent, MyApplication.FileurL+pid+"/"+maskimage);
		}
		String oppgotypeid=ResourceDataUitl.oppgotyeid;
		// The peer gets the mask's bare file name when a mask exists, otherwise the full stored
		// image path.
		if(oppgotypeid!=null&&!oppgotypeid.equals("")){
			String masklogo=list.get(0).get("mask")+"";
			int index1=masklogo.lastIndexOf("/");
			String maskimage=masklogo.substring(index1+1);
			if(masklogo!=null&&!masklogo.equals("")){
				HuanxinUitls.getInstance().send("display", mActivity, 6, Integer.parseInt(pid), maskimage, oppuid);
			}else{
				HuanxinUitls.getInstance().send("display", mActivity, 6, Integer.parseInt(pid), logo, oppuid);
			}
		}		
		// Sound from the previous entry is stopped and released before the new page is used.
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		mediaPlayer=null;
}

	 /**
	  * Ends a praise animation: onFinish stops the animationDrawable field and clears animal's
	  * background, and ticks do nothing.
	  */
	 class TimeCount extends CountDownTimer {
			public TimeCount(long millisInFuture, long countDownInterval) {
				super(millisInFuture, countDownInterval);
			}		 
			public void onFinish() {
				animationDrawable.stop();
				animal.setBackgroundResource(0);			
			}		
			public void onTick(long millisUntilFinished) {
				
			}
	 }
	
	/**
	 * Appends one map per row matching id to maplist, under the keys pid, mask, image, sound, tips
	 * and soundtips that cut and onClick read. The cursor is closed even if a column lookup
	 * throws.
	 */
	public void selectdb(int id){
		QuestionsAnswersTable queTable=new QuestionsAnswersTable(mActivity);
		DBManager.getInstance();
		Cursor cursor=queTable.select(id)	;
		try{
			while(cursor.moveToNext()){
				int pid=cursor.getInt(cursor.getColumnIndex("_id"));
				cursor.getString(cursor.getColumnIndex("title"));
				String maskimage=cursor.getString(cursor.getColumnIndex("maskimage"));
				String image=cursor.getString(cursor.getColumnIndex("image"));
				String tipssound=cursor.getString(cursor.getColumnIndex("tipssound"));
				String tipscontent=cursor.getString(cursor.getColumnIndex("tipscontent"));
				String tips=cursor.getString(cursor.getColumnIndex("tipstitle"));
				
				Map<String,Object> map=new HashMap<String,Object>();				
				map.put("pid", pid);
				map.put("mask", maskimage);
				map.put("image", image);
				map.put("sound", tipssound);
				map.put("tips", tipscontent);
				map.put("soundtips", tips);
				maplist.add(map);
			}
		}finally{
			if(cursor!=null){
				cursor.close();
			}
		}
	}
	
	/**
	 * Releases the shared player, then builds, synchronously prepares and starts a new one from
	 * url. It publishes the new player in ResourceDataUitl.mediaPlayer so stop and cut can release
	 * it, and any failure is ignored.
	 */
	public void play(String url){                          
		try {
			stop();
			mediaPlayer=new MediaPlayer();
			ResourceDataUitl.mediaPlayer=mediaPlayer;
			mediaPlayer.setDataSource(url);
			mediaPlayer.prepare();
			mediaPlayer.start();		
		} catch (Exception e) {
		}			
}	
	
	/**
	 * Releases only the player published in ResourceDataUitl.mediaPlayer, not one created by
	 * soundpool.
	 */
	public void stop(){
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
	}
	
	/**
	 * Releases whatever the mediaPlayer field holds, which may be the shared player from play,
	 * then creates and starts a player for the raw resource.
	 */
	public void soundpool(int soundRes){
		MediaPlayerUtil.stopAndRelease(mediaPlayer);
		mediaPlayer=MediaPlayer.create(mActivity, soundRes);
		mediaPlayer.start();		
	}
}
