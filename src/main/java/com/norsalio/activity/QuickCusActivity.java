/*
 * Lets the user edit a child profile and post it to the server. The profile covers name, sex,
 * birthday, identity, and the chosen colours, companions and toys. onStart reads the user, colour,
 * friend, toy and identity tables into lists of maps, then fills the labels from the first user
 * row. Clicks open dialogs or picker activities, which change the shared fields sex, time and
 * index. Submit collects the rows whose state is "true", turns the birthday into epoch seconds and
 * calls submitUpdate. That method signs and posts the form and, when the reply's ret reads "1.0",
 * writes the values back into the local user table.
 */
package com.norsalio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.QuickIdendyAdapter;
import com.norsalio.db.ColorTable;
import com.norsalio.db.FriendTable;
import com.norsalio.db.IdentityTable;
import com.norsalio.db.ToyTable;
import com.norsalio.db.UserTable;
import com.norsalio.util.Constants;
import com.norsalio.util.DBManager;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.SendNetUitl;
import com.norsalio.view.TopBarView;
import com.norsalio.widget.DateDialog;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定制页面
 *
 */
public class QuickCusActivity extends BaseActivity implements View.OnClickListener {
	TopBarView mTopBarView;
	LinearLayout sexLinearLayout;
	LinearLayout identityLayout;
	LinearLayout friendLayout;
	LinearLayout datLlayout;
	LinearLayout loveColorLinearLayout;
	private  ImageView black_img;
	private TextView submit,boby_txt,girl_txt;
	/**
	 * Holds either the display form "yyyy年MM月dd日" set by the birthday dialog, or epoch seconds as
	 * text once submit has converted it.
	 */
	private String time;
	private EditText babyname;
	private Dialog sexDialog,dateDialog,identityDialog;
	private ListView identity_listview;//识别身份
	private QuickIdendyAdapter quickIdendyAdapter;
	/**
	 * Identity rows loaded by selectdata; the identity dialog's adapter is built on this same list
	 * object.
	 */
	private List<Map<String, Object>> contentlist = new ArrayList<>();
	
