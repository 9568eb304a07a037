/*
 * Shows a topic's study items as a list on one pager page and the chosen item's cover on the
 * other, and plays each item's sound file from local storage. selectdb loads items from LearnTable
 * by category into contentList. The shared cursor count picks the item that current() shows,
 * records in PlayTable and plays. List taps, the previous and next buttons and the completion
 * callback all move count. The title opens a popup whose three entries reload contentList for
 * categories 0, 1 and 2. When ResourceDataUitl.oppgotyeid is set, each new item is also sent to
 * that peer through HuanxinUitls, and the play button sends pause and resume commands instead of
 * pausing the local player.
 */
package com.norsalio.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.HappyStudyAdapter;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.db.LearnTable;
import com.norsalio.db.PlayTable;
import com.norsalio.util.DBManager;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.view.RoundImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 * 快乐学习
 * */
public class HappyStudyActivity extends BaseActivity implements OnClickListener{
	
	public ViewPager viewpage;
	private RoundImageView happy_content_image;
	/**
	 * Pages for viewpage, in order: view1 with the item list, then view2 with the cover image.
	 */
	private List<View>list;
	ImageView imageview1,imageview2;
	private MyViewPagerAdapter adapter;
	/**
	 * Page indicators in the same order as list; onPageSelected swaps their backgrounds by page
	 * index.
	 */
	private List<View>dots;
	/**
	 * Index of the dot now highlighted, so the next page change can reset its background.
	 */
	private int oldPosition =0;
	private ImageView last_img,pasue_img,next_img;
	/**
	 * Position in contentList of the current item. current() and the completion callback index
	 * contentList with it, so it must stay below contentList.size() whenever they run.
	 */
	private int count=0;
	/**
	 * Player for the item now playing; playnetmusic replaces it and also publishes it in
	 * ResourceDataUitl.mediaPlayer, which is what stopPlayer releases.
	 */
	private MediaPlayer mMediaPlayer;
	private ListView mListView;
	/**
	 * One map per item as built by selectdb; onDestroy sets it to null.
	 */
	private List<Map<String, Object>> contentList = new ArrayList<Map<String,Object>>();
	private HappyStudyAdapter mAdapter;
	private Button down_but;
	
