/*
 * Shows a four-page banner that rotates every three seconds, with dot indicators, above rows of
 * tiles for two role items, three reading items and three picture items. The tiles are filled from
 * the bundled asset experience.json. initView inflates the banner pages, sizes the rows from a
 * stored screen height, wires the pager, starts the rotation and starts FloatWindowService.
 * initData then loads the asset, fills each tile's image and title, and keeps each group's entries
 * so onClick can pass their pid and name to the activity it opens. The page listener and the
 * rotation runnable share oldPosition, so the dot that was highlighted before is reset when
 * another one is lit.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.MyViewPagerAdapter;
import com.norsalio.service.FloatWindowService;
import com.norsalio.util.BitmapCache;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.StreamTool;
import com.norsalio.view.HintDialog;
import com.lidroid.xutils.BitmapUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExperienceContentActivity extends BaseActivity implements OnClickListener{

	/**
	 * Banner pages view1 to view4 in pager order. Index i here matches index i in dots.
	 */
	private List<View>list;
	/**
	 * Indicator dots, added in the same order as the four banner pages, so one index addresses
	 * both the page and its dot.
	 */
	private List<View>dots;
	/**
	 * Index of the currently highlighted dot. Both onPageSelected and mythread read it to
	 * un-highlight that dot, then set it to the new page.
	 */
	private int oldPosition=0;
	/**
	 * Page index used only by the auto-rotation. A manual swipe changes oldPosition but not count,
	 * so the next tick goes to count+1 whatever page is showing.
	 */
	public int count=0;
	private BitmapUtils	bitmapUtils;	
	/**
	 * Entries of group "1" (role tiles), copied in by inithttp. onClick reads pid and name from
	 * index 0 and 1.
	 */
	private	List<Map<String,String>>list1=new ArrayList<Map<String,String>>();
	/**
	 * Entries of group "2" (reading tiles), used by onClick at indexes 0 to 2.
	 */
	private	List<Map<String,String>>list2=new ArrayList<Map<String,String>>();
	/**
	 * Entries of group "3" (picture tiles), used by onClick at indexes 0 to 2.
	 */
	private	List<Map<String,String>>list3=new ArrayList<Map<String,String>>();
	
	private ViewPager  viewpager;	
	private ImageButton back_img;
	private MyViewPagerAdapter myViewPagerAdapter;
	private ImageView imageview1,imageview2,imageview3,imageview4;
	
	private ImageView role_image1,role_image2;
	public  TextView  role_title1,role_title2;
	
	private ImageView reading_image1,reading_image2,reading_image3;
	public TextView  reading_title1,reading_title2,reading_title3;
	
	private ImageView picter_image1,picter_image2,picter_image3;
	public  TextView  picter_title1,picter_title2,picter_title3;
	
	private ImageView experence_banner_img1;
	private ImageView experence_banner_img2;
	private ImageView experence_banner_img3;
	private ImageView experence_banner_img4;
	
	private RelativeLayout view_relat;
	private	View view1,view2,view3,view4;
	
	private   LinearLayout  role_line,reading_line,picter_line;
	/**
	 * Created while the activity is constructed, so it posts to that thread's looper. It schedules
	 * mythread.
	 */
	public final  Handler handler=new Handler(){
		public void handleMessage(Message msg) 
		{
			switch (msg.what) {
			case 0:
				

				break;
  
			}
		};
	};
	@Override
	protected void initListener() 
	{	
		back_img.setOnClickListener(this);
		role_image1.setOnClickListener(this);
		role_image2.setOnClickListener(this);
		reading_image1.setOnClickListener(this);
		reading_image2.setOnClickListener(this);
		reading_image3.setOnClickListener(this);
		picter_image1.setOnClickListener(this);
		picter_image2.setOnClickListener(this);
		picter_image3.setOnClickListener(this);
		experence_banner_img1.setOnClickListener(this);
		experence_banner_img2.setOnClickListener(this);
		experence_banner_img3.setOnClickListener(this);
		experence_banner_img4.setOnClickListener(this);
	}

	/**
	 * Reads the asset and fills the tiles through inithttp, which uses bitmapUtils and the views
	 * found in initView, so initView must already have run. If the asset cannot be read, the stack
	 * trace is printed and the tiles and lists stay empty.
	 */
	@Override
	protected void initData() 
	{
		
		try {
			String json=StreamTool.readText(getResources().getAssets().open("experience.json"));
			inithttp(json);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		// Static flag shared across the app. While it is true, each run of initData shows the
		// exit-login dialog.
		if(ResourceDataUitl.baby_eixt_login){
		eixt_login();	
		}
		 // Shown only on one device brand, and on every run of initData while the Floatwindow
		 // preference is false.
		 if (Build.BRAND.contains("Xiaomi")) {
		      if(!  PreferencesUtils.getBoolean(mActivity, GlobalConfig.Floatwindow)){
		    	  openwiret("悬浮窗设置", "使用亲陪请开启悬浮窗，5秒4步；1. 进入应用管理 2 点击亲陪 3 点击权限管理 4 开启悬浮窗");
		      } 
		 }
	    
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() 
	{
		 mActivity=this;
		 back_img=(ImageButton)getView(R.id.back_img);
		 viewpager=(ViewPager)getView(R.id.view_pager);
		 role_line=(LinearLayout)getView(R.id.role_line);
		 reading_line=(LinearLayout)getView(R.id.reading_line);
		 picter_line=(LinearLayout)getView(R.id.picter_line);
		 
		 //读取初始化布局
		 view1=LayoutInflater.from(mActivity).inflate(R.layout.experience_banner1, null);
		 // Each banner image is found inside its own inflated page, not in the activity layout,
		 // because the pages are not attached until the pager adds them.
		 experence_banner_img1=(ImageView)view1.findViewById(R.id.experence_banner_img1);
		
		 view2=LayoutInflater.from(mActivity).inflate(R.layout.experience_banner2, null);
		 experence_banner_img2=(ImageView)view2.findViewById(R.id.experence_banner_img2);

		 
		 view3=LayoutInflater.from(mActivity).inflate(R.layout.experience_banner3, null);
		 experence_banner_img3=(ImageView)view3.findViewById(R.id.experence_banner_img3);
		 
		 view4=LayoutInflater.from(mActivity).inflate(R.layout.experience_banner4, null);
		 experence_banner_img4=(ImageView)view4.findViewById(R.id.experence_banner_img4);
		 view_relat=(RelativeLayout)getView(R.id.view_relat);
		 
		 
		 // Row heights are fractions of the stored screen height, truncated to int. For 1920 the
		 // banner gets 640, the role row 384, the reading row 400 and the picture row 426
		 // (1920/4.5 = 426.67).
		 int height=PreferencesUtils.getInt(mActivity, GlobalConfig.Height);
		 LinearLayout.LayoutParams linear=(LinearLayout.LayoutParams) view_relat.getLayoutParams();
		 linear.height=height/3;
		 view_relat.setLayoutParams(linear);
		 
		 LinearLayout.LayoutParams role=(LinearLayout.LayoutParams) role_line.getLayoutParams();
		 role.height=height/5;
		 role_line.setLayoutParams(role);
		 
		 
		 LinearLayout.LayoutParams reading_param=(LinearLayout.LayoutParams) reading_line.getLayoutParams();
		 reading_param.height=(int) (height/4.8);
		 reading_line.setLayoutParams(reading_param);
		 
		 LinearLayout.LayoutParams picter_param=(LinearLayout.LayoutParams) picter_line.getLayoutParams();
		 picter_param.height=(int)(height/4.5);
		 picter_line.setLayoutParams(picter_param);
		 
		 
		 dots=new ArrayList<View>();
		 imageview1=(ImageView)getView(R.id.postioncirclea);
		 imageview2=(ImageView)getView(R.id.postionclirle1);
		 imageview3=(ImageView)getView(R.id.postionclirle2);
		 imageview4=(ImageView)getView(R.id.postionclirle3);
		 
		 role_image1=(ImageView)getView(R.id.role_image);
		 role_image2=(ImageView)getView(R.id.role_image2);
		 role_title1=(TextView)getView(R.id.role_title);
		 role_title2=(TextView)getView(R.id.role_title2);
		 
		 reading_image1=(ImageView)getView(R.id.reading_image);
		 reading_image2=(ImageView)getView(R.id.reading_image2);
		 reading_image3=(ImageView)getView(R.id.reading_image3);
		 reading_title1=(TextView)getView(R.id.reading_title);
		 reading_title2=(TextView)getView(R.id.reading_title2);
		 reading_title3=(TextView)getView(R.id.reading_title3);
		 
		 picter_image1=(ImageView)getView(R.id.picter_image1);
		 picter_image2=(ImageView)getView(R.id.picter_image2);
		 picter_image3=(ImageView)getView(R.id.picter_image3);
		 picter_title1=(TextView)getView(R.id.picter_title1);
		 picter_title2=(TextView)getView(R.id.picter_title2);
		 picter_title3=(TextView)getView(R.id.picter_title3);
		 
		 
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); 
		 // Must exist before initData, because inithttp loads the role and reading images through
		 // it.
		 bitmapUtils=new BitmapUtils(mActivity);
		 dots.add(imageview1);
		 dots.add(imageview2);
		 dots.add(imageview3);
		 dots.add(imageview4);
		//初始化横幅页面
		list=new ArrayList<View>();
		list.add(view1);
		list.add(view2);
		list.add(view3);
		list.add(view4);
		// The adapter receives the same four views that the dots index, so pager positions 0 to 3
		// line up with dots 0 to 3.
		myViewPagerAdapter=new MyViewPagerAdapter(list);
		viewpager.setAdapter(myViewPagerAdapter);
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
		@Override
		public void onPageSelected(int postion){
				// Resets the previous dot, lights the selected one and records it. The runnable
				// then starts from this dot when it moves on.
				dots.get(oldPosition).setBackgroundResource(R.drawable.circle);
				dots.get(postion).setBackgroundResource(R.drawable.circlea);
				oldPosition=postion;
					
			}			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
	}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
		 }
      });
   // mythread is a field initializer, so it is already set when initView runs. The first rotation
   // fires 3000 ms after setup. The service started next is stopped only by the back button in
   // onClick.
   handler.postDelayed(mythread, 3000);
 
   //悬浮窗打开
        startService(new Intent(this, FloatWindowService.class));         
	}
	// 每3秒自动切换横幅并更新指示点
	private  Runnable mythread=new Runnable() {	
		@Override
		public void run() {
			// Wraps at the dot count. From page 3, count becomes 4, which is >= 4, so it resets to
			// 0 and the banner returns to the first page.
			count++;
			if(count>=dots.size()){
				count=0;
			 } 
			viewpager.setCurrentItem(count);
			// The same dot update as onPageSelected, so the indicator stays correct whichever path
			// changes the page.
			dots.get(oldPosition).setBackgroundResource(R.drawable.circle);
			dots.get(count).setBackgroundResource(R.drawable.circlea);
			oldPosition=count;
			// Each run schedules the next one 3000 ms later, so the banner keeps rotating until
			// onDestroy removes it.
			handler.postDelayed(mythread, 3000);					
		}
	};

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.experienceconnect_item;
	}

	@Override
	public void onClick(View v) 
	{
		
		// The banner cases open fixed activities with pid "0". The tile cases take pid and name
		// from the lists filled by inithttp, which must have succeeded or the get(index) calls
		// throw. Concatenating with "" turns a missing value into the text "null".
		switch (v.getId()) {
		case R.id.back_img:
			// Stops the floating-window service that initView started, before leaving.
			stopService(new Intent(mActivity, FloatWindowService.class));
			finish();
			break;
		case R.id.experence_banner_img1:
			Intent intent_experence=new Intent(mActivity,BabySolitaireActivity.class);
			intent_experence.putExtra("pid", "0");
			intent_experence.putExtra("environment", "0");
			startActivity(intent_experence);
			break;
		case R.id.experence_banner_img2:
			Intent intent_experence2=new Intent(mActivity,BabySpeakActivity.class);
			intent_experence2.putExtra("environment", "0");
			intent_experence2.putExtra("name", "宝贝自己说");
			intent_experence2.putExtra("pid", "0");
			startActivity(intent_experence2);
			break;
		
		case R.id.experence_banner_img3:
			Intent intent_experence3=new Intent(mActivity,AskActivity.class);
			intent_experence3.putExtra("environment", "0");
			intent_experence3.putExtra("pid", "0");
			startActivity(intent_experence3);
			break;
			
		case R.id.experence_banner_img4:
			Intent intent_experences4=new Intent(mActivity,SingAlongSongsActivity.class);
			intent_experences4.putExtra("environment", "0");
			startActivity(intent_experences4);
			break;	
		case R.id.role_image:
			Intent intent=new Intent(mActivity,RoledestityActivity.class);
			intent.putExtra("pid", list1.get(0).get("pid")+"");
			intent.putExtra("name", list1.get(0).get("name")+"");
			intent.putExtra("environment", "0");
			startActivity(intent);
			break;
		case R.id.role_image2:
			Intent intnet2=new Intent(mActivity,RoledestityActivity.class);
			intnet2.putExtra("pid", list1.get(1).get("pid")+"");
			intnet2.putExtra("name", list1.get(1).get("name")+"");
			startActivity(intnet2);
			break;
		case R.id.reading_image:
			Intent intent1=new Intent(mActivity,ReadingTimePlayActivity.class);
			intent1.putExtra("pid", list2.get(0).get("pid")+"");
			intent1.putExtra("name", list2.get(0).get("name")+"");
			startActivity(intent1);
			break;
		case R.id.reading_image2:
			Intent intent2=new Intent(mActivity,ReadingTimePlayActivity.class);
			intent2.putExtra("pid", list2.get(1).get("pid")+"");
			intent2.putExtra("name", list2.get(1).get("name")+"");
			startActivity(intent2);
			break;
		case R.id.reading_image3:
			Intent intent3=new Intent(mActivity,ReadingTimePlayActivity.class);
			intent3.putExtra("pid", list2.get(2).get("pid")+"");
			intent3.putExtra("name", list2.get(2).get("name")+"");
			startActivity(intent3);
			break;
		case R.id.picter_image1:
			Intent intent4=new Intent(mActivity,PicterActivity.class);
			intent4.putExtra("pid", list3.get(0).get("pid")+"");
			intent4.putExtra("name", list3.get(0).get("name")+"");
			intent4.putExtra("environment", "0");
			startActivity(intent4);
			break;
			
		case R.id.picter_image2:
			Intent intent5=new Intent(mActivity,PicterActivity.class);
			intent5.putExtra("pid", list3.get(1).get("pid")+"");
			intent5.putExtra("name", list3.get(1).get("name")+"");
			intent5.putExtra("environment", "0");
			startActivity(intent5);
			break;
			
		case R.id.picter_image3:
			Intent intent6=new Intent(mActivity,PicterActivity.class);
			intent6.putExtra("pid", list3.get(2).get("pid")+"");
			intent6.putExtra("name", list3.get(2).get("name")+"");
			intent6.putExtra("environment", "0");
			startActivity(intent6);
			break;
		}
	}
	
	/**
	 * The parsed object must contain a "content" list whose elements 0, 1 and 2 hold the lists
	 * under keys "1", "2" and "3". Group 1 needs at least two entries, and groups 2 and 3 need at
	 * least three.
	 */
	public  void inithttp(String json)
	{
		Map<String, Object> jiebaoPare=JsonUtils.parseData(json);
		List<Map<String, Object>>	content=(List<Map<String, Object>>)jiebaoPare.get("content");
		List<Map<String,Object>> contentlist1 =( List<Map<String,Object>> )content.get(0).get("1");
		List<Map<String,Object>> contentlist2 =( List<Map<String,Object>> )content.get(1).get("2");
		List<Map<String,Object>> contentlist3= ( List<Map<String,Object>> )content.get(2).get("3");
		// Image location is FileurL + pid + "/" + image. For example, pid "7" and image "a.png"
		// give FileurL + "7/a.png".
		bitmapUtils.display(role_image1, MyApplication.FileurL+contentlist1.get(0).get("pid")+"/"+contentlist1.get(0).get("image"));
		bitmapUtils.display(role_image2, MyApplication.FileurL+contentlist1.get(1).get("pid")+"/"+contentlist1.get(1).get("image"));
		role_title1.setText(""+contentlist1.get(0).get("name"));
		role_title2.setText(""+contentlist1.get(1).get("name")); 
		
		
		bitmapUtils.display(reading_image1, MyApplication.FileurL+contentlist2.get(0).get("pid")+"/"+contentlist2.get(0).get("image"));
		bitmapUtils.display(reading_image2, MyApplication.FileurL+contentlist2.get(1).get("pid")+"/"+contentlist2.get(1).get("image"));
		bitmapUtils.display(reading_image3, MyApplication.FileurL+contentlist2.get(2).get("pid")+"/"+contentlist2.get(2).get("image"));
		reading_title1.setText(""+contentlist2.get(0).get("name"));
		reading_title2.setText(""+contentlist2.get(1).get("name"));
		reading_title3.setText(""+contentlist2.get(2).get("name"));

		// These three images are read with BitmapFactory.decodeFile, so here the built string is
		// used as a file path. decodeFile returns null when it cannot decode the file.
		Bitmap bimp4=BitmapFactory.decodeFile(MyApplication.FileurL+contentlist3.get(0).get("pid")+"/"+contentlist3.get(0).get("image"));
		Bitmap bimp5=BitmapFactory.decodeFile(MyApplication.FileurL+contentlist3.get(1).get("pid")+"/"+contentlist3.get(1).get("image"));
		Bitmap bimp6=BitmapFactory.decodeFile(MyApplication.FileurL+contentlist3.get(2).get("pid")+"/"+contentlist3.get(2).get("image"));
	    		picter_image1.setImageBitmap(BitmapCache.small(bimp4, 0.5, 1f, 1f));
	    		picter_image2.setImageBitmap(BitmapCache.small(bimp5, 0.5, 1f, 1f));
	    		picter_image3.setImageBitmap(BitmapCache.small(bimp6, 0.5, 1f, 1f));
		picter_title1.setText(""+contentlist3.get(0).get("name"));
		picter_title2.setText(""+contentlist3.get(1).get("name"));
		picter_title3.setText(""+contentlist3.get(2).get("name"));
		
		
		// Raw casts let the parsed Map<String, Object> entries go into the String-typed lists.
		// onClick reads pid and name from them later.
		list1.addAll((List)contentlist1);
		list2.addAll((List)contentlist2);
		list3.addAll((List)contentlist3);

	}
	/**
	 * Dialog with a quit and a cancel button. Cancel only dismisses it.
	 */
	public void eixt_login(){
		final 	View eixt_loginview=LayoutInflater.from(mActivity).inflate(R.layout.baby_exist_login, null);	
		 final HintDialog hintDialog=new HintDialog(mActivity,eixt_loginview,R.style.dialog);
		 TextView eixt_login_but=(TextView)eixt_loginview.findViewById(R.id.quit_but);
		 TextView eixt_login_cancle=(TextView)eixt_loginview.findViewById(R.id.canle_but);
		 eixt_login_but.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					// Clears the static flag so the next initData does not show this dialog again,
					// then opens OnlineConnectActivity with code "0".
					ResourceDataUitl.baby_eixt_login=false;
				startActivity(	 new   Intent(mActivity,OnlineConnectActivity.class).putExtra("code", "0"));
				}
			});
		 
		eixt_login_cancle.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				hintDialog.dismiss();
			}
		});
      
		hintDialog.show();
		}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending rotation so mythread stops rescheduling itself after the activity is
		// gone.
		handler.removeCallbacks(mythread);
	}
	/**
	 * Shows a one-button hint dialog with the given title and content. The button dismisses it and
	 * opens this app's settings page, where its permissions are managed.
	 */
	public void  openwiret(String title,String content){
		final 	View eixt_loginview=LayoutInflater.from(mActivity).inflate(R.layout.place_login, null);	
		 final HintDialog hintDialog=new HintDialog(mActivity,eixt_loginview,R.style.dialog);
		 Button eixt_login_but=(Button)eixt_loginview.findViewById(R.id.eixt_login_but);
		 TextView title_tv=(TextView)eixt_loginview.findViewById(R.id.login_title);
		 TextView title_content=(TextView)eixt_loginview.findViewById(R.id.login_content);
		 title_tv.setText(title);
		 title_content.setText(content);
		 eixt_login_but.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View v) {
					hintDialog.dismiss();
					// fromParts builds a "package:<this package>" URI, which is what the
					// application-details settings action needs to know which app to show.
					Intent intent=new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
							android.net.Uri.fromParts("package", getPackageName(), null));
					startActivity(intent);
				}
			});
		 hintDialog.show();
	}
}