	private DatePicker datePicker;
	private TextView sex_txt,date_txt,toys_txt,friend_txt,color_txt,identity_txt;
	LinearLayout toy_linearLayout;
	ImageView sexOneImageView,sexTwoImageView;
	/**
	 * "0" means 小王子 and "1" means 小公主. It is sent as gender and set by onStart from the stored
	 * user row.
	 */
	private String sex = "0";//性别
	/**
	 * Filled by selectinfo. onStart, getDate and the identity matching read only get(0), so at
	 * least one user row must exist.
	 */
	private List<Map<String, Object>> userlist = new ArrayList<>();
	/**
	 * These three lists stay null until onStart runs selectcolor, selectfriend and selecttoys.
	 * Submit iterates over them, so it relies on onStart having run first.
	 */
	private List<Map<String, Object>> colorlist ;//爱好色彩
	private List<Map<String, Object>> friendlist ;//友伴
	private List<Map<String, Object>> toyslist ;//玩具
	/**
	 * Zero-based position in contentlist. Submit sends index + 1 as the identity, so the default 0
	 * sends "1".
	 */
	private int index = 0;
	@Override
	protected void initListener() {
		// Only the views on the main layout are wired here; the dialog views get this same
		// listener when each dialog is first built.
		sexLinearLayout.setOnClickListener(this);
		identityLayout.setOnClickListener(this);
		black_img.setOnClickListener(this);
		datLlayout.setOnClickListener(this);
		loveColorLinearLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		toy_linearLayout.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initVariable() {
		
	}

	@Override
	protected void initView() {
		black_img = (ImageView) getView(R.id.black_img);
		submit = (TextView) getView(R.id.submit_txt);
		sexLinearLayout = (LinearLayout) getView(R.id.sex_layout);
		identityLayout = (LinearLayout) getView(R.id.identity_Layout);
		friendLayout = (LinearLayout) getView(R.id.friend_layout);
		datLlayout = (LinearLayout) getView(R.id.date_layout);
		loveColorLinearLayout = (LinearLayout) getView(R.id.love_color_LinearLayout);
		toy_linearLayout = (LinearLayout) getView(R.id.toy_linearLayout);
		babyname = (EditText) getView(R.id.baby_name);
		sex_txt = (TextView) getView(R.id.sex_txt);
		date_txt = (TextView) getView(R.id.date_txt);
		toys_txt = (TextView) getView(R.id.toys_txt);
		friend_txt = (TextView) getView(R.id.friend_txt);
		color_txt = (TextView) getView(R.id.color_txt);
		identity_txt = (TextView) getView(R.id.identity_txt);
	}

	@Override
	protected void initActionBar() {
		
	}

	@Override
	protected int getContentView() {
		return R.layout.quik_cus_tab;
	}
	
	@Override
	public void onClick(View v) {
		// A single handler serves the activity's own views and the views inside the sex, date and
		// identity dialogs, told apart by view id.
		switch (v.getId()) {
		case R.id.black_img:
			finish();
			break;
		case R.id.submit_txt:
			// The uid comes from shared preferences under the key "uid" and is both sent in the
			// body and signed.
			String uid = PreferencesUtils.getString(mActivity, "uid");
			String color = "";
			//获取选中的爱好色彩
			for (int i = 0; i < colorlist.size(); i++) {
				// Each selected id is prepended, so the order is reversed: with ids 2 then 5
				// selected, color goes "2|" and then "5|2|". A null state would throw here, so
				// every row must carry one.
				if(colorlist.get(i).get("state").equals("true")){
					color = colorlist.get(i).get("id")+"|"+color;
				}
			}
			String friend = "";
			//获取选中的友伴
			for (int i = 0; i < friendlist.size(); i++) {
				if(friendlist.get(i).get("state").equals("true")){
					friend = friendlist.get(i).get("id")+"|"+friend;
				}
			}
			
			String toys = "";
			//获取选中的玩具
			for (int i = 0; i < toyslist.size(); i++) {
				if(toyslist.get(i).get("state").equals("true")){
					toys = toyslist.get(i).get("id")+"|"+toys;
				}
			}
			
			/*判断生日是否有赋给time，若无则代表生日无修改，取原生日*/
			if (time!=null&&!time.equals("")) {
				// The pattern matches the text the DateDialog callback puts into time. Dividing
				// epoch milliseconds by 1000 gives seconds, so 1276128000000 ms becomes
				// "1276128000".
				SimpleDateFormat df=new SimpleDateFormat("yyyy年MM月dd日");
				try {
					Date date = df.parse(time);
					time = date.getTime()/1000+"";
					Log.e("time",time+"---" );
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			//上传，去掉|
			if (!color.equals("")) {
				// With "5|2|" this drops the final character and leaves "5|2". Empty strings are
				// left alone, since substring would fail on length −1.
				color =color.substring(0, color.length()-1);
			}
			if (!friend.equals("")) {
				friend =friend.substring(0, friend.length()-1);
			}
			if (!toys.equals("")) {
				 toys =toys.substring(0, toys.length()-1);
			}
			
			// If no new date was picked, the birthday is taken from date_txt. onStart fills
			// date_txt in the same "yyyy年MM月dd日" form from the stored seconds. If date_txt is
			// empty, time stays empty and submitUpdate leaves birthday out of the signature.
			if (time == null || time.equals("")) {
				SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
				try {
					if( date_txt.getText()!= null && !date_txt.getText().toString().equals("")){
						Date date = df.parse(date_txt.getText().toString());
						time = date.getTime() / 1000 + "";
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// The timestamp is the current time in milliseconds. The identity sent is the
			// one-based position index + 1.
			submitUpdate(Constants.USER_INFO_URL, uid, System.currentTimeMillis()+"" , babyname.getText().toString(), time, sex, toys, color, (index+1)+"", friend);
			break;
		case R.id.sex_layout:
			showSexDialog();
			break;
		case R.id.date_layout:
			getDate();
			break;
		case R.id.toy_linearLayout:
			// Toys and friends both use request code 101 and colours use 100. When the picker
			// closes, onStart runs again and reloads the three lists and their "已选" labels from
			// the tables.
			mActivity.startActivityForResult(new Intent(mActivity, QucikToyActivity.class), 101);
			break;
		case R.id.friend_layout:
			mActivity.startActivityForResult(new Intent(mActivity, QucikFriendActivity.class), 101);
			break;
		case R.id.love_color_LinearLayout:
			mActivity.startActivityForResult(new Intent(mActivity, QucikColorActivity.class), 100);
			break;
		case R.id.identity_Layout:
			showIdentityDialog();
			break;
		case R.id.boyRelatetive:
			// sexOneImageView and sexTwoImageView are assigned only when showSexDialog builds its
			// dialog. These row ids live in that dialog, so the fields are set before either case
			// can run.
			sexOneImageView.setVisibility(View.VISIBLE);
			sexTwoImageView.setVisibility(View.GONE);
			sex_txt.setText("小王子");
			sex = "0";
			break;
			
		case R.id.girl_RelativeLayout:
			sexOneImageView.setVisibility(View.GONE);
			sexTwoImageView.setVisibility(View.VISIBLE);
			sex_txt.setText("小公主");
			sex = "1";
			break;
		case R.id.finshTv:
			if(sexDialog != null && sexDialog.isShowing()){
			sexDialog.dismiss();
			}
			break;
		case R.id.identity_tv:
			if(identityDialog != null && identityDialog.isShowing()){
				identityDialog.dismiss();
			}
			// The label takes the row at the current index. If nothing was tapped, that is the row
			// matched in onStart, or position 0.
			identity_txt.setText(""+  contentlist.get(index).get("name"));
			break;
		case R.id.over_tv:
			// DatePicker months are zero-based, so June is read as 5 and shown as 6.
			date_txt.setText(datePicker.getYear()+""+(datePicker.getMonth()+1)+""+datePicker.getDayOfMonth());
			break;
		case R.id.data_realtive:
			getDate();
			break;
		default:
			break;
		}
	}
		/**
		 * 性别弹窗
		 */
		public void showSexDialog() {
			// The dialog is built once and then reused. Later calls only show it again, so the
			// views found here stay bound to this one instance.
			if(sexDialog == null){
				sexDialog = new Dialog(mActivity,R.style.custom_dialog);
				sexDialog.setCanceledOnTouchOutside(true);
				Window win = sexDialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// 设置宽高
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// 设置横坐标
				params.x =120;
				// 设置纵坐标
				params.y = 100;
				win.setAttributes(params);
				sexDialog.setContentView(R.layout.qucik_sex_dialog);
				sexTwoImageView = ((ImageView) sexDialog.findViewById(R.id.sex_two_imageView));
				sexOneImageView = ((ImageView) sexDialog.findViewById(R.id.sex_one_imageView));
				boby_txt = ((TextView) sexDialog.findViewById(R.id.login_middle));
				girl_txt = ((TextView) sexDialog.findViewById(R.id.login_line));
				sexDialog.findViewById(R.id.finshTv).setOnClickListener(this);
				sexTwoImageView.setOnClickListener(this);
				sexOneImageView.setOnClickListener(this);
				sexDialog.findViewById(R.id.boyRelatetive).setOnClickListener(this);
				sexDialog.findViewById(R.id.girl_RelativeLayout).setOnClickListener(this);
				sexDialog.findViewById(R.id.finshTv).setOnClickListener(this);
				sexDialog.findViewById(R.id.dialog_layout).setOnClickListener(this);
			}
			sexDialog.show();
			
		}
		
		
		/***
		 * 显示生日选择弹窗
		 */
		public void Showbirthday(){
			// datePicker is assigned only while building this dialog, so the over_tv case can run
			// only after this method has been called once.
			if(dateDialog == null){
				dateDialog = new Dialog(mActivity,R.style.custom_dialog);
				dateDialog.setCanceledOnTouchOutside(true);
				Window win = dateDialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// 设置宽高
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				// 设置横坐标
				params.x =120;
				// 设置纵坐标
				params.y = 100;
				win.setAttributes(params);
				dateDialog.setContentView(R.layout.qucik_date);
				datePicker = (DatePicker) dateDialog.findViewById(R.id.birthday_time);
				dateDialog.findViewById(R.id.over_tv).setOnClickListener(this);
				dateDialog.findViewById(R.id.data_realtive).setOnClickListener(this);
			}
			dateDialog.show();
		}
		/**
		 * 修改生日
		 */
		public void getDate() {
			 // The screen width and height in pixels are handed to DateDialog.
			 DisplayMetrics dm = new DisplayMetrics();
			 getWindowManager().getDefaultDisplay().getMetrics(dm);
			 int width = dm.widthPixels;
			 int height = dm.heightPixels;
			 // This is the date the picker opens on when no birthday is stored.
			 String curDate = "2010-6-10";
			 
			 // Concatenating with "" turns a null value into the text "null", which is why the
			 // check below compares against "null".
			 String birthday = userlist.get(0).get("birthday")+"";
			 Log.e("birthday",birthday + "--" + (birthday != null));
			 
			 if(birthday != null && !birthday.equals("null") && !birthday.equals("")){
				 // The stored value is epoch seconds. Integer.parseInt limits it to the int range,
				 // and getTime() * 1000 runs in long arithmetic, so "1276128000" becomes
				 // 1276128000000 ms before formatting.
				 Date date1 = new Date(Integer.parseInt(birthday));
				 SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
				 curDate=df.format(new Date(date1.getTime()*1000));//已保存的生日
			 }
			 // date[0], date[1] and date[2] are the year, month and day parsed from the yyyy-MM-dd
			 // text. Month here is one-based as written, for example 6 for "2010-6-10".
			 int[] date = getYMDArray(curDate, "-");//初始化日期
			 final DateDialog birthdayDialog = new DateDialog(this, new DateDialog.PriorityListener() {
				 @Override
				 public void refreshPriorityUI(String year,String month, String day) {
					 // The callback stores the display form only; submit converts it to seconds
					 // later.
					 time = year+"年"+month+"月"+day+"日";
					 date_txt.setText(time);
				 }
			 }, date[0], date[1], date[2], width, height,"选择生日");
			 Window window = birthdayDialog.getWindow();
			 window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
			 window.setWindowAnimations(R.style.dialogstyle); // 添加动画
			 birthdayDialog.setCancelable(true);
			 birthdayDialog.show();
		 }
		public int[] getYMDArray(String datetime, String splite) {
			// Returns five slots filled left to right from the split parts, so "2010-6-10" gives
			// [2010, 6, 10, 0, 0]. Null or empty input gives all zeros. A non-numeric part throws
			// NumberFormatException, and more than five parts would run past the array.
			int[] date = new int[5];
			if (datetime != null && datetime.length() > 0) {
				String[] dates = datetime.split(splite);
				int position = 0;
				for (String temp : dates) {
					date[position] = Integer.valueOf(temp);
					position++;
				}
			}
			return date;
		}
	
		
		
		/**
		 * 身份选择弹窗
		 */
		public void showIdentityDialog() {
			// On the first call this builds the dialog, reloads contentlist through selectdata and
			// attaches the adapter and the item click handler. Later calls only show the dialog
			// again.
			if(identityDialog == null){
				identityDialog = new Dialog(mActivity,R.style.custom_dialog);
				identityDialog.setCanceledOnTouchOutside(true);
				Window win = identityDialog.getWindow();
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();
				// 设置宽高
				params.width = WindowManager.LayoutParams.MATCH_PARENT;
				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				win.setAttributes(params);
				identityDialog.setContentView(R.layout.quick_cus_identity);
				identity_listview = ((ListView) identityDialog.findViewById(R.id.cate_identity_listview));
				selectdata();
				quickIdendyAdapter = new QuickIdendyAdapter(mActivity, contentlist);
				identity_listview.setAdapter(quickIdendyAdapter);
				identity_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View view, int postion,
							long arg3) {
						// Zero-based list position. The identity sent is the row id, index + 1.
						index = postion;
						quickIdendyAdapter.setselectedpos(postion);
					}
				});
				identityDialog.findViewById(R.id.identity_tv).setOnClickListener(this);
				
			}
			identityDialog.show();
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Runs after super.onDestroy. Any later click on identity_tv would find the list gone.
			contentlist = null;
		}
		
		/* 从数据库查询*/
		public void selectdata() {
			// The same list object is cleared and refilled rather than replaced, so the reference
			// held by the identity adapter keeps pointing at the current rows.
			contentlist.clear();
			IdentityTable identityTable = new IdentityTable(mActivity);
			Cursor identityCursor = identityTable.select();
			 try {
		            while (identityCursor.moveToNext()) {
		                int id = identityCursor.getInt(identityCursor.getColumnIndex("_id"));
		                String name = identityCursor.getString(identityCursor.getColumnIndex("name"));
		                String postion = identityCursor.getString(identityCursor.getColumnIndex("postion"));
		                String state = identityCursor.getString(identityCursor.getColumnIndex("state"));
		                Map<String, Object> map = new HashMap<String, Object>();
	                	map.put("id", id);
	                	map.put("name", name);
	                	map.put("postion", postion);
	                	map.put("state", state);
		                contentlist.add(map);
		            }
		        }finally {
		        	if(identityCursor != null){
		        		identityCursor.close();
		        		
		        	}
		        }
		
		}
		
		@Override
		protected void onStart() {
			super.onStart();
			// selectinfo must run before the userlist.get(0) reads below, and selectdata must run
			// before the identity loop, which looks up names in contentlist.
			selectinfo();
			selectcolor();
			selectfriend();
			selecttoys();
			selectdata();
			
			if(userlist.get(0).get("name") != null && !userlist.get(0).get("name").equals("")){
				babyname.setText(""+userlist.get(0).get("name"));
			}
			if(userlist.get(0).get("gender") != null && !userlist.get(0).get("gender").equals("")){
				// Any stored gender other than "0" is treated as 小公主 and sets sex to "1".
				if(userlist.get(0).get("gender").equals("0")){
					sex_txt.setText("小王子");
					sex = "0";
				}else{
					sex_txt.setText("小公主");
					sex = "1";
				}
			}
			
			if(userlist.get(0).get("birthday") != null && !userlist.get(0).get("birthday").equals("")){
				String date = userlist.get(0).get("birthday")+"";
				SimpleDateFormat df=new SimpleDateFormat("yyyy年MM月dd日");
				 // The stored birthday is epoch seconds and is shown in the same format that
				 // submit parses back, for example "1276128000" becomes 1276128000000 ms.
				 final Date date1 = new Date(Integer.parseInt(date));
				date_txt.setText(df.format(new Date(date1.getTime()*1000)));
			}
			
			if(userlist.get(0).get("toys") != null && !userlist.get(0).get("toys").equals("")){
				toys_txt.setText("已选");
			}
			if(userlist.get(0).get("color") != null && !userlist.get(0).get("color").equals("")){
				color_txt.setText("已选");
			}
			if(userlist.get(0).get("friend") != null && !userlist.get(0).get("friend").equals("")){
				friend_txt.setText("已选");
			}
			if(userlist.get(0).get("identity") != null && !userlist.get(0).get("identity").equals("")){
				// If no position matches the stored identity, both index and the label keep their
				// earlier values.
				for (int i = 0; i < contentlist.size(); i++) {
					// A stored identity "k" (a row id) selects list position k - 1.
					if(userlist.get(0).get("identity").toString().equals(""+(i+1))){
						index = i;
						identity_txt.setText(""+  contentlist.get(index).get("name"));
					}
				}

			}
		}

	public void selectcolor() {
		// A fresh list is built on every call. The label is set to "已选" when any row's state is
		// "true", and is never cleared here when none is.
		colorlist = new ArrayList<>();
		ColorTable colortable = new ColorTable(mActivity);
		DBManager.getInstance();
		Cursor colorcursor = colortable.select();
		 try {
	            while (colorcursor.moveToNext()) {
	                int id = colorcursor.getInt(colorcursor.getColumnIndex("_id"));
	                String name = colorcursor.getString(colorcursor.getColumnIndex("name"));
	                String postion = colorcursor.getString(colorcursor.getColumnIndex("postion"));
	                String state = colorcursor.getString(colorcursor.getColumnIndex("state"));
	                Map<String, Object> map = new HashMap<>();
	                	map.put("id", id);
	                	map.put("name", name);
	                	map.put("postion", postion);
	                	map.put("state", state);
	                	colorlist.add(map);
	            }
	        }finally {
	        	if(colortable != null){
	        		colorcursor.close();
	        	}
	        }
		 for (int i = 0; i < colorlist.size(); i++) {
				if(colorlist.get(i).get("state").equals("true")){
					color_txt.setText("已选");
				}
			}
	}
	
	/**
	 * 查询友伴的选择情况
	 */
		public void selectfriend() {
			// Like selectcolor, this rebuilds friendlist from the table and marks friend_txt as
			// "已选" when any row's state is "true".
			friendlist = new ArrayList<>();
			FriendTable friendTable = new FriendTable(mActivity);
			DBManager.getInstance();
			Cursor friendcursor = friendTable.select();
			 try {
		            while (friendcursor.moveToNext()) {
		                int id = friendcursor.getInt(friendcursor.getColumnIndex("_id"));
		                String name = friendcursor.getString(friendcursor.getColumnIndex("name"));
		                String postion = friendcursor.getString(friendcursor.getColumnIndex("postion"));
		                String state = friendcursor.getString(friendcursor.getColumnIndex("state"));
		                
		                Map<String, Object> map = new HashMap<>();
		                	map.put("id", id);
		                	map.put("name", name);
		                	map.put("postion", postion);
		                	map.put("state", state);
		                	friendlist.add(map);
		            }
		        }finally {
		        	if(friendcursor != null){
		        		friendcursor.close();
		        	}
		        }
			 Log.e("friendlist", friendlist+"---");
			 for (int i = 0; i < friendlist.size(); i++) {
				if(friendlist.get(i).get("state").equals("true")){
					friend_txt.setText("已选");
				}
			}
		}
		/**
		 * 查询玩具的选择情况
		 */
		public void selecttoys() {
			// Rebuilds toyslist from the table and sets toys_txt to "已选" when at least one row's
			// state is "true".
			toyslist = new ArrayList<>();
			ToyTable toysTable = new ToyTable(mActivity);
			Cursor toycursor = toysTable.select();
			 try {
		            while (toycursor.moveToNext()) {
		                int id = toycursor.getInt(toycursor.getColumnIndex("_id"));
		                String name = toycursor.getString(toycursor.getColumnIndex("name"));
		                String postion = toycursor.getString(toycursor.getColumnIndex("postion"));
		                String state = toycursor.getString(toycursor.getColumnIndex("state"));
		                
		                Map<String, Object> map = new HashMap<>();
		                	map.put("id", id);
		                	map.put("name", name);
		                	map.put("postion", postion);
		                	map.put("state", state);
		                	toyslist.add(map);
		            }
		        }finally {
		        	if(toycursor != null){
		        		toycursor.close();
		        	}
		        }
			 
			 for (int i = 0; i < toyslist.size(); i++) {
				if(toyslist.get(i).get("state").equals("true")){
					toys_txt.setText("已选");
				}
			}
		}
		
		
		/**
		 * 保存精细化信息
		 */
		private void submitUpdate(String requestUrl, String uid, String timestamp,
				String nickname, String birthday,String sex,String toys,String color,String iden,String firends) {
			
			 // This map feeds only the signature and holds the fixed fields plus each optional
			 // value that is non-null and non-empty. With no toys picked, for example, "toys" is
			 // left out of it.
			 Map<String, String> map = new HashMap<>();
			 map.put("timestamp", timestamp);
			 map.put("v", "1.0");
			 map.put("uid", uid);
			 map.put("format", "json");
			 if(nickname != null && !nickname.equals("")){
				 map.put("name", nickname);
			 }
			 if(birthday != null && !birthday.equals("")){
				 map.put("birthday", birthday);
			 }
			 if(sex != null && !sex.equals("")){
				 map.put("gender", sex);
			 }
			 if(toys != null && !toys.equals("")){
				 map.put("toys", toys);
			 }
			 if(color != null && !color.equals("")){
				 map.put("colors", color);
			 }
			 if(iden != null && !iden.equals("")){
				 map.put("identity", iden);
			 }
			 if(firends != null && !firends.equals("")){
				 map.put("players", firends);
			 }

			 // The request body carries every field even when its value is empty or null, while
			 // the signature covers only the non-empty ones collected above.
			 RequestParams params = new RequestParams();
			 params.addBodyParameter("timestamp", timestamp);
			 params.addBodyParameter("format", "json");
			 params.addBodyParameter("v", "1.0");
			 params.addBodyParameter("sign", SendNetUitl.getSignature(map));
			 params.addBodyParameter("uid", uid);
			 params.addBodyParameter("name", nickname);
			 params.addBodyParameter("birthday", birthday);
			 params.addBodyParameter("gender", sex);
			 params.addBodyParameter("toys", toys);
			 params.addBodyParameter("colors", color);
			 params.addBodyParameter("identity", iden);
			 params.addBodyParameter("players", firends);
			 
			 MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST,
			 requestUrl, params, new RequestCallBack<String>() {
			
			 @Override
			 public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				 // A save counts as successful only with HTTP 200 and a "ret" whose String.valueOf
				 // is exactly "1.0". Any other status code inside onSuccess shows no message at
				 // all.
				 if (stringResponseInfo.statusCode == 200) {
					 Map<String, Object> dataMap = JsonUtils
					 .parseData(stringResponseInfo.result);
					 String state = String.valueOf(dataMap.get("ret"));
					 String s = (String) dataMap.get("message");
					 if (state != null && state.equals("1.0")) {
						 // Marks the profile as customised in preferences under
						 // GlobalConfig.custom.
						 PreferencesUtils.putString(mActivity, GlobalConfig.custom, "true");
						 
						 // The submitted values are passed in the order init declares, not the
						 // order submitUpdate received them. Birthday here is already in epoch
						 // seconds, the same form onStart and getDate read back.
						 init(sex, birthday, iden, firends, color, nickname, toys);
						 Promptutil.showPopwindow(findViewById(R.id.quike_relative), mActivity, R.drawable.record_promptok, "保存成功" );
					 }else{
						 Promptutil.showPopwindow(findViewById(R.id.quike_relative), mActivity, R.drawable.record_error, "保存失败,请检查网络设置");
					 }
				 }
			 }
			
			 @Override
			 public void onFailure(HttpException e, String s) {
				 // A transport failure shows the same message as a rejected save.
				 Promptutil.showPopwindow(findViewById(R.id.quike_relative), mActivity, R.drawable.record_error, "保存失败,请检查网络设置");
			 }

			 });
		}
		
		/**
		 * 从数据库查询
		 */
		public void selectinfo() {
			// Refills userlist with the current rows. Callers read only the first entry.
			userlist.clear();
			UserTable usertable = new UserTable(mActivity);
			Cursor cursor = usertable.select();
			 try {
		            // The columns are renamed as they are read: b_name becomes name, b_sex becomes
		            // gender, u_identity becomes identity, b_friend becomes friend and b_color
		            // becomes color. The birthday, toys and id keys keep their plain names.
		            while (cursor.moveToNext()) {
		                int id = cursor.getInt(cursor.getColumnIndex("_id"));
		                String name = cursor.getString(cursor.getColumnIndex("b_name"));
		                String birthday = cursor.getString(cursor.getColumnIndex("b_birthday"));
		                String sex = cursor.getString(cursor.getColumnIndex("b_sex"));
		                String identity = cursor.getString(cursor.getColumnIndex("u_identity"));
		                String friend = cursor.getString(cursor.getColumnIndex("b_friend"));
		                String color = cursor.getString(cursor.getColumnIndex("b_color"));
		                String toys = cursor.getString(cursor.getColumnIndex("toys"));
		                
		                Map<String, Object> map = new HashMap<>();
	                	map.put("id", id);
	                	map.put("birthday", birthday);
		                map.put("name", name);
		                map.put("gender", sex);
		                map.put("identity", identity);
		                map.put("friend", friend);
		                map.put("color", color);
		                map.put("toys", toys);
		                userlist.add(map);
		            }
		        }finally {
		        	if(cursor != null){
		        		cursor.close();
		        	}
		        }
		}
		
		/**
		 * 更新数据库
		 */
		public void init(String sex,String birthday, String identity, String friend,String color,String name,String toys) {
			UserTable usertable = new UserTable(mActivity);
			// Passes 1 as UserTable.update's first argument, followed by the saved values, so the
			// next onStart reads back what the server accepted.
			usertable.update(1, sex, birthday, identity, friend, color, name, toys);
		}
		
}
