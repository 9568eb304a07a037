/*
 * Shows story rows, each with a title, a duration, an image loaded under MyApplication.FileurL, a
 * play/pause button and a collect button, and drives one MediaPlayer for playback. count holds the
 * playing row index and state whether it plays; setSelectedPos updates count and rebinds, so only
 * that row shows the pause icon. Playing a row sends "display" and "play" messages through
 * HuanxinUitls when ResourceDataUitl.oppgotyeid is set, records the story in PlayTable, and
 * streams the sound. On completion it moves on to the next row in list. Collecting writes to
 * CollectTable and posts the change with show.
 */
package com.norsalio.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.db.CollectTable;
import com.norsalio.db.PlayTable;
import com.norsalio.util.Constants;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtils;
import com.norsalio.view.FooterView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class StoryAdapter extends SimpleBaseAdapte<Map<String,Object>>{
	/**
	 * The constructor's list as passed in; completion advances through it, while binding reads
	 * mItems.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private FooterView footerView;
	private boolean footerViewEnable = false;
	private ImageView old_story_Image_View;
	/**
	 * These view fields are overwritten on each getItemView call, so they refer only to the last
	 * bound row; the click handlers act on their own arg0 view.
	 */
	public Button paly_button,itme_image_button;
	private TextView title,time;
	private Map<String,Object> dataMap;
	public boolean state = true;
	private List<Map<String,Object>> selectItems;
	/**
	 * Index of the row whose sound is selected for playback; -1 means none.
	 */
	private int count = -1;
	private CollectTable tab;
	/**
	 * Positions in mItems whose pid has a row in CollectTable, rebuilt by selectlist.
	 */
	private List<Integer> collentlist = new ArrayList<Integer>();
	/**
	 * Collected state of the row in showpostion as toggled by the collect button; showpostion -1
	 * means no row has been clicked yet.
	 */
	public boolean  flags = true;
	private int showpostion=-1;
    private BitmapUtils bitmapUtils;
    /**
     * Only one player is held at a time; playoldstory stops the previous one before creating a new
     * one.
     */
    private MediaPlayer mMediaPlayer;
	public StoryAdapter(Context context, List<Map<String, Object>> selectItems) {
		super(context,selectItems);
		this.context = context;
		list = selectItems;
        bitmapUtils = new BitmapUtils(mContext);
        tab = new CollectTable(context);
 	}
	@Override                                                                                                                                                                                         
	public int getItemResouce() {
		return R.layout.old_story_list_item;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getItemView(final int position, View convertView) {
     final Map<String,Object> map = mItems.get(position);
        old_story_Image_View = (ImageView) convertView.findViewById(R.id.old_story_Image_View);
		paly_button = (Button) convertView.findViewById(R.id.play_button);
		itme_image_button = (Button) convertView.findViewById(R.id.item_image_button);
		title = (TextView) convertView.findViewById(R.id.old_title);
		time = (TextView) convertView.findViewById(R.id.old_time);
		title.setText(""+map.get("name"));
		// totle_time is in seconds. With "mm:ss", anything from an hour up wraps, e.g. 3725 s
		// shows "02:05". A non-numeric value throws. UTC keeps a zone's offset out of it.
		SimpleDateFormat format = new SimpleDateFormat("mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		time.setText(format.format(Integer.parseInt(""+map.get("totle_time"))*1000));
		String logo = ""+map.get("image");
		// Only the file name after the last slash is kept and placed under FileurL + pid + "/".
		// Without a slash, lastIndexOf gives -1 and the whole string is kept.
		int index = logo.lastIndexOf("/");
		String image=logo.substring(index+1);
		// selectlist runs one CollectTable query per item, and it runs on every row bind.
		selectlist();
		itme_image_button.setBackgroundResource(R.drawable.story_collect_normal);
		for(int i=0;i<collentlist.size();i++){
			if( collentlist.get(i)== position){
				itme_image_button.setBackgroundResource(R.drawable.story_collect_pressed);
			}
		}
        bitmapUtils.display(old_story_Image_View, MyApplication.FileurL+map.get("pid")+"/"+image);
		if(count ==position){
			paly_button.setBackgroundResource(R.drawable.bottom_pause);
		}else{
			paly_button.setBackgroundResource(R.drawable.bottom_play);
		}
		paly_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String oppuid = ResourceDataUitl.oppgotyeid;
				// A different row starts playing. The same row while state is false plays again.
				// The same row while playing stops the player, clears the selection, and sends
				// "stopPlay" when oppuid is set.
				if(position != count){
					count = position;
					setSelectedPos(position);
					sendmessage(map);
					insertplay(""+map.get("pid"), "5", ""+map.get("name"), ""+map.get("image"));
					state = true;
				}else if(state == false){
					setSelectedPos(position);
					sendmessage(map);
					insertplay(""+map.get("pid"), "5", ""+map.get("name"), ""+map.get("image"));
					state = true;

				}else {
					setSelectedPos(-1);
					state = false;
					if(oppuid != null && !oppuid.equals("")){
						HuanxinUitls.getInstance().sendanimer("stopPlay", oppuid);
					}
					stopPlayer();
				 }
			  }
		});
	     itme_image_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String uid = PreferencesUtils.getString(mContext, "uid");
				// The first click on a row reads whether it is collected. Clicks toggle using
				// flags.
				if(position != showpostion){  //第一次点击
					selectlist();
					flags = collentlist.contains(position);
				}
					// Not collected: shows the pressed icon, posts "add" and inserts into
					// CollectTable. Collected: removes the entry and posts "del". Later clicks on
					// the same row toggle flags without querying again.
					if(flags ==false){
						arg0.setBackgroundResource(R.drawable.story_collect_pressed);
						show(Constants.SHOW, "add", ""+map.get("pid"),uid );
						ToastUtils.show(mContext, "已收藏");
						addcollect(""+map.get("image"), ""+map.get("name"),""+map.get("pid"));
						flags = true;
					}else{
						arg0.setBackgroundResource(R.drawable.story_collect_normal);
						deletname(""+map.get("name"));
						ToastUtils.show(mContext, "取消收藏");
						show(Constants.SHOW, "del", ""+map.get("pid"), uid);
						flags = false;
					}
				showpostion =position;
			  }
			});
		return convertView;
	}

	  /**
	   * Rebinding every row is what moves the pause icon to the new row.
	   */
	  public void setSelectedPos(int postion){
          count =postion;
          notifyDataSetChanged();
	   }
       //向服务器提交收藏或取消收藏
	public  void show(String requestUrl,final String act,String pid,String uid){
		RequestParams params = new RequestParams();
		String time = System.currentTimeMillis()+"";
		String classify="5";
		// ss holds each body key joined to its value, for example "uid"+uid, and is passed to
		// SendNetUitl.fun to produce the sign parameter.
		String[] ss = {"timestamp"+time,"formatjson","v1.0","uid"+uid,"favorites"+act,"pid"+pid,"classify"+classify};
		params.addBodyParameter("timestamp",time);
		params.addBodyParameter("format","json");
		params.addBodyParameter("v","1.0");
		params.addBodyParameter("sign",SendNetUitl.fun(ss));
		params.addBodyParameter("uid",uid);
		params.addBodyParameter("favorites",act);
		params.addBodyParameter("pid",pid);
		params.addBodyParameter("classify","5");
		// Sent asynchronously. The icon and the local table have already changed before a reply
		// arrives, and the reply is only logged.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, params, new RequestCallBack<String>() {


			//请求成功
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.e("result",""+stringResponseInfo.result);
				if(stringResponseInfo.statusCode !=200){

				}
			}
			@Override
			public void onFailure(HttpException e, String s) {
			}
		});
	}

	public void sendmessage(Map<String,Object> map ){
		String oppuid = ResourceDataUitl.oppgotyeid; 
		if(oppuid !=null && !oppuid.equals("")){
			// Both remote sends sit in one try, so a non-numeric pid throws there and is
			// swallowed, and local playback below still runs.
			try {
				String image = ""+map.get("image");
				HuanxinUitls.getInstance().send("display", context, 5,Integer.parseInt(""+map.get("pid")), image, oppuid);
				String sound = ""+map.get("sound");
				HuanxinUitls.getInstance().send("play", context, 5,Integer.parseInt(""+map.get("pid")), sound, oppuid);
			} catch (Exception e) {
			}
		}
		// The local URL is built like the image path: FileurL + pid + "/" + file name.
		String sound = ""+map.get("sound");
		int index = sound.lastIndexOf("/");
		String soundname=sound.substring(index+1);
		playoldstory(MyApplication.FileurL+map.get("pid")+"/"+soundname);
	}
	
	 public void addcollect(String avatar,String name ,String pid){
		// Stored with type "5", the same value show sends as classify.
		tab.insert("5","听听老故事","", name,avatar,pid);
	  }
	//取消收藏
	public void deletname(String name){
		// Removal is keyed by name, while selectlist checks collection by pid.
		tab.delete(name);
	}
	public void insertplay( String pid,String type,String name,String logo){
		PlayTable playTable = new PlayTable(context);
		// Inserts into PlayTable only when select(pid) finds no row, so replaying adds no
		// duplicate; the cursor is closed either way.
		Cursor cursor = playTable.select(pid);
		if(cursor.getCount()==0){
		playTable.insert(pid,type, name,logo);
		}
		cursor.close();
		}
  public void playoldstory(String url){
	  stopPlayer();
	   mMediaPlayer = new MediaPlayer();
       // The new player is also stored in ResourceDataUitl.mediaPlayer.
       ResourceDataUitl.mediaPlayer= mMediaPlayer;
		try {
			mMediaPlayer.setDataSource(url);
			// prepare blocks the calling thread, here a click or completion callback, until the
			// stream is ready. An IOException leaves the player unstarted but still referenced.
			mMediaPlayer.prepare();
			mMediaPlayer.start();
	           mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					if(list!=null){
						// Advances to the next row. For example, with 3 items, finishing index 2
						// makes count 3, which clears the selection (count -1).
						count = count+1;
						if(count ==list.size()){
							setSelectedPos(-1);
						}else{
							setSelectedPos(count);
							// sendmessage plays the next row through playoldstory, which sets this
							// listener again, so playback chains through the list until the end.
							Map<String, Object> map = list.get(count);
							sendmessage(map);
						}
					}
				}
			});
		} catch (IOException e) {
		}
	}
    public void stopPlayer() {
		// Called before each new player is created and when a playing row is stopped.
		MediaPlayerUtil.stopAndRelease(mMediaPlayer);
		mMediaPlayer = null;
	}
	public void pause(boolean stop){
		// Before playoldstory() and after stopPlayer() there is no player to pause or resume.
		if(mMediaPlayer == null){
			return;
		}
		// true pauses; false resumes the same player from where it paused.
		if(stop){
			mMediaPlayer.pause();
		}else{
			mMediaPlayer.start();
		}

	}

	//查看收藏列表是否有
  public void  selectlist(){
	 collentlist.clear();
	 // Records the index of each item whose pid has a CollectTable row. Example: pids A, B and C
	 // where only C is collected gives [2].
	 for(int i=0;i<mItems.size();i++){
		 Cursor cursor = tab.select(""+mItems.get(i).get("pid"));
		  if(cursor.getCount()>0){
			  collentlist.add(i);
		 }
		  cursor.close();
	 }
  }

}
