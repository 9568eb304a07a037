/*
 * Runs a profile form for a child: name, sex, birthday, favourite toys, friends, colours and an
 * identity, one panel at a time inside a single FrameLayout. After setup, initData posts a message
 * whose handler first loads the single stored user row into the form (selectinfo, then
 * setuserinfo) and then loads the four option tables into row lists (selectdata). Tapping a
 * left-hand row highlights it, swaps the panel and, for list panels, installs a fresh adapter over
 * the shared contentlist. On submit the option tables are reread, rows marked chosen become
 * pipe-joined id strings, and the birthday becomes epoch seconds. The form is then posted with a
 * signature; on success the same values are written back to the local user table.
 */
package com.norsalio.frament;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norsalio.activity.R;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.adapter.CateAdapter;
import com.norsalio.adapter.CateColorAdapter;
import com.norsalio.adapter.CateToyAdapter;
import com.norsalio.adapter.CateloveAdapter;
import com.norsalio.db.ColorTable;
import com.norsalio.db.FriendTable;
import com.norsalio.db.IdentityTable;
import com.norsalio.db.ToyTable;
import com.norsalio.db.UserTable;
import com.norsalio.util.Constants;
import com.norsalio.util.GlobalConfig;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.SendNetUitl;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 更新用户信息模块
 * 
 */
