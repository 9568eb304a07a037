/*
 * Shows downloaded stories on two swipeable pages: page 0 lists recorded stories kept in
 * RecordTable, page 1 lists stories from OldStoryTable, and tapping a row opens
 * OfflineplayActivity with that row's fields. When the device is online, initData first posts a
 * signed request through getrecoding. New entries from the answer go into RecordTable with their
 * image and sound queued for download, listed deletions are removed, and only then does
 * selectrecord fill page 0 from the table. Offline, or when the request fails, page 0 comes
 * straight from the table. Header taps and page swipes share the same steps: swap the highlight
 * images, stop both adapters' playback and refresh the empty-list placeholders through showmonkey.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.adapter.OfflineAdapter;
import com.norsalio.db.OldStoryTable;
import com.norsalio.db.RecordTable;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.DownloadManager;
import com.norsalio.util.DownloadService;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.MediaPlayerUtil;
import com.norsalio.util.NetUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OfflineActivity extends BaseActivity  implements ViewPager.OnPageChangeListener, View.OnClickListener{
	private ImageView announcer_story,back_img,parent_record_story;
	/**
	 * offlineAdapter drives page 0 and offlineadpater2 drives page 1; onPageSelected and onClick
	 * dereference both, so both must exist before the user can switch pages.
	 */
	private OfflineAdapter offlineAdapter,offlineadpater2;
	private GridView listview1,listview2;
	private ViewPager mviewpage;
	private MediaPlayer mediaPlayer;
	private List<View> list_view;
	private View offlineview1;
	private View offlineview2;
	private RecordTable recordTable;
    private DownloadManager downloadManager;
	private MyViewPagerAdapter myViewPagerAdapter;
    /**
     * data backs page 0 and data2 backs page 1; the click handlers read them by the clicked
     * position, so each list must be the one its grid's adapter was built on.
     */
    private List<Map<String,Object>> data,data2;
    /**
     * Placeholder layouts for an empty page, shown or hidden by showmonkey from the size of data
     * and data2.
     */
    private LinearLayout no_content1,no_content2;
	
	@Override
	protected void initListener() {
		mviewpage.setOnPageChangeListener(this);
		// Page 0 rows open the player with type "0" and the position as a string; each value is
		// concatenated with "", so a missing key arrives as the text "null".
		listview1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long arg3) {
				Intent intent = new Intent(mActivity,OfflineplayActivity.class);
				intent.putExtra("name", ""+data.get(postion).get("name"));
				intent.putExtra("pid", ""+data.get(postion).get("pid"));
				intent.putExtra("image",""+data.get(postion).get("image"));
				intent.putExtra("sound", ""+data.get(postion).get("sound"));
				intent.putExtra("index", ""+postion );
				intent.putExtra("type", "0");
				startActivity(intent);
				
			}
		});
		listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int postion,
					long arg3) {
				// Page 1 rows also stop the intro sound before leaving; the page 0 handler does
				// not.
				stopPlayer();
				Intent intent = new Intent(mActivity,OfflineplayActivity.class);
				intent.putExtra("name", ""+data2.get(postion).get("name"));
				intent.putExtra("pid", ""+data2.get(postion).get("pid"));
				intent.putExtra("image", ""+data2.get(postion).get("image"));
				intent.putExtra("sound", ""+data2.get(postion).get("sound"));
				intent.putExtra("type", "1");
				intent.putExtra("index", ""+postion );
				startActivity(intent);
				
			}
		});
		back_img.setOnClickListener(this);
		announcer_story.setOnClickListener(this);
		parent_record_story.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		 // Plays the intro sound once through the shared mediaPlayer as the screen's data is
		 // loaded.
		 soundpool(R.raw.offline_progmat);
		 data = new ArrayList<Map<String, Object>>();
		 data2 = new ArrayList<Map<String, Object>>();
		 // Page 0's empty adapter until selectrecord replaces it, so the page buttons work before
		 // (or without) the list request's answer.
		 offlineAdapter = new OfflineAdapter(mActivity, data);
		 recordTable = new RecordTable(mActivity);
		 downloadManager = DownloadService.getDownloadManager(mActivity);
		 String uid = PreferencesUtils.getString(mActivity, "uid");
		 // Online, page 0 waits for the server answer, which ends in selectrecord("0"); offline,
		 // it is read from the table at once.
		 if(NetUtils.isConnected(mActivity)){
				getrecoding(Constants.GETRECOMMDING, uid);
			}else{
				selectrecord("0");
			}
		 // Page 1 is filled synchronously from the local table whatever the network state, which
		 // also creates offlineadpater2.
		 selectsing();
	}

	@Override
	protected int getContentView() {
		return R.layout.offline;
	}
	@Override
	protected void initActionBar() {
		
	}

	@Override
	protected void initView() {
		mActivity = this;
		 announcer_story=(ImageView) getView(R.id.announcer_story_img);
		 parent_record_story=(ImageView) getView(R.id.parent_record_story_img);
		 back_img = (ImageView) getView(R.id.back_img);
		 back_img.setVisibility(View.VISIBLE);
		 mviewpage = (ViewPager) getView(R.id.view_pager);
		 offlineview1 = LayoutInflater.from(mActivity).inflate(R.layout.offlineviewpage1, null);
		 offlineview2 = LayoutInflater.from(mActivity).inflate(R.layout.offlineviewpage2, null);
		 no_content1 = (LinearLayout) offlineview1.findViewById(R.id.no_content);
		 no_content2 = (LinearLayout) offlineview2.findViewById(R.id.no_content);
		 listview1 =  (GridView) offlineview1.findViewById(R.id.offline_listview);
		 listview2 =  (GridView) offlineview2.findViewById(R.id.offline_listview2);
		 // The order of this list fixes the page indices: offlineview1 is page 0 and offlineview2
		 // is page 1, as onPageSelected and onClick assume.
		 list_view = new ArrayList<View>();
		 list_view.add(offlineview1);
	     list_view.add(offlineview2);
	     myViewPagerAdapter = new MyViewPagerAdapter(list_view);
		 mviewpage.setAdapter(myViewPagerAdapter);
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int index) {
        // Page 0 highlights the record-story header and resets page 0's adapter; any other index
        // highlights the announcer header.
        if(index == 0){
        	parent_record_story.setImageResource(R.drawable.parent_record_storya);
        	announcer_story.setImageResource(R.drawable.announcer_story);
        	offlineAdapter.stop();
        	offlineadpater2.stop();
        	offlineAdapter.mpostion=-1;
        	offlineAdapter.notifyDataSetChanged();
        }else{
        	parent_record_story.setImageResource(R.drawable.parent_record_story);
        	announcer_story.setImageBitmap(BitmapCache.readBitMap(mActivity, R.drawable.announcer_storya));
        }
        // In both cases both adapters stop, page 1's mpostion is cleared to -1, and the
        // placeholders are refreshed.
        showmonkey();
    	offlineAdapter.stop();
    	offlineadpater2.stop();
    	offlineadpater2.mpostion=-1;
    	offlineadpater2.notifyDataSetChanged();
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		// Moves to page 0; when the page actually changes, setCurrentItem also fires
		// onPageSelected, so these resets may run twice.
		case R.id.parent_record_story_img:
			parent_record_story.setImageBitmap(BitmapCache.readBitMap(mActivity, R.drawable.parent_record_storya));
        	announcer_story.setImageBitmap(BitmapCache.readBitMap(mActivity, R.drawable.announcer_story));
        	mviewpage.setCurrentItem(0);
        	showmonkey();
        	offlineAdapter.stop();
        	offlineadpater2.stop();
        	offlineAdapter.mpostion=-1;
        	offlineAdapter.notifyDataSetChanged();
			break;
		// Moves to page 1 with the same resets that onPageSelected does for that page.
		case R.id.announcer_story_img:
			parent_record_story.setImageResource(R.drawable.parent_record_story);
			announcer_story.setImageResource(R.drawable.announcer_storya);
			mviewpage.setCurrentItem(1);
			showmonkey();
			offlineAdapter.stop();
        	offlineadpater2.stop();
        	offlineadpater2.mpostion=-1;
        	offlineadpater2.notifyDataSetChanged();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Loads page 1 from OldStoryTable's select(0) and then installs a new adapter on data2.
	 */
	public void selectsing(){
		Cursor cursor;
		OldStoryTable table = new OldStoryTable(mActivity);
		DBManager.getInstance();
		cursor = table.select(0);
		try {
			while (cursor.moveToNext()) {
				 int pid = cursor.getInt(cursor.getColumnIndex("_id"));
				 String name = cursor.getString(cursor.getColumnIndex("title"));
	             String logo = cursor.getString(cursor.getColumnIndex("image"));
	             // Keeps only the text after the last "/", so "a/b/c.png" becomes "c.png"; with no
	             // "/" lastIndexOf gives -1 and the whole string is kept.
	             int index=logo.lastIndexOf("/");
			     String image=logo.substring(index+1);
	             String sound=cursor.getString(cursor.getColumnIndex("sound"));
	             int index2=sound.lastIndexOf("/");
			     String soundname=sound.substring(index2+1);
	             int totletime = cursor.getInt(cursor.getColumnIndex("totaltime"));
                Map<String,Object> map = new HashMap<String, Object>();
                map.put("name", name);
                map.put("image", image);
                map.put("sound", soundname);
                 map.put("pid", pid);
                 map.put("totle_time", totletime);
				data2.add(map);
			}
		} finally {
			if (cursor != null)
				cursor.close();
		}
		offlineadpater2 = new OfflineAdapter(mActivity,data2);
		listview2.setAdapter(offlineadpater2);
	}
 
    /**
     * Releases the intro player and stops playback in page 0's adapter only; offlineAdapter is
     * null-checked.
     */
    @Override
      protected void onDestroy() {
    	super.onDestroy();
    	stopPlayer();
    	 if(offlineAdapter!=null){
    		 offlineAdapter.stop();
    	 }
    }
    /**
     * Posts the record-list request for uid, page 1, and on a valid answer brings RecordTable up
     * to date before page 0 is shown.
     */
    public void getrecoding(String Url,final String uid){
    	RequestParams params = new RequestParams();
		final String timestamep = System.currentTimeMillis() + "";
		// Each sign entry joins a parameter name and value with no separator, e.g. uid "42" gives
		// "uid42", in the same order as the body parameters; SendNetUitl.fun's result is sent as
		// sign.
		String sign[] = { "timestamp" + timestamep, "formatjson","v1.0","uid"+uid,"page1" };
		params.addBodyParameter("timestamp", timestamep);
		params.addBodyParameter("format", "json");
		params.addBodyParameter("v", "1.0");
		params.addBodyParameter("sign", SendNetUitl.fun(sign));
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("page", "1");
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, Url, params, new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> stringResponseInfo) {
						Log.e("result","" +stringResponseInfo.result);
						 // Only status 200, valid JSON and a ret whose string form is "1.0" change
						 // the table; otherwise page 0 keeps the empty adapter from initData.
						 if(stringResponseInfo.statusCode==200){
							 if(new JsonValidator().validate(stringResponseInfo.result)){
								Map<String, Object> dataMap = JsonUtils
										.parseData(stringResponseInfo.result);
								String state = String.valueOf(dataMap.get("ret"));
								if (state!=null && state.equals("1.0")){
									Map<String, Object> resultmap =  (Map<String, Object>) dataMap.get("result");
									List<Map<String, Object>> contentmap=(List<Map<String, Object>>) resultmap.get("content");
									for (int i = 0; i < contentmap.size(); i++) {
										// The server's "pid" becomes the local rid, used for
										// duplicate checks and deletions, and the server's "sid"
										// becomes the local pid, used as the download folder. Each
										// value goes through text and Float, so "15.0" gives 15.0
										// and then the text "15". This uid is the record's own
										// field, not the request's.
										double rid = Float.valueOf(""+contentmap.get(i).get("pid"));
										double pid = Float.valueOf(""+contentmap.get(i).get("sid"));
										double uid = Float.valueOf(""+contentmap.get(i).get("uid"));
									    double classify = Float.valueOf(""+contentmap.get(i).get("classify"));
									    String soundurl = ""+contentmap.get(i).get("sound");
									    int index2=soundurl.lastIndexOf("/");
									    String sound=soundurl.substring(index2+1);
									    double fileSize = Float.valueOf(""+contentmap.get(i).get("fileSize"));
									    double totaltime = Float.valueOf(""+contentmap.get(i).get("totalTime"));
									    String name =""+contentmap.get(i).get("title");
									    String logo =""+contentmap.get(i).get("image");
									    int index=logo.lastIndexOf("/");
									    String image=logo.substring(index+1);
									    Log.e("rid",""+rid+"--");
									    Cursor cursor = recordTable.selectrecord(""+(int)rid);
									    Log.e("cursor",""+cursor.getCount()+"--");
									    // Only an rid not yet in the table is inserted and
									    // downloaded, so repeating the request adds no duplicate
									    // rows or downloads.
									    if(cursor.getCount()==0){
									    	  recordTable.insert(""+(int)pid, name, sound, ""+(int)totaltime, "0",soundurl,""+(int)classify, (int)fileSize, (int)uid, logo,""+(int)rid);
									    	  download(logo,(int)pid);
									    	  download(soundurl, (int)pid);
									    }
									    cursor.close();
									}
									 // Deleted ids arrive as numbers read as Doubles, e.g. 15.0
									 // becomes rid "15".
									 List<Double> list = (List<Double>) resultmap.get("delete");
									 for (int i = 0; i < list.size(); i++) {
										 double rid =list.get(i);
									     recordTable.deleterid(""+(int)rid);
									 }
									// Runs after inserts and deletions so page 0 shows the updated
									// table.
									selectrecord("0");
								 }
						 	}
						 }else{
					          // Any status other than 200 only shows a server-error toast; page 0
					          // is then not filled.
					          ToastUtil.show(mActivity, "服务器请求有误");
						 }
					 }
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						// Without the answer, page 0 is filled from the table as when offline.
						selectrecord("0");
					}
		});
    }
    
   /**
    * An empty list shows its page's no-content layout; a non-empty one hides it.
    */
   public void showmonkey(){
	   if(data.size()>0){
		   no_content1.setVisibility(View.GONE);
	   }else{
		   no_content1.setVisibility(View.VISIBLE);
	   }
	   if(data2.size()>0){
		  no_content2.setVisibility(View.GONE);
	   }else{
		  no_content2.setVisibility(View.VISIBLE);
	   }
   }
    /**
     * Any previous player is released first, and any exception, such as create returning null, is
     * swallowed so the screen opens silently.
     */
    public void soundpool(int soundres) {
		// 创建MediaPlayer对象生成一个初试状态的MediaPlayer
		try {
			stopPlayer();
			mediaPlayer = MediaPlayer.create(mActivity,soundres);
			mediaPlayer.start();
		} catch (Exception e) {
			return;
		}
	}
 
	/**
	 * Clearing the field means the next call passes null instead of an already released player.
	 */
	public void stopPlayer() {
		MediaPlayerUtil.stopAndRelease(mediaPlayer);
		mediaPlayer = null;
	}
	public void download(String url,int pid){
		 // A null or empty URL downloads nothing.
		 if(null!=url && !url.equals("")){
			   int index = url.lastIndexOf("/");
			   // The target is FileurL plus pid plus the file name, e.g. pid 7 and ".../s/abc.mp3"
			   // give FileurL + "7/abc.mp3"; the same string is passed for both path arguments.
			   String tager = MyApplication.FileurL+pid+"/"+url.substring(index + 1);
		       try {
				downloadManager.addNewDownload(url, tager,tager, true, false, new RequestCallBack<File>() {

					    @Override
					    public void onLoading(long total, long current, boolean isUploading) {
					}
						@Override
						public void onFailure(HttpException arg0, String arg1) {
							
						}
						@Override
						public void onSuccess(ResponseInfo<File> arg0) {
						}
				});
			} catch (DbException e) {
				LogUtils.e(e.getMessage(), e);
			}
		  }
	  }
   /**
    * Appends every row of recordTable.selectrecord(sid) to data, then replaces page 0's adapter
    * and refreshes the placeholders.
    */
   public void selectrecord(String sid){
	   Cursor cursor = recordTable.selectrecord(sid);
		while (cursor.moveToNext()) {
			 int pid = cursor.getInt(cursor.getColumnIndex("pid"));
			 int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			 String rid = cursor.getString(cursor.getColumnIndex("rid"));
			 String name = cursor.getString(cursor.getColumnIndex("name"));
			 String image = cursor.getString(cursor.getColumnIndex("image"));
			 String  sound = cursor.getString(cursor.getColumnIndex("url"));
			 String   time = cursor.getString(cursor.getColumnIndex("time"));
			// Rows whose rid is "0" are left out of page 0.
			if(!rid.equals("0")){
				Log.e("image", image);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pid", pid);
				map.put("image", image);
				map.put("sound", sound);
				map.put("totle_time", time);
				map.put("name", name);
				data.add(map);
			}
		}
	    // The new adapter replaces the empty one from initData, so later page switches stop and
	    // reset this one.
	    offlineAdapter = new OfflineAdapter(mActivity, data);
		listview1.setAdapter(offlineAdapter);
		showmonkey();
		cursor.close();
  }
}