	/**
	 * Set in initView and used as the Context for inflating, the table helpers, the adapter and
	 * peer messages.
	 */
	private static Activity mActivity;
	private LinearLayout no_content;
	View happy_view;
	PopupWindow popupWindow;
	TextView tv_happy_itme1,tv_happy_itme2,tv_happy_itme3;
	ImageView back_img;
	/**
	 * True while the play button shows the pause icon, meaning the current item counts as playing.
	 */
	private boolean state=true;
	//点播点击次数
	private int index=0;
	/**
	 * Pager pages inflated in initView; view1 holds the list and view2 the cover image.
	 */
	View view1,view2;
	TextView txtbar;
	@Override
	protected void initListener() {
		back_img.setOnClickListener(this);
		txtbar.setOnClickListener(this);
		last_img.setOnClickListener(this);
		next_img.setOnClickListener(this);
		pasue_img.setOnClickListener(this);
		down_but.setOnClickListener(this);
    	// A tapped row becomes the current item and starts playing at once.
    	mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				count=position;
				current();
			}
		});
	}

	@Override
	protected void initData() {
		list = new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		adapter = new MyViewPagerAdapter(list);
		viewpage.setAdapter(adapter);
		
		dots = new ArrayList<View>();
		dots.add(imageview1);
		dots.add(imageview2);
		
		adapter = new MyViewPagerAdapter(list);
		viewpage.setAdapter(adapter);
		// Moves the highlight from the previous dot to the dot of the newly selected page.
		viewpage.setOnPageChangeListener(new android.support.v4.view.ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int postion) {
				dots.get(oldPosition).setBackgroundResource(R.drawable.circle);
				dots.get(postion).setBackgroundResource(R.drawable.circlea);
				oldPosition=postion;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		viewpage.setCurrentItem(0);
		// With phonestate set, category 0 is queried once for each id in resourcelist9 and the
		// rows pile up in contentList; otherwise a single query with id 0 is made.
		if(ResourceDataUitl.phonestate){
			List<Integer> resource = ResourceDataUitl.resourcelist9;
			if(resource.size()>0){
				for (int i = 0; i < resource.size(); i++) {
					selectdb(0,Integer.parseInt(resource.get(i).toString()));
				}
			}
		}else{
			selectdb(0,0);
		}
		
		if (contentList.size()>0) {
			no_content.setVisibility(View.GONE);
			// The cover file name is the text after the last slash of the stored image value, e.g.
			// "pics/7/a.png" gives "a.png"; with no slash lastIndexOf is -1 and the whole value is
			// kept. The file is then read from FileurL + pid + "/" + that name, for count 0 here.
			String logo = ""+contentList.get(count).get("image");
			int index = logo.lastIndexOf("/");
			String image = logo.substring(index+1);
							
			Bitmap bitmap = BitmapFactory.decodeFile(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+image);
			happy_content_image.setImageBitmap(bitmap);
		}else{
			no_content.setVisibility(View.VISIBLE);
		}
		
		mAdapter = new HappyStudyAdapter(mActivity, contentList);
	    mListView.setAdapter(mAdapter);
	
		
	}

	@Override
	protected void initVariable() {
			
	}

	@Override
	protected void initView() {
		// mActivity must be set before the inflater below is created from it.
		mActivity = this;
		viewpage = (ViewPager) getView(R.id.happyviewpage);
		imageview1 = (ImageView) getView(R.id.postioncirclea);
		imageview2 = (ImageView) getView(R.id.postionclirle);
		back_img = (ImageView) getView(R.id.back_img);
		txtbar = (TextView) getView(R.id.title_happy);
		down_but = (Button) getView(R.id.down_but);
		
		LayoutInflater minflater = LayoutInflater.from(mActivity);
		// The pages are inflated without a parent and the list and cover are found inside them,
		// while the playback controls and the empty notice come from the activity layout.
		view1 = minflater.inflate(R.layout.happy_study_viewpage1,null);
		view2 = minflater.inflate(R.layout.happy_study_viewpage2,null);
		happy_content_image = (RoundImageView) view2.findViewById(R.id.happy_content_img);
		last_img = (ImageView) getView(R.id.last_img);
		pasue_img = (ImageView) getView(R.id.happy_pasue_img);
		next_img = (ImageView) getView(R.id.next_img);
		
		mListView = (ListView) view1.findViewById(R.id.listview);
		no_content = (LinearLayout) getView(R.id.no_content);
		
	}

	@Override
	protected void initActionBar() {
	}

	@Override
	protected int getContentView() {
		return R.layout.happy_study_layout;
	}
	
	// 标题返回点击事件
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The home button closes the screen with the same exit animation as the back button.
			switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				overridePendingTransition(R.anim.scale_in,
						R.anim.translate_to_right_out);
				break;
			default:
				break;
			}
			return super.onOptionsItemSelected(item);
		}

		// 重写手机backbutton
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.scale_in,
					R.anim.translate_to_right_out);
		}

	@Override
	public void onClick(View v) {
		// Read on every click rather than cached, so each branch sees the current peer id.
		String oppuid = ResourceDataUitl.oppgotyeid;
		final boolean phonstate = ResourceDataUitl.phonestate;
		
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		case R.id.last_img:
			// Stepping back from the first item wraps to the last one. An empty topic has none.
			if(contentList.size()==0){
				break;
			}
			count--;
			if(count<0){
				count=contentList.size()-1;
			}
			current();
			
			break;
		case R.id.next_img:
			// Stepping past the last item wraps to the first one. An empty topic has none.
			if(contentList.size()==0){
				break;
			}
			count++;
			if(count==contentList.size()){
				count=0;
			}
			current();
			break;
		case R.id.title_happy:
			showPopwindow();
			break;
		// These ids only exist in the popup built by showPopwindow, so popupWindow is set when
		// they arrive. Switching category stops playback and resets count, index, state, the list
		// selection and the button icon before reloading contentList for category 0.
		case R.id.tv_happy_0://国学
			popupWindow.dismiss();//隐藏PopupWindow视图
			stopPlayer();
			count=0;
			index=0;
			state=false;
			mAdapter.setSelectedPos(-1);
			pasue_img.setImageResource(R.drawable.bottom_play);
			txtbar.setText("国学");
			   
			contentList.clear();
			if(phonstate){
				List<Integer> resource = ResourceDataUitl.resourcelist9;
				if(resource.size()>0){
					for (int i = 0; i < resource.size(); i++) {
						selectdb(0,Integer.parseInt(resource.get(i).toString()));
					}
				}
			}else{
				selectdb(0,0);
			}
			 if (contentList.size()>0) {
				 no_content.setVisibility(View.GONE);
				 String logo = ""+contentList.get(count).get("image");
				 int index = logo.lastIndexOf("/");
			     String image = logo.substring(index+1);
				 // If the cover can't be opened or decoded, the exception is ignored and the
				 // previous image stays.
				 try {
					 InputStream in = new FileInputStream(new File(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+image)); 
				     Bitmap bitmap = BitmapFactory.decodeStream(in);
					  happy_content_image.setImageBitmap(bitmap);
				 } catch (Exception e) {
				 			
				 }
				
			 }else{
				 no_content.setVisibility(View.VISIBLE);

			 }
		    mAdapter.notifyDataSetChanged(); 
			break;
		// Same reset and reload as above, for category 1.
		case R.id.tv_happy_1://生活
			popupWindow.dismiss();//隐藏PopupWindow视图
			stopPlayer();
			count=0;
			index=0;
			mAdapter.setSelectedPos(-1);
			pasue_img.setImageResource(R.drawable.bottom_play);
			state=false;
			txtbar.setText("生活");
			
			contentList.clear();
			if(phonstate){
				List<Integer> resource = ResourceDataUitl.resourcelist9;
				if(resource.size()>0){
					for (int i = 0; i < resource.size(); i++) {
						selectdb(1,Integer.parseInt(resource.get(i).toString()));
					}
				}
			}else{
				selectdb(1,0);
			}
			if (contentList.size()>0) {
				String logo = ""+contentList.get(count).get("image");
				
				int index = logo.lastIndexOf("/");
				String image = logo.substring(index+1);
				try {
					InputStream in = new FileInputStream(new File(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+image)); 
				    Bitmap bitmap = BitmapFactory.decodeStream(in);
					happy_content_image.setImageBitmap(bitmap);
				 } catch (Exception e) {
				 			
				 }
				no_content.setVisibility(View.GONE);
			}else{
				no_content.setVisibility(View.VISIBLE);

			}
			mAdapter.notifyDataSetChanged();
			break;
		// Same reset and reload as above, for category 2.
		case R.id.tv_happy_2://科学
			popupWindow.dismiss();//隐藏PopupWindow视图
			txtbar.setText("科学");
			stopPlayer();
			count=0;
			index=0;
			state=false;
			mAdapter.setSelectedPos(-1);
			pasue_img.setImageResource(R.drawable.bottom_play);
			contentList.clear();
			if(phonstate){
				List<Integer> resource = ResourceDataUitl.resourcelist9;
				if(resource.size()>0){
					for (int i = 0; i < resource.size(); i++) {
						selectdb(2,Integer.parseInt(resource.get(i).toString()));
					}
				}
			}else{
				selectdb(2,0);
			}
			if (contentList.size()>0) {
				no_content.setVisibility(View.GONE);
				 String logo = ""+contentList.get(count).get("image");
				 int index = logo.lastIndexOf("/");
			     String image = logo.substring(index+1);
				 try {
					 InputStream in = new FileInputStream(new File(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+image)); 
				     Bitmap bitmap = BitmapFactory.decodeStream(in);
					  happy_content_image.setImageBitmap(bitmap);
				 } catch (Exception e) {
				 			
				 }
				
			 }else{
				 no_content.setVisibility(View.VISIBLE);

			 }
			mAdapter.notifyDataSetChanged();
			break;
		case R.id.happy_pasue_img:

			// With a peer id set, the button only toggles the peer's playback by message and
			// updates the local selection and icon; the local player is left as it is.
			if (oppuid!=null&&!oppuid.equals("")) {
				if(state){
					HuanxinUitls.getInstance().sendanimer("pausePlay", oppuid);
					mAdapter.setSelectedPos(-1);
					pasue_img.setImageResource(R.drawable.bottom_play);
					state=false;
				}else{
					mAdapter.setSelectedPos(count);
					HuanxinUitls.getInstance().sendanimer("resumePlay", oppuid);
					pasue_img.setImageResource(R.drawable.bottom_pause);
					state=true;
				}
			}else{
				// index 0 means nothing has been started since the last reset, so the first tap
				// starts the current item rather than pausing a player that may not exist. An
				// empty topic has nothing to start.
				if(contentList.size()==0){
					break;
				}
				if(index==0){
					   current();
					   index++;
					  }else{
					   // pause(true) pauses the player and pause(false) resumes it, so the icon
					   // and state are flipped after the call to match.
					   pause(state);
					   if(state){
						pasue_img.setImageResource(R.drawable.bottom_play);
						mAdapter.setSelectedPos(-1);
						state=false;
					   }else{
					   		pasue_img.setImageResource(R.drawable.bottom_pause);
					   		mAdapter.setSelectedPos(count);
					   		state=true;
					   }
					}
			}
			break;
			case R.id.down_but:
				// Opens the content management screen on top of this one.
				Intent intent_down = new Intent(mActivity,ContentManageTwoActivity.class);
				startActivity(intent_down);
			break;
		}
	}
	protected void showPopwindow() {
		// A new popup and its views are built on each title tap, with this activity as click
		// handler so the three entries reach onClick.
		happy_view = getLayoutInflater().inflate(R.layout.happy_item, null);
		
		// Alpha 55 of 255 leaves the popup background mostly transparent.
		happy_view.getBackground().setAlpha(55);
		
		tv_happy_itme1 = (TextView) happy_view.findViewById(R.id.tv_happy_0);
		tv_happy_itme2 = (TextView) happy_view.findViewById(R.id.tv_happy_1);
		tv_happy_itme3 = (TextView) happy_view.findViewById(R.id.tv_happy_2);
		tv_happy_itme1.setOnClickListener(this);
		tv_happy_itme2.setOnClickListener(this);
		tv_happy_itme3.setOnClickListener(this);
		
		popupWindow = new PopupWindow(happy_view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// Anchored under the title with a 20 pixel vertical offset.
		popupWindow.showAsDropDown(txtbar, 0, 20);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		getWindow().setAttributes(params);
		
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player and tells any peer to stop. The completion callback checks
		// contentList for null before using it, so nulling it here keeps that callback from
		// advancing.
		stopPlayer();
		String oppuid = ResourceDataUitl.oppgotyeid;
		if (oppuid!=null&&!oppuid.equals("")) {
			HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
		}
		contentList=null;
	}
	/**
	 * Needs a non-empty contentList with count in range; callers check the size or take count from
	 * a valid row. It highlights the row, shows the cover, marks the item playing, adds it to play
	 * history with type "9", and sends display and play messages with 9 and the pid to any peer.
	 * It then plays the local sound file named after the last slash of the sound value, in
	 * sequential mode "0".
	 */
	public void current(){
		String oppuid = ResourceDataUitl.oppgotyeid;
		mAdapter.setSelectedPos(count);
		String logo = ""+contentList.get(count).get("image");
		int index1 = logo.lastIndexOf("/");
	    String image = logo.substring(index1+1);
			
	    try {
	    	 Bitmap bitmap = BitmapFactory.decodeStream(new FileInputStream(new File(MyApplication.FileurL+ contentList.get(count).get("pid") + "/" + image)));
			 happy_content_image.setImageBitmap(bitmap);
		} catch (Exception e) {
						
		}
	    pasue_img.setImageResource(R.drawable.bottom_pause);
	    state=true;
	    index++;
	    // History keeps the stored image value, while the cover shown above comes from the local
	    // copy.
	    insertplay(""+contentList.get(count).get("pid"), "9", ""+contentList.get(count).get("name"), logo);
	    String sound = ""+contentList.get(count).get("sound");
	    String soundname = sound.substring(sound.lastIndexOf("/")+1);
	   
		if (!(oppuid==null||oppuid.equals(""))) {
			HuanxinUitls.getInstance().send("display", mActivity, 9, Integer.parseInt(""+contentList.get(count).get("pid")), logo, oppuid);
			HuanxinUitls.getInstance().send("play", mActivity, 9, Integer.parseInt(""+contentList.get(count).get("pid")), sound, oppuid);
		}
		playnetmusic(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+soundname,null,mAdapter,"0");
	}
	public void insertplay(String pid,String type,String name,String logo){
		// Inserts only when no row for this pid exists, so replaying an item leaves a single
		// history entry.
		PlayTable playTable = new PlayTable(mActivity);
		Cursor cursor = playTable.select(pid);
		if(cursor.getCount()==0){
			playTable.insert(pid, type, name, logo);
		}
	}
	public void selectdb(int categoty ,int id){
		// Rows are appended, so a caller looping over several ids clears contentList first. Each
		// row becomes a map with keys pid, name, image, sound and totle_time, which the rest of
		// the class reads by these exact names.
		LearnTable learnTable = new LearnTable(mActivity);
		DBManager.getInstance();
	    Cursor cursor = learnTable.select(categoty,id);
	    
	    try {
	    	while (cursor.moveToNext()) {
	    		// Column to key mapping: _id to pid as an Integer, title to name and totaltime to
	    		// totle_time; image and sound keep their names.
	    		int pid= cursor.getInt(cursor
	    				.getColumnIndex("_id"));
	    		String image = cursor.getString(cursor
	    				.getColumnIndex("image"));
	    		String sound = cursor.getString(cursor
	    				.getColumnIndex("sound"));
	    		String totletime = cursor.getString(cursor
						.getColumnIndex("totaltime"));
	    		String title = cursor.getString(cursor
	    				.getColumnIndex("title"));

	    		Map<String, Object> map = new HashMap<String, Object>();
				map.put("pid", pid);
				map.put("name", title);
				map.put("image",image);
				map.put("sound", sound);
				map.put("totle_time", totletime);
				contentList.add(map);
	    	}
	    } finally {
	        if (cursor != null) cursor.close();
	        
	    }
	}
	public void playnetmusic(String url, final String model,final HappyStudyAdapter adapter,final String palymodle) {
		// Stops and releases the previous player first so only one plays; the new one is published
		// in ResourceDataUitl.mediaPlayer so the next stopPlayer finds it.
		stopPlayer();
		mMediaPlayer = new MediaPlayer();
		ResourceDataUitl.mediaPlayer = mMediaPlayer;
		try {
			mMediaPlayer.setDataSource(url);
			// prepare runs synchronously before start; an IOException from setDataSource or
			// prepare leaves the new player unstarted and without a completion listener.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					Log.e("播放完成", "播放完成");
					if (contentList != null) {
						String sound;
						// Mode "0" plays in order and stops after the last item. With 3 items,
						// finishing count 2 makes count 3, which equals the size, so count returns
						// to 0, the selection clears and the button shows play without starting
						// anything. Outside this callback, current() is the only caller and passes
						// "0".
						if (palymodle.equals("0")) {
							count++;
							if (count==contentList.size()) {
								 count=0;
								 adapter.setSelectedPos(-1);
								 index=0;
								 state=false;
								 pasue_img.setImageResource(R.drawable.bottom_play);
								return;
							}
						    Log.e("count", ""+count);
						    if (adapter!=null) {
						    	adapter.setSelectedPos(count);
							}
						   
						    sound = ""+contentList.get(count).get("sound");
						    int index = sound.lastIndexOf("/");
						    String soundname = sound.substring(index+1);
						    playnetmusic(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+soundname,model,adapter,palymodle);
						}else if(palymodle.equals("1")){
							count =  (int) (Math.random() * list.size());
							if(adapter!=null){
								adapter.setSelectedPos(count);
							}
							   
							sound = ""+contentList.get(count).get("sound");
							int index = sound.lastIndexOf("/");
							String soundname = sound.substring(index+1);
							playnetmusic(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+soundname,model,adapter,palymodle);
						}else{
							sound = ""+contentList.get(count).get("sound");
							int index = sound.lastIndexOf("/");
							String soundname = sound.substring(index+1);
							playnetmusic(MyApplication.FileurL+contentList.get(count).get("pid")+"/"+soundname,model,adapter,palymodle);
						}
						// After the next track starts, any peer is told to display and play it.
						// The cover image and play history are not updated here; only current()
						// does that. The end-of-list return above skips this.
						String oppuid = ResourceDataUitl.oppgotyeid;
						String  s= ""+contentList.get(count).get("pid");
						String  logo= ""+contentList.get(count).get("image");
						sound = ""+contentList.get(count).get("sound");
						if (oppuid!=null&&!oppuid.equals("")) {
							HuanxinUitls.getInstance().send("display", mActivity, 9, Integer.parseInt(""+contentList.get(count).get("pid")), logo, oppuid);
							HuanxinUitls.getInstance().send("play", mActivity, 9, Integer.parseInt(""+contentList.get(count).get("pid")), sound, oppuid);
						}
						
						
					}
				}
			});
		    } catch (IOException e) {
			
		    }
	}
	public void stopPlayer() {
		// Releases whichever player ResourceDataUitl.mediaPlayer holds, then drops this activity's
		// reference.
		MediaPlayerUtil.stopAndRelease(ResourceDataUitl.mediaPlayer);
		mMediaPlayer = null;
	}
	public void pause(boolean state){
		// Expects mMediaPlayer to exist, which holds once current() has started one; true pauses,
		// false resumes.
		if(state){
			mMediaPlayer.pause();
		}else{
			mMediaPlayer.start();
		}
	}
}