@SuppressLint("NewApi")
public class CateFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Returned by getFragmentName and used as the log tag inside the HTTP callbacks.
	 */
	String TAG = "CateFragment2";

	/**
	 * The toy, friend and colour panels end up as one inflated view (see initView), so only the
	 * name, sex, birthday, identity and that shared view are distinct.
	 */
	private View baby_name_view, baby_sex_view, baby_birthday_view,
			baby_toy_view, baby_friend_view, baby_color_view,
			baby_identity_view;
	private LinearLayout baby_name_lin, baby_sex_lin, baby_birthday_lin,
			baby_toy_lin, baby_friend_lin, baby_color_lin, identity_lin;
	private ListView commonality_listview, identity_listview;
	private DatePicker datePicker;
	private FrameLayout frameLayout;
	private EditText baby_name_edit;

	private TextView submit_txt;
	/**
	 * Chosen ids as strings for colours, friends and toys; the submit branch clears and refills
	 * them before building the request.
	 */
	private List<String> color_map, friend_map, toys_map;
	/**
	 * Rows from the colour, friend, toy and identity tables, each a map with id, name, postion and
	 * state; they stay null until selectdata first runs from the handler.
	 */
	private List<Map<String, Object>> colorlist, friendlist, toyslist,
			identitylist;

	private CateToyAdapter cateToyAdapter;
	private CateloveAdapter cateloveAdapter;
	private CateColorAdapter cateColorAdapter;
	private CateAdapter cateadapter;
	/**
	 * Key for View.setTag(int, Object), which rejects keys whose top byte is below 2; this value
	 * is 0xFF000001, so it is accepted and stores the adapter currently on a ListView.
	 */
	private final int TAG_ADPTER = -16777215;
	/**
	 * One list shared by every adapter built in onClick; it is cleared and refilled with the
	 * chosen table's rows each time a list panel opens.
	 */
	private List<Map<String, Object>> contentlist = new ArrayList<Map<String, Object>>();
	/**
	 * Gender code sent to the server: "0" for radio_sex_one (the default), "1" for radio_sex_two.
	 */
	String sex = "0";
	RadioGroup sexRadioGroup;
	/**
	 * Identity id to send; empty until the stored row or a tap on the identity list sets it.
	 */
	private String identity = "";
	/**
	 * Rows read from the user table; only the first one is used to fill the form.
	 */
	private List<Map<String, Object>> userlist = new ArrayList<Map<String, Object>>();

	@Override
	protected void initView() {
		mActivity = getActivity();
		baby_name_lin = (LinearLayout) getView(R.id.baby_name_lin);
		baby_sex_lin = (LinearLayout) getView(R.id.baby_sex_lin);
		baby_birthday_lin = (LinearLayout) getView(R.id.baby_birthday_lin);
		baby_toy_lin = (LinearLayout) getView(R.id.baby_toy_lin);
		baby_friend_lin = (LinearLayout) getView(R.id.baby_friend_lin);
		baby_color_lin = (LinearLayout) getView(R.id.baby_color_lin);
		identity_lin = (LinearLayout) getView(R.id.identity_lin);
		frameLayout = (FrameLayout) getView(R.id.fragment_layout);
		submit_txt = (TextView) getView(R.id.submit_txt);

		baby_name_view = LayoutInflater.from(mActivity).inflate(
				R.layout.cate_babyname, null);
		baby_name_edit = (EditText) baby_name_view
				.findViewById(R.id.baby_name_edit);

		baby_sex_view = LayoutInflater.from(mActivity).inflate(
				R.layout.cate_babysex, null);
		sexRadioGroup = (RadioGroup) baby_sex_view
				.findViewById(R.id.sexRadioGroup);
		baby_birthday_view = LayoutInflater.from(mActivity).inflate(
				R.layout.cate_babydate, null);
		datePicker = (DatePicker) baby_birthday_view
				.findViewById(R.id.datePicker);
		// DatePicker months are zero-based, so 5 shows June 10, 2010 until setuserinfo
		// reinitialises it from the stored birthday; the listener does nothing.
		datePicker.init(2010, 5, 10, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {

			}
		});

		baby_toy_view = LayoutInflater.from(mActivity).inflate(
				R.layout.cate_commonality, null);
		commonality_listview = (ListView) baby_toy_view
				.findViewById(R.id.cate_common_listview);

		// Toy, friend and colour panels share the same view, so all three lookups return the same
		// ListView, and one item listener serves all three lists.
		baby_friend_view = baby_toy_view;
		commonality_listview = (ListView) baby_friend_view
				.findViewById(R.id.cate_common_listview);

		baby_color_view = baby_toy_view;
		commonality_listview = (ListView) baby_color_view
				.findViewById(R.id.cate_common_listview);

		baby_identity_view = LayoutInflater.from(mActivity).inflate(
				R.layout.cate_identity, null);
		identity_listview = (ListView) baby_identity_view
				.findViewById(R.id.cate_identity_listview);
		// 添加宝贝名称布局
		frameLayout.addView(baby_name_view);
	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initData() {
		color_map = new ArrayList<String>();
		friend_map = new ArrayList<String>();
		toys_map = new ArrayList<String>();
		// sendMessage only queues the message, so selectinfo and selectdata run on a later pass of
		// the handler's looper, after initData returns; arg1 is not read by the handler.
		Message message = handler.obtainMessage(1);
		message.arg1 = 1;
		handler.sendMessage(message);
	}

	@Override
	protected void initListener() {
		baby_name_lin.setOnClickListener(this);
		baby_sex_lin.setOnClickListener(this);
		baby_birthday_lin.setOnClickListener(this);
		baby_toy_lin.setOnClickListener(this);
		baby_friend_lin.setOnClickListener(this);
		baby_color_lin.setOnClickListener(this);
		identity_lin.setOnClickListener(this);
		commonality_listview.setOnItemClickListener(this);
		identity_listview.setOnItemClickListener(this);
		submit_txt.setOnClickListener(this);

		// Keeps sex in step with the radio buttons; other ids leave it unchanged.
		sexRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.radio_sex_one:
							sex = "0";
							break;
						case R.id.radio_sex_two:
							sex = "1";
							break;
						default:
							break;
						}
					}
				});
	}

	@Override
	protected int getContentView() {
		return R.layout.catefragment2;
	}

	@Override
	public String getFragmentName() {

		return TAG;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.submit_txt:

			// The uid comes from preferences; the timestamp is the current time in milliseconds as
			// text.
			String uid = PreferencesUtils.getString(mActivity, "uid");
			String time = System.currentTimeMillis() + "";
			String name = baby_name_edit.getText().toString();
			// DatePicker months are zero-based
			String birthday = datePicker.getYear() + "年" + (datePicker.getMonth() + 1)
					+ "月" + datePicker.getDayOfMonth() + "日";
			// Each starts empty so an empty selection sends an empty string, which submitUpdate
			// leaves out of the signature map.
			String colors = "", players = "", toys = "";
			// The rows sent are those the tables mark as chosen, as the lists show them.
			selectdata();
			// Ids added by onItemClick are discarded here; only the rows whose state column reads
			// "true" after the reread are sent.
			color_map.clear();
			friend_map.clear();
			toys_map.clear();
			for (Map<String, Object> m : colorlist) if ("true".equals(m.get("state"))) color_map.add(m.get("id") + "");
			for (Map<String, Object> m : friendlist) if ("true".equals(m.get("state"))) friend_map.add(m.get("id") + "");
			for (Map<String, Object> m : toyslist) if ("true".equals(m.get("state"))) toys_map.add(m.get("id") + "");

			// 防重
			for (int i = 0; i < color_map.size(); i++) {
				// Scans from the end toward i and removes later copies of item i, so indexes still
				// to be checked are not shifted; for example ["3","5","3"] becomes ["3","5"].
				for (int j = color_map.size() - 1; j > i; j--) {
					if (color_map.get(j).equals(color_map.get(i))) {
						color_map.remove(j);
					}
				}
			}
			// The lenient parser accepts one-digit months and days, so "2010年6月10日" parses to
			// local midnight and is divided down to whole seconds; if parsing fails, the original
			// text is sent.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
			Date date;
			try {
				date = sdf.parse(birthday);
				birthday = (date.getTime() / 1000) + "";
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Prepending reverses the order and leaves a trailing pipe: ["3","5"] gives "3|" then
			// "5|3|", trimmed below to "5|3".
			for (int i = 0; i < color_map.size(); i++) {
				colors = color_map.get(i) + "|" + colors;
			}

			// 防重
			for (int i = 0; i < friend_map.size(); i++) {
				for (int j = friend_map.size() - 1; j > i; j--) {
					if (friend_map.get(j).equals(friend_map.get(i))) {
						friend_map.remove(j);
					}
				}
			}
			for (int i = 0; i < friend_map.size(); i++) {
				players = friend_map.get(i) + "|" + players;
			}
			// 防重
			for (int i = 0; i < toys_map.size(); i++) {
				for (int j = toys_map.size() - 1; j > i; j--) {
					if (toys_map.get(j).equals(toys_map.get(i))) {
						toys_map.remove(j);
					}
				}
			}
			for (int i = 0; i < toys_map.size(); i++) {
				toys = toys_map.get(i) + "|" + toys;
			}
			// Drops the trailing pipe left by the prepend loops; an empty string stays empty.
			if (!colors.equals("")) {
				colors = colors.substring(0, colors.length() - 1);
			}
			if (!players.equals("")) {
				players = players.substring(0, players.length() - 1);
			}
			if (!toys.equals("")) {
				toys = toys.substring(0, toys.length() - 1);
			}
			// submitUpdate takes toys before colours and players last, which differs from the
			// order the strings were built.
			submitUpdate(Constants.USER_INFO_URL, uid, time, name, birthday,
					sex, toys, colors, identity, players);
			break;
		// 宝贝名字
		case R.id.baby_name_lin:
			// Each branch passes seven colours in the fixed row order name, sex, birthday, toy,
			// friend, colour, identity; the tapped row gets light grey and the rest white.
			selectline(Color.rgb(240, 241, 242), Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
			frameLayout.removeAllViews();
			frameLayout.addView(baby_name_view);
			break;
		// 宝贝性别
		case R.id.baby_sex_lin:
			selectline(Color.WHITE, Color.rgb(240, 241, 242), Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
			frameLayout.removeAllViews();
			frameLayout.addView(baby_sex_view);
			break;
		// 宝贝生日
		case R.id.baby_birthday_lin:
			selectline(Color.WHITE, Color.WHITE, Color.rgb(240, 241, 242), Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE);
			frameLayout.removeAllViews();
			frameLayout.addView(baby_birthday_view);
			break;
		// 宝贝喜欢的玩具
		case R.id.baby_toy_lin:
			selectline(Color.WHITE, Color.WHITE, Color.WHITE, Color.rgb(240, 241, 242), Color.WHITE, Color.WHITE, Color.WHITE);
			frameLayout.removeAllViews();
			// contentlist gets the same row maps as toyslist, so positions in the list match
			// indexes into toyslist used in onItemClick.
			contentlist.clear();
			contentlist.addAll(toyslist);
			cateToyAdapter = new CateToyAdapter(mActivity, contentlist);
			commonality_listview.setAdapter(cateToyAdapter);
			// The tag lets onItemClick tell which adapter is live on the shared ListView by
			// comparing object identity.
			commonality_listview.setTag(TAG_ADPTER, cateToyAdapter);
			frameLayout.addView(baby_toy_view);
			break;
		// 宝贝喜欢的朋友
		case R.id.baby_friend_lin:
			selectline(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.rgb(240, 241, 242), Color.WHITE, Color.WHITE);
			frameLayout.removeAllViews();
			contentlist.clear();
			contentlist.addAll(friendlist);
			cateloveAdapter = new CateloveAdapter(mActivity, contentlist);
			commonality_listview.setAdapter(cateloveAdapter);
			commonality_listview.setTag(TAG_ADPTER, cateloveAdapter);
			frameLayout.addView(baby_friend_view);

			break;
		// 宝贝喜欢的颜色
		case R.id.baby_color_lin:
			selectline(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.rgb(240, 241, 242), Color.WHITE);
			frameLayout.removeAllViews();
			contentlist.clear();
			contentlist.addAll(colorlist);
			cateColorAdapter = new CateColorAdapter(mActivity, contentlist);
			commonality_listview.setAdapter(cateColorAdapter);
			commonality_listview.setTag(TAG_ADPTER, cateColorAdapter);
			frameLayout.addView(baby_color_view);
			break;
		// 宝贝身份
		case R.id.identity_lin:
			selectline(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.rgb(240, 241, 242));
			frameLayout.removeAllViews();
			contentlist.clear();
			contentlist.addAll(identitylist);
			cateadapter = new CateAdapter(mActivity, contentlist);
			identity_listview.setAdapter(cateadapter);
			identity_listview.setTag(TAG_ADPTER, cateadapter);
			frameLayout.addView(baby_identity_view);
			break;
		}
	}

	/**
	 * Sets the background of the seven left-hand rows, one argument per row in the order given in
	 * onClick.
	 */
	public void selectline(int p1, int p2, int p3, int p4, int p5, int p6,
			int p7) {
		baby_name_lin.setBackgroundColor(p1);
		baby_sex_lin.setBackgroundColor(p2);
		baby_birthday_lin.setBackgroundColor(p3);
		baby_toy_lin.setBackgroundColor(p4);
		baby_friend_lin.setBackgroundColor(p5);
		baby_color_lin.setBackgroundColor(p6);
		identity_lin.setBackgroundColor(p7);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int postion,
			long id) {
		// Only the adapter stored under TAG_ADPTER on the clicked ListView can match, since each
		// panel click installs a new adapter object and retags the view.
		if (cateToyAdapter == parent.getTag(TAG_ADPTER)) {// 玩具listview
			cateToyAdapter.selectpostion(postion);
			// These additions last only until the next submit, which clears the list and refills
			// it from the tables' state column.
			toys_map.add(toyslist.get(postion).get("id") + "");
		}
		if (cateloveAdapter == parent.getTag(TAG_ADPTER)) {// 朋友listview
			cateloveAdapter.selectpostion(postion);
			friend_map.add(friendlist.get(postion).get("id") + "");
		}
		if (cateColorAdapter == parent.getTag(TAG_ADPTER)) {// 颜色listview
			cateColorAdapter.selectpostion(postion);
			color_map.add(colorlist.get(postion).get("id") + "");
		}
		if (cateadapter == parent.getTag(TAG_ADPTER)) {
			cateadapter.setselectedpos(postion);
			// The last tapped identity replaces any earlier one; unlike the other lists it holds a
			// single id.
			identity = identitylist.get(postion).get("id") + "";
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page start and end are paired in onResume and onPause so the analytics service can time
		// the visit.
		MobclickAgent.onPageStart("CateFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CateFragment");
	}

	private void submitUpdate(String requestUrl, String uid, String timestamp,
			String nickname, String birthday, String sex, String toys,
			String color, String iden, String firends) {
		Log.e("requesurl", requestUrl);

		RequestParams rp = new RequestParams();
		// Only non-empty optional fields go into the map used for the signature, while timestamp,
		// v, uid and format are always included; the sign value itself is not part of it.
		Map<String, String> param = new HashMap<String, String>();
		param.put("timestamp", timestamp);
		param.put("v", "1.0");
		param.put("uid", uid);
		param.put("format", "json");
		if (nickname != null && !nickname.equals("")) {
			param.put("name", nickname);
		}
		if (birthday != null && !birthday.equals("")) {
			param.put("birthday", birthday);
		}
		if (sex != null && !sex.equals("")) {
			param.put("gender", sex);
		}
		if (toys != null && !toys.equals("")) {
			param.put("toys", toys);
		}
		if (color != null && !color.equals("")) {
			param.put("colors", color);
		}
		if (iden != null && !iden.equals("")) {
			param.put("identity", iden);
		}
		if (firends != null && !firends.equals("")) {
			param.put("players", firends);
		}

		// The body carries every field, empty ones included, plus the sign computed from the map
		// above.
		rp.addBodyParameter("timestamp", timestamp + "");
		rp.addBodyParameter("format", "json");
		rp.addBodyParameter("v", "1.0");
		String sign = SendNetUitl.getSignature(param);

		rp.addBodyParameter("sign", sign);
		rp.addBodyParameter("uid", uid);
		rp.addBodyParameter("name", nickname);
		rp.addBodyParameter("birthday", birthday);
		rp.addBodyParameter("gender", sex);
		rp.addBodyParameter("toys", toys);
		rp.addBodyParameter("colors", color);
		rp.addBodyParameter("identity", iden);
		rp.addBodyParameter("players", firends);
		// The request runs asynchronously; both callbacks use the submitUpdate parameters and
		// mActivity.
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, requestUrl, rp,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e(TAG, "updateChild result: " + responseInfo.result);
						if (responseInfo.statusCode == 200) {
							Map<String, Object> datamap = JsonUtils
									.parseData(responseInfo.result);
							// String.valueOf turns a missing ret into "null", so only a ret whose
							// text is exactly "1.0" counts as saved; a status other than 200 shows
							// no popup at all.
							String state = String.valueOf(datamap.get("ret"));
							String message = (String) datamap.get("message");
							if (state != null && state.equals("1.0")) {
								PreferencesUtils.putString(mActivity,
										GlobalConfig.custom, "true");
								// Stores the values just sent (birthday in seconds, pipe-joined
								// ids) in the local user row, together with the identity field as
								// it is at callback time.
								CateFragment.this.init(sex, birthday, CateFragment.this.identity, firends, color,
										nickname, toys);
								// Hides the keyboard that may still be open from the name field
								// before the success popup is shown.
								InputMethodManager inputmet = (InputMethodManager) mActivity
										.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputmet.hideSoftInputFromWindow(
										baby_name_edit.getWindowToken(), 0);
								Promptutil.showPopwindow(mActivity
										.findViewById(R.id.catefragment_relative),
										mActivity, R.drawable.record_promptok,
										"保存成功");
							} else {
								Promptutil.showPopwindow(mActivity
										.findViewById(R.id.catefragment_relative),
										mActivity, R.drawable.record_error,
										"保存失败");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP errors show the same failure popup as a rejected save.
						Promptutil.showPopwindow(mActivity.findViewById(
								R.id.catefragment_relative), mActivity,
								R.drawable.record_error, "保存失败");
						Log.i(TAG, "updateChild onFailure=" + msg);
					}
				});
	}

	/**
	 * Rebuilds all four row lists from their tables, replacing the old list objects; each cursor
	 * is closed in a finally block even if reading throws.
	 */
	public void selectdata() {

		ColorTable colortable = new ColorTable(mActivity);
		Cursor colorcursor = colortable.select();
		colorlist = new ArrayList<Map<String, Object>>();
		try {
			while (colorcursor.moveToNext()) {
				int id = colorcursor.getInt(colorcursor.getColumnIndex("_id"));
				String name = colorcursor.getString(colorcursor
						.getColumnIndex("name"));
				String postion = colorcursor.getString(colorcursor
						.getColumnIndex("postion"));
				String state = colorcursor.getString(colorcursor
						.getColumnIndex("state"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("postion", postion);
				map.put("state", state);
				colorlist.add(map);

			}
		} finally {
			if (colorcursor != null)
				colorcursor.close();
		}

		FriendTable friendtable = new FriendTable(mActivity);
		Cursor friendcursor = friendtable.select();
		friendlist = new ArrayList<Map<String, Object>>();
		try {
			while (friendcursor.moveToNext()) {
				int id = friendcursor
						.getInt(friendcursor.getColumnIndex("_id"));
				String name = friendcursor.getString(friendcursor
						.getColumnIndex("name"));
				String postion = friendcursor.getString(friendcursor
						.getColumnIndex("postion"));
				String state = friendcursor.getString(friendcursor
						.getColumnIndex("state"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("postion", postion);
				map.put("state", state);
				friendlist.add(map);
			}
		} finally {
			if (friendcursor != null)
				friendcursor.close();
		}

		ToyTable toytable = new ToyTable(mActivity);
		Cursor toyscursor = toytable.select();
		toyslist = new ArrayList<Map<String, Object>>();
		try {
			while (toyscursor.moveToNext()) {
				int id = toyscursor.getInt(toyscursor.getColumnIndex("_id"));
				String name = toyscursor.getString(toyscursor
						.getColumnIndex("name"));
				String postion = toyscursor.getString(toyscursor
						.getColumnIndex("postion"));
				String state = toyscursor.getString(toyscursor
						.getColumnIndex("state"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("postion", postion);
				map.put("state", state);
				toyslist.add(map);

			}
		} finally {
			if (toyscursor != null)
				toyscursor.close();
		}

		IdentityTable identityTable = new IdentityTable(mActivity);
		Cursor identitycursor = identityTable.select();
		identitylist = new ArrayList<Map<String, Object>>();
		try {
			while (identitycursor.moveToNext()) {
				int id = identitycursor.getInt(identitycursor
						.getColumnIndex("_id"));
				String name = identitycursor.getString(identitycursor
						.getColumnIndex("name"));
				String postion = identitycursor.getString(identitycursor
						.getColumnIndex("postion"));
				String state = identitycursor.getString(identitycursor
						.getColumnIndex("state"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("name", name);
				map.put("postion", postion);
				map.put("state", state);
				identitylist.add(map);

			}
		} finally {
			if (identitycursor != null)
				identitycursor.close();
		}

	}

	/**
	 * Writes the profile to the user table, passing 1 as the first argument to update; the log
	 * line omits name and toys.
	 */
	public void init(String sex, String birthday, String identity, String friend, String color,
			String name, String toys) {
		UserTable usertable = new UserTable(mActivity);
		usertable.update(1, sex, birthday, identity,friend,color,name,toys);
		Log.e("userinfo", sex + birthday + identity + friend + color);
	}

	/**
	 * Reads every user row into userlist, then fills the form from the first one.
	 */
	public void selectinfo() {
		userlist.clear();
		UserTable usertable = new UserTable(mActivity);
		Cursor cursor = usertable.select();

		try {
			while (cursor.moveToNext()) {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String b_name = cursor.getString(cursor.getColumnIndex("b_name"));
				String b_birthday = cursor.getString(cursor.getColumnIndex("b_birthday"));
				String b_sex = cursor.getString(cursor.getColumnIndex("b_sex"));
				String u_identity = cursor.getString(cursor.getColumnIndex("u_identity"));
				String b_friend = cursor.getString(cursor.getColumnIndex("b_friend"));
				String b_color = cursor.getString(cursor.getColumnIndex("b_color"));
				String toys = cursor.getString(cursor.getColumnIndex("toys"));
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("id", id);
				map.put("birthday", b_birthday);
				map.put("name", b_name);
				map.put("gender", b_sex);
				map.put("identity", u_identity);
				map.put("friend", b_friend);
				map.put("color", b_color);
				map.put("toys", toys);
				userlist.add(map);
			}
		} finally {
			// setuserinfo runs from the finally block, so the form is filled from whatever rows
			// were read even if reading a row throws.
			setuserinfo();
            if (cursor != null)
                cursor.close();
		}

	}

	/**
	 * Fills the name, birthday, identity and sex controls from the first stored row; missing or
	 * empty values leave a control as it is.
	 */
	public void setuserinfo() {
		Log.e("userlist", userlist+"");
		if (userlist.size() != 0) {
			Log.e("name", userlist.get(0).get("name")+"");
			if (userlist.get(0).get("name") != null
					&& !userlist.get(0).get("name").equals("")) {
				baby_name_edit.setText(userlist.get(0).get("name") + "");
			}
			if (userlist.get(0).get("birthday") != null
					&& !userlist.get(0).get("birthday").equals("")) {
				String string = "";
					// 转成Date类型
					string = userlist.get(0).get("birthday")+"";
					// The stored value is seconds; it is wrapped as if it were milliseconds and
					// then multiplied by 1000, so "1276099200" formats as "2010-06-10" under a
					// UTC+8 default time zone. Text that is not a base-10 int makes parseInt
					// throw.
					Date date2 = new Date(Integer.parseInt(string));
					// 创建格式化日期
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
					// 格式化日期
					Log.e("date", df.format(Long.valueOf(date2.getTime() * 1000)));
				String[] birthdays = df.format(Long.valueOf(date2.getTime() * 1000)).split("-");
				// The formatted month is 1-based, and DatePicker wants 0-based, so "06" becomes 5.
				datePicker.init(Integer.parseInt(birthdays[0]),
						Integer.parseInt(birthdays[1]) - 1,
						Integer.parseInt(birthdays[2]),
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear, int dayOfMonth) {

							}
						});
			}
			// The stored identity is kept unless another one is picked before saving.
			if (userlist.get(0).get("identity") != null) {
				identity = userlist.get(0).get("identity") + "";
			}
			// Only "0" and "1" check a radio button; any other stored gender leaves the group
			// unchanged.
			if (userlist.get(0).get("gender") != null
					&& !userlist.get(0).get("gender").equals("")) {
				if (userlist.get(0).get("gender").equals("0")) {
					sexRadioGroup.check(R.id.radio_sex_one);
				} else if (userlist.get(0).get("gender").equals("1")) {
					sexRadioGroup.check(R.id.radio_sex_two);
				}
			}

		}
	}

    /**
     * A Handler with no looper argument uses the looper of the thread that creates the fragment;
     * message 1 is the only case handled.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The stored row is applied before the option tables load, so the lists used
                    // by onClick and onItemClick exist only after this message runs.
                    selectinfo();
                    selectdata();
                    break;
            }
        }
    };
}
