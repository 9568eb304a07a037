/*
 * Compares the resource ids held on this device with the peer's lists in ResourceDataUitl across
 * ten numbered categories. It then asks the server, with a signed POST, for the zip packages each
 * side lacks. initData drives the flow in order: localresource fills mapparent, macthing derives
 * sendbaby and sendparent, and babylist and parentlist turn those into comma-joined id strings for
 * getzippath. Packages for identity "1" are downloaded, unzipped and loaded into the local
 * database, advancing count against numsize. Packages for identity "0" are forwarded to the peer,
 * whose downloadEnd messages advance count2 against numsize2, and a Handler turns both counters
 * into percentages on the two bars.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.broadcastReceiver.MessageBroadcast;
import com.norsalio.broadcastReceiver.Messagelistenter;
import com.norsalio.util.AppUtil;
import com.norsalio.util.ClassifySelect;
import com.norsalio.util.Constants;
import com.norsalio.util.DownloadManager;
import com.norsalio.util.DownloadService;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.LocalityJsonUtil;
import com.norsalio.util.ResourceDataUitl;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.StreamTool;
import com.norsalio.util.ToastUtil;
import com.norsalio.util.ZipUtil;
import com.easemob.chat.EMMessage;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载的界面
 * 
 * @ClassName: Syn_ContentActivity
 * 
 */
public class Syn_ContentActivity extends BaseActivity implements OnClickListener, Messagelistenter {
	private Button interaction_but;// 返回的按钮
	private ProgressBar progressBar1;// 上面的进度条 对方进度条
	private ProgressBar progressBar2;// 下面的进度条 本地进度条
	private TextView opposite_txt;// 对方进度
	private TextView locatin_txt;// 本地进度
	private LocalityJsonUtil localityJsonUtil;
	private List<Integer> list1;
	private List<Integer> list2;
	private List<Integer> list3;
	private List<Integer> list4;
	private List<Integer> list5;
	private List<Integer> list6;
	private List<Integer> list7;
	private List<Integer> list8;
	private List<Integer> list9;
	private List<Integer> list10;
	/**
	 * Resource ids (pid) found locally, one list per category: contentlistN holds category N and
	 * is filled by localresource.
	 */
	private List<Integer> contentlist1;
	private List<Integer> contentlist2;
	private List<Integer> contentlist3;
	private List<Integer> contentlist4;
	private List<Integer> contentlist5;
	private List<Integer> contentlist6;
	private List<Integer> contentlist7;
	private List<Integer> contentlist8;
	private List<Integer> contentlist9;
	private List<Integer> contentlist10;
	/**
	 * Handler message codes: PARENT redraws the lower, local bar from count and numsize, and BABY
	 * redraws the upper, peer bar from count2 and numsize2.
	 */
	private static final int PARENT = 1;
	private DownloadManager downloadManager;
	private static final int BABY = 2;
	private JSONArray jsonarray;

	/**
	 * count rises as each local package finishes unzipping and loading; numsize grows by the
	 * number of files in each identity "1" response.
	 */
	private int count = 0;// 资源个数
	private int numsize = 0;
	/**
	 * The same pair for the peer: numsize2 grows with each identity "0" response, and count2 grows
	 * with each downloadEnd message.
	 */
	private int count2 = 0;
	private int numsize2 = 0;
	/**
	 * Keys "1" to "10" mapped to resource ids; mapparent holds the local ids and mapbaby the lists
	 * from ResourceDataUitl.
	 */
	private Map<String, List<Integer>> mapparent = new HashMap<String, List<Integer>>();
	private Map<String, List<Integer>> mapbaby = new HashMap<String, List<Integer>>();
	/**
	 * Filled by macthing: sendbaby holds ids present in mapparent but missing from mapbaby, and
	 * sendparent holds the reverse.
	 */
	private Map<String, List<Integer>> sendbaby = new HashMap<String, List<Integer>>();
	private Map<String, List<Integer>> sendparent = new HashMap<String, List<Integer>>();
	/**
	 * Cleared by download when a package looks larger than available memory; after that,
	 * getzippath stops downloads instead of starting them. Nothing here sets it back to true.
	 */
	private boolean downstate = true;

	/**
	 * Created with the activity on the main thread, so background unzip threads and listener
	 * callbacks post here rather than touching views directly.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BABY:
				// Integer percentage, e.g. count2 = 3 of numsize2 = 8 gives 300 / 8 = 37. Both
				// cases assume the total is already nonzero when the message arrives; a zero total
				// would throw ArithmeticException.
				progressBar1.setProgress(count2 * 100 / numsize2);
				opposite_txt.setText("正在下载" + count2 * 100 / numsize2 + "%");
				break;
			case PARENT:
				progressBar2.setProgress(count * 100 / numsize);
				locatin_txt.setText("正在下载" + count * 100 / numsize + "%");
				break;

			default:
				break;
			}
		}

	};

	@Override
	protected void initListener() {
		interaction_but.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		list1 = new ArrayList<Integer>();
		list2 = new ArrayList<Integer>();
		list3 = new ArrayList<Integer>();
		list4 = new ArrayList<Integer>();
		list5 = new ArrayList<Integer>();
		list6 = new ArrayList<Integer>();
		list7 = new ArrayList<Integer>();
		list8 = new ArrayList<Integer>();
		list9 = new ArrayList<Integer>();
		list10 = new ArrayList<Integer>();
		contentlist1 = new ArrayList<Integer>();
		contentlist2 = new ArrayList<Integer>();
		contentlist3 = new ArrayList<Integer>();
		contentlist4 = new ArrayList<Integer>();
		contentlist5 = new ArrayList<Integer>();
		contentlist6 = new ArrayList<Integer>();
		contentlist7 = new ArrayList<Integer>();
		contentlist8 = new ArrayList<Integer>();
		contentlist9 = new ArrayList<Integer>();
		contentlist10 = new ArrayList<Integer>();
		// mapbaby holds the static lists themselves, not copies, so the comparison sees them as
		// they stand at this moment.
		mapbaby.put("1", ResourceDataUitl.resourcelist1);
		mapbaby.put("2", ResourceDataUitl.resourcelist2);
		mapbaby.put("3", ResourceDataUitl.resourcelist3);
		mapbaby.put("4", ResourceDataUitl.resourcelist4);
		mapbaby.put("5", ResourceDataUitl.resourcelist5);
		mapbaby.put("6", ResourceDataUitl.resourcelist6);
		mapbaby.put("7", ResourceDataUitl.resourcelist7);
		mapbaby.put("8", ResourceDataUitl.resourcelist8);
		mapbaby.put("9", ResourceDataUitl.resourcelist9);
		mapbaby.put("10", ResourceDataUitl.resourcelist10);
		// Order matters: macthing needs both maps filled, and babylist and parentlist read the
		// maps it builds. The two server requests start here one after the other, and their
		// responses may arrive in either order.
		localresource();
		macthing();
		babylist();
		parentlist();

	}

	@Override
	protected void initVariable() {

	}

	@Override
	protected void initView() {
		// mActivity must be set before LocalityJsonUtil, the download manager and the broadcast
		// registration below use it.
		mActivity = this;
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		interaction_but = (Button) getView(R.id.interaction_but);
		progressBar1 = (ProgressBar) getView(R.id.opposite_progrees);
		progressBar2 = (ProgressBar) getView(R.id.locatin_progrees);
		locatin_txt = (TextView) getView(R.id.locatin_txt);
		opposite_txt = (TextView) getView(R.id.opposite_txt);
		localityJsonUtil = new LocalityJsonUtil(mActivity);
		downloadManager = DownloadService.getDownloadManager(mActivity);
		// Registers with the shared MessageBroadcast so that peer messages such as downloadEnd
		// reach this activity.
		MessageBroadcast.getInstance().setlistener(this);
	}

	@Override
	protected void initActionBar() {

	}

	@Override
	protected int getContentView() {
		return R.layout.syn_content;
	}

	/**
	 * Queries each category with selecttypeN(0) and parses every row's "pid" as an int; a pid that
	 * isn't an integer string throws out of initData. Calling this again would append duplicates,
	 * because the contentlist fields are never cleared.
	 */
	public void localresource() {
		ClassifySelect classifySelect = new ClassifySelect(mActivity);
		List<Map<String, Object>> list1 = classifySelect.selecttype1(0);
		for (int i = 0; i < list1.size(); i++) {
			contentlist1.add(Integer.parseInt(list1.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list2 = classifySelect.selecttype2(0);
		for (int i = 0; i < list2.size(); i++) {
			contentlist2.add(Integer.parseInt(list2.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list3 = classifySelect.selecttype3(0);
		for (int i = 0; i < list3.size(); i++) {
			contentlist3.add(Integer.parseInt(list3.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list4 = classifySelect.selecttype4(0);
		for (int i = 0; i < list4.size(); i++) {
			contentlist4.add(Integer.parseInt(list4.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list5 = classifySelect.selecttype5(0);
		for (int i = 0; i < list5.size(); i++) {
			contentlist5.add(Integer.parseInt(list5.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list6 = classifySelect.selecttype6(0);
		for (int i = 0; i < list6.size(); i++) {
			contentlist6.add(Integer.parseInt(list6.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list7 = classifySelect.selecttype7(0);
		for (int i = 0; i < list7.size(); i++) {
			contentlist7.add(Integer.parseInt(list7.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list8 = classifySelect.selecttype8(0);
		for (int i = 0; i < list8.size(); i++) {
			contentlist8.add(Integer.parseInt(list8.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list9 = classifySelect.selecttype9(0);
		for (int i = 0; i < list9.size(); i++) {
			contentlist9.add(Integer.parseInt(list9.get(i).get("pid").toString()));
		}
		List<Map<String, Object>> list10 = classifySelect.selecttype10(0);
		for (int i = 0; i < list10.size(); i++) {
			contentlist10.add(Integer.parseInt(list10.get(i).get("pid").toString()));
		}

		mapparent.put("1", contentlist1);
		mapparent.put("2", contentlist2);
		mapparent.put("3", contentlist3);
		mapparent.put("4", contentlist4);
		mapparent.put("5", contentlist5);
		mapparent.put("6", contentlist6);
		mapparent.put("7", contentlist7);
		mapparent.put("8", contentlist8);
		mapparent.put("9", contentlist9);
		mapparent.put("10", contentlist10);

	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; it starts MainActivity without finishing this screen.
		switch (v.getId()) {
		case R.id.interaction_but:
			Intent intent = new Intent(mActivity, MainActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * 发给宝宝的资源
	 */
	public void macthing() {
		// Set difference per category. If parent "2" holds [4,5,6] and baby holds [5], then
		// sendbaby "2" becomes [4,6]; in the second loop, sendparent "2" becomes [] because 5 is
		// already local.
		Iterator<Map.Entry<String, List<Integer>>> it1 = mapparent.entrySet().iterator();
		while (it1.hasNext()) {
			Map.Entry entry = it1.next();
			String key = entry.getKey().toString();
			List<Integer> list = mapparent.get(key);

			// From initData both maps carry keys "1" to "10", so in that flow the else branch runs
			// for every key.
			if (!mapbaby.containsKey(key)) {
				sendbaby.put(key, list);
			} else {
				List<Integer> list2 = mapbaby.get(key);
				List<Integer> list3 = new ArrayList<Integer>();

				// A missing or empty baby list sends the whole parent list; this stores that same
				// list object, not a copy. An empty parent list falls to the loop and yields an
				// empty list.
				if ((list2 == null || list2.size() == 0) && (list != null && list.size() > 0)) {
					sendbaby.put(key, list);
				} else {
					for (int i = 0; i < list.size(); i++) {
						if (!list2.contains(list.get(i))) {
							list3.add(list.get(i));
						}
					}
					sendbaby.put(key, list3);
				}

			}

		}
		// 发给家长的资源
		Iterator<Map.Entry<String, List<Integer>>> it2 = mapbaby.entrySet().iterator();
		while (it2.hasNext()) {
			Map.Entry entry = it2.next();
			String key = entry.getKey().toString();
			List<Integer> list = mapbaby.get(key);

			if (!mapparent.containsKey(key)) {
				sendparent.put(key, list);
			} else {
				List<Integer> list2 = mapparent.get(key);
				List<Integer> list3 = new ArrayList<Integer>();
				// Here only an empty, non-null local list sends the whole baby list; every other
				// case is filtered item by item against the local ids.
				if ((list2 != null && list2.size() == 0) && (list != null && list.size() > 0)) {
					sendparent.put(key, list);
				} else {
					for (int i = 0; i < list.size(); i++) {
						if (!list2.contains(list.get(i))) {
							list3.add(list.get(i));
						}
					}
					sendparent.put(key, list3);
				}

			}

		}

	}

	/**
	 * Builds one id string per category from sendbaby. Prepending reverses the order: [4,6]
	 * becomes "4," and then "6,4,", and the trim below leaves "6,4". A category with no ids stays
	 * "".
	 */
	public void babylist() {
		String c1 = "";
		String c2 = "";
		String c3 = "";
		String c4 = "";
		String c5 = "";
		String c6 = "";
		String c7 = "";
		String c8 = "";
		String c9 = "";
		String c10 = "";
		if (sendbaby.containsKey("1")) {
			List<Integer> list = sendbaby.get("1");
			Log.e("list", list.size() + "--");
			for (int i = 0; i < list.size(); i++) {
				c1 = list.get(i) + "," + c1;
			}
		}
		if (sendbaby.containsKey("2")) {
			List<Integer> list = sendbaby.get("2");
			for (int i = 0; i < list.size(); i++) {
				c2 = list.get(i) + "," + c2;
			}
		}
		if (sendbaby.containsKey("3")) {
			List<Integer> list = sendbaby.get("3");
			for (int i = 0; i < list.size(); i++) {
				c3 = list.get(i) + "," + c3;
			}
		}
		if (sendbaby.containsKey("4")) {
			List<Integer> list = sendbaby.get("4");
			for (int i = 0; i < list.size(); i++) {
				c4 = list.get(i) + "," + c4;
			}
		}
		if (sendbaby.containsKey("5")) {
			List<Integer> list = sendbaby.get("5");
			for (int i = 0; i < list.size(); i++) {
				c5 = list.get(i) + "," + c5;
			}
		}
		if (sendbaby.containsKey("6")) {
			List<Integer> list = sendbaby.get("6");
			for (int i = 0; i < list.size(); i++) {
				c6 = list.get(i) + "," + c6;
			}
		}
		if (sendbaby.containsKey("7")) {
			List<Integer> list = sendbaby.get("7");
			for (int i = 0; i < list.size(); i++) {
				c7 = list.get(i) + "," + c7;
			}
		}
		if (sendbaby.containsKey("8")) {
			List<Integer> list = sendbaby.get("8");
			for (int i = 0; i < list.size(); i++) {
				c8 = list.get(i) + "," + c8;
			}
		}
		if (sendbaby.containsKey("9")) {
			List<Integer> list = sendbaby.get("9");
			for (int i = 0; i < list.size(); i++) {
				c9 = list.get(i) + "," + c9;
			}
		}
		if (sendbaby.containsKey("10")) {
			List<Integer> list = sendbaby.get("10");
			for (int i = 0; i < list.size(); i++) {
				c10 = list.get(i) + "," + c10;
			}
		}
		// Drops the trailing comma left by the prepend loop; empty strings are skipped so
		// substring never gets -1.
		if (!c1.equals("")) {
			c1 = c1.substring(0, c1.length() - 1);
		}
		if (!c2.equals("")) {
			c2 = c2.substring(0, c2.length() - 1);
		}
		if (!c3.equals("")) {
			c3 = c3.substring(0, c3.length() - 1);
		}
		if (!c4.equals("")) {
			c4 = c4.substring(0, c4.length() - 1);
		}
		if (!c5.equals("")) {
			c5 = c5.substring(0, c5.length() - 1);
		}
		if (!c6.equals("")) {
			c6 = c6.substring(0, c6.length() - 1);
		}
		if (!c7.equals("")) {
			c7 = c7.substring(0, c7.length() - 1);
		}
		if (!c8.equals("")) {
			c8 = c8.substring(0, c8.length() - 1);
		}
		if (!c9.equals("")) {
			c9 = c9.substring(0, c9.length() - 1);
		}
		if (!c10.equals("")) {
			c10 = c10.substring(0, c10.length() - 1);
		}
		// Identity "0": the packages returned here are not downloaded but sent on to the peer.
		getzippath(Constants.GETZIPPATH, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, "0");
	}

	public void parentlist() {
		// Same string building as babylist but from sendparent, sending identity "1" so the
		// returned packages are downloaded to this device.
		String c1 = "";
		String c2 = "";
		String c3 = "";
		String c4 = "";
		String c5 = "";
		String c6 = "";
		String c7 = "";
		String c8 = "";
		String c9 = "";
		String c10 = "";
		if (sendparent.containsKey("1")) {
			List<Integer> list = sendparent.get("1");
			for (int i = 0; i < list.size(); i++) {
				c1 = list.get(i) + "," + c1;
			}
		}
		if (sendparent.containsKey("2")) {
			List<Integer> list = sendparent.get("2");
			for (int i = 0; i < list.size(); i++) {
				c2 = list.get(i) + "," + c2;
			}
		}
		if (sendparent.containsKey("3")) {
			List<Integer> list = sendparent.get("3");
			for (int i = 0; i < list.size(); i++) {
				c3 = list.get(i) + "," + c3;
			}
		}
		if (sendparent.containsKey("4")) {
			List<Integer> list = sendparent.get("4");
			for (int i = 0; i < list.size(); i++) {
				c4 = list.get(i) + "," + c4;
			}
		}
		if (sendparent.containsKey("5")) {
			List<Integer> list = sendparent.get("5");
			for (int i = 0; i < list.size(); i++) {
				c5 = list.get(i) + "," + c5;
			}
		}
		if (sendparent.containsKey("6")) {
			List<Integer> list = sendparent.get("6");
			for (int i = 0; i < list.size(); i++) {
				c6 = list.get(i) + "," + c6;
			}
		}
		if (sendparent.containsKey("7")) {
			List<Integer> list = sendparent.get("7");
			for (int i = 0; i < list.size(); i++) {
				c7 = list.get(i) + "," + c7;
			}
		}
		if (sendparent.containsKey("8")) {
			List<Integer> list = sendparent.get("8");
			for (int i = 0; i < list.size(); i++) {
				c8 = list.get(i) + "," + c8;
			}
		}
		if (sendparent.containsKey("9")) {
			List<Integer> list = sendparent.get("9");
			for (int i = 0; i < list.size(); i++) {
				c9 = list.get(i) + "," + c9;
			}
		}
		if (sendparent.containsKey("10")) {
			List<Integer> list = sendparent.get("10");
			for (int i = 0; i < list.size(); i++) {
				c10 = list.get(i) + "," + c10;
			}
		}
		if (!c1.equals("")) {
			c1 = c1.substring(0, c1.length() - 1);
		}
		if (!c2.equals("")) {
			c2 = c2.substring(0, c2.length() - 1);
		}
		if (!c3.equals("")) {
			c3 = c3.substring(0, c3.length() - 1);
		}
		if (!c4.equals("")) {
			c4 = c4.substring(0, c4.length() - 1);
		}
		if (!c5.equals("")) {
			c5 = c5.substring(0, c5.length() - 1);
		}
		if (!c6.equals("")) {
			c6 = c6.substring(0, c6.length() - 1);
		}
		if (!c7.equals("")) {
			c7 = c7.substring(0, c7.length() - 1);
		}
		if (!c8.equals("")) {
			c8 = c8.substring(0, c8.length() - 1);
		}
		if (!c9.equals("")) {
			c9 = c9.substring(0, c9.length() - 1);
		}
		if (!c10.equals("")) {
			c10 = c10.substring(0, c10.length() - 1);
		}
		getzippath(Constants.GETZIPPATH, c1, c2, c3, c4, c5, c6, c7, c8, c9, c10, "1");
	}

	/**
	 * 
	 * @Title: getzippath
	 *         @Description:
	 *         带签名请求各分类资源的压缩包地址
	 */
	public void getzippath(String url, String c1, String c2, String c3, String c4, String c5, String c6, String c7, String c8, String c9, String c10,
			final String identity) {
		// Each call replaces jsonarray; the identity "0" response collects into whatever array the
		// field holds when it is processed.
		jsonarray = new JSONArray();
		RequestParams rp = new RequestParams();
		// timestamp format v
		// sign
		// c1 c2 c3 c4 c5 c6 c7 c8 c9 c10
		String timestamp = System.currentTimeMillis() + "";
		// Only non-empty category strings go into the signed map. The signature therefore covers
		// timestamp, format, v and the categories that have ids.
		Map<String, String> map = new HashMap<String, String>();
		map.put("timestamp", timestamp);
		map.put("format", "json");
		map.put("v", "1.0");
		if (!c1.equals("")) {
			map.put("c1", c1);
		}
		if (!c2.equals("")) {
			map.put("c2", c2);
		}
		if (!c3.equals("")) {
			map.put("c3", c3);
		}
		if (!c4.equals("")) {
			map.put("c4", c4);
		}
		if (!c5.equals("")) {
			map.put("c5", c5);
		}
		if (!c6.equals("")) {
			map.put("c6", c6);
		}
		if (!c7.equals("")) {
			map.put("c7", c7);
		}
		if (!c8.equals("")) {
			map.put("c8", c8);
		}
		if (!c9.equals("")) {
			map.put("c9", c9);
		}
		if (!c10.equals("")) {
			map.put("c10", c10);
		}
		rp.addBodyParameter("timestamp", timestamp);
		rp.addBodyParameter("format", "json");
		rp.addBodyParameter("v", "1.0");
		rp.addBodyParameter("sign", SendNetUitl.getSignature(map));
		// The body still carries all ten categories, with empty ones sent as empty strings.
		rp.addBodyParameter("c1", c1);
		rp.addBodyParameter("c2", c2);
		rp.addBodyParameter("c3", c3);
		rp.addBodyParameter("c4", c4);
		rp.addBodyParameter("c5", c5);
		rp.addBodyParameter("c6", c6);
		rp.addBodyParameter("c7", c7);
		rp.addBodyParameter("c8", c8);
		rp.addBodyParameter("c9", c9);
		rp.addBodyParameter("c10", c10);
		MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> stringResponseInfo) {
				Log.e("result", stringResponseInfo.result + "");
				// Any status other than 200 only shows a toast; the completion check below is
				// skipped.
				if (stringResponseInfo.statusCode != 200) {
					ToastUtil.show(mActivity, "网络错误");
				} else {
					Map<String, Object> map = JsonUtils.parseData(stringResponseInfo.result);
					String ret = String.valueOf(map.get("ret"));
					String message = (String) map.get("message");
					// The reply counts as valid only when ret, turned into a string, reads exactly
					// "1.0"; anything else shows the verification toast.
					if (ret != null && ret.equals("1.0")) {
						Map<String, Object> result = (Map<String, Object>) map.get("result");
						// 类型key 资源列表
						for (Iterator iter = result.entrySet().iterator(); iter.hasNext();) {
							Map.Entry element = (Map.Entry) iter.next();
							String key = element.getKey().toString();// 分类
							// json对象
							if (element.getValue() != null && !element.getValue().toString().equals("[]")) {
								Map<String, Object> radiumlist = (Map<String, Object>) element.getValue();
								if (radiumlist == null || radiumlist.equals("[]")) {
									continue;
								} else {
									// The file count is added to the total before any file is
									// handled, so progress divides by the full size of this
									// response.
									List<Map<String, Object>> list = (List<Map<String, Object>>) radiumlist.get("files");
									if (identity.equals("1")) {
										numsize += list.size();
									} else if (identity.equals("0")) {
										numsize2 += list.size();
									}

									for (int i = 0; i < list.size(); i++) {
										String zip = list.get(i).get("zip") + "";
										// pid and fileSize are parsed through Float from their
										// string form, so a pid of "12" or 12.0 both give the int
										// 12.
										double pid = Float.valueOf(list.get(i).get("pid") + "");
										double fileSize = Float.valueOf(list.get(i).get("fileSize") + "");

										if (identity.equals("1")) {// 家长需要下载资源

											// Once downstate has been cleared, each later file in
											// this response stops all downloads instead of
											// queueing a new one.
											if (downstate) {
												download(zip, (int) pid);
											} else {// 内存不足
												try {
													downloadManager.stopAllDownload();
												} catch (DbException e) {
													e.printStackTrace();
												}
											}

										} else {// 发资源给宝宝

											// The category key must be an integer string; if
											// parseInt or put fails, the exception is swallowed
											// and that file is left out of jsonarray.
											try {
												JSONObject jsonobject = new JSONObject();
												jsonobject.put("pid", (int) pid);
												jsonobject.put("zip", zip);
												jsonobject.put("classify", Integer.parseInt(key));
												jsonarray.put(jsonobject);
											} catch (Exception e) {

											}

										}

									}
								}
							}

						}
						// 发资源
						if (identity.equals("0")) {
							// The collected array goes to the peer only when a peer id is set in
							// ResourceDataUitl.oppgotyeid; otherwise nothing is sent.
							String oppid = ResourceDataUitl.oppgotyeid;
							if (oppid != null && !oppid.equals("")) {
								HuanxinUitls.getInstance().downloadResources("downloadResources", oppid, jsonarray);
							}

						}
					} else {
						ToastUtil.show(mActivity, "验证有误");
					}
					// Runs after every 200 response, even a rejected one. With no files for a
					// side, total and done are both 0, so that bar jumps to 100% at once.
					if (numsize == count) {
						progressBar2.setMax(100);
						progressBar2.setProgress(100);
						locatin_txt.setText("100%");
					}
					if (numsize2 == count2) {
						progressBar1.setMax(100);
						progressBar1.setProgress(100);
						opposite_txt.setText("100%");
					}

				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ToastUtil.show(mActivity, "服务器异常");
			}
		});

	}

	/**
	 * Target is FileurL plus the part of the path after the last "/", e.g. "res/abc.zip" gives
	 * FileurL + "abc.zip".
	 */
	public void download(String filedownpath, int pid) {
		if (filedownpath == null || filedownpath.equals("")) {
			return;
		}
		int start = filedownpath.lastIndexOf("/");
		final String tager = MyApplication.FileurL + filedownpath.substring(start + 1);
		try {
			// Treats the path as a local file and compares its available byte count with
			// AppUtil.getAvailMemory plus 50. If the path cannot be opened this way, the exception
			// is swallowed and the download goes ahead.
			InputStream is = new FileInputStream(new File(filedownpath));
			if (is.available() > AppUtil.getAvailMemory(getApplicationContext()) + 50) {
				ToastUtil.show(getApplicationContext(), "内存不足,请清理内存。");
				downstate = false;
				return;
			}
		} catch (Exception e2) {

		}
		try {
			// Queues the package with tager as its save location; a DbException from the manager
			// is logged and the package is skipped.
			downloadManager.addNewDownload(filedownpath, tager, tager, true, false, new RequestCallBack<File>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {

				}

				@Override
				public void onSuccess(ResponseInfo<File> responseInfo) {
					try {
						// Unzipping and database loading run on a separate thread so they stay off
						// the main thread that delivers this callback.
						new Thread() {
							@Override
							public void run() {
								// Extracts into a folder named after the pid, which is where
								// db.json is read from next.
								ZipUtil.Unzip(tager, MyApplication.FileurL + pid + "/");
								ZipUtil.getAllFiles(new File(MyApplication.FileurL), "");
								FileInputStream file;
								try {
									file = new FileInputStream(new File(MyApplication.FileurL + pid + "/" + "db.json"));
									InputStream is;
									is = new BufferedInputStream(file);
									// Loads the package's db.json into the local database, then
									// deletes the downloaded zip.
									localityJsonUtil.locationinitDB(StreamTool.readText(is));
									new File(tager).delete();
									new File(MyApplication.FileurL + pid + "/" + "db.json");
									// Several packages finish on their own threads at once.
									synchronized (Syn_ContentActivity.this) {
										count++;
									}
									// Counted only after a successful load, so the local bar
									// reaches 100% only when every package in numsize has been
									// processed.
									handler.sendEmptyMessage(PARENT);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						}.start();

					} catch (Exception e) {
					}
				}

				// Failed downloads are ignored and never counted, which also keeps the local bar
				// below 100%.
				@Override
				public void onFailure(HttpException error, String msg) {
				}

			});

		} catch (DbException e) {
			LogUtils.e(e.getMessage(), e);
		}
	}

	/**
	 * Of the listener callbacks, only downloadEnd acts; every other peer message is ignored on
	 * this screen.
	 */
	@Override
	public void exmodel(final EMMessage message) {
	}

	@Override
	public void switchClassify(EMMessage msg) {
	}

	@Override
	public void display(EMMessage msg) {
	}

	@Override
	public void play(EMMessage msg) {
	}

	@Override
	public void stopPlay(EMMessage msg) {
	}

	@Override
	public void playEnd(EMMessage msg) {
	}

	@Override
	public void luminance(EMMessage msg) {
	}

	@Override
	public void animateApplaud(EMMessage msg) {

	}

	@Override
	public void animateStar(EMMessage msg) {
	}

	@Override
	public void animatePraise(EMMessage msg) {
	}

	@Override
	public void cosplayList(EMMessage msg) {
	}

	@Override
	public void cancelCosplayList(EMMessage msg) {
	}

	@Override
	public void pausePlay(EMMessage msg) {
	}

	@Override
	public void resumePlay(EMMessage msg) {
	}

	@Override
	public void swithPlayModel(EMMessage msg) {
	}

	@Override
	public void download(EMMessage msg) {
	}

	@Override
	public void downloadResources(EMMessage msg) {
	}

	@Override
	public void downloadEnd(EMMessage msg) {
		// Each downloadEnd message counts one package as finished by the peer and redraws the
		// upper bar.
		count2++;
		handler.sendEmptyMessage(BABY);
	}

	@Override
	public void resources(EMMessage msg) {
	}

	@Override
	public void directiveRes(EMMessage msg) {
	}

	@Override
	public void online(EMMessage msg) {
	}

	@Override
	public void offline(EMMessage msg) {
	}

	@Override
	public void switchModel(EMMessage msg) {
	}

	@Override
	public void ping(EMMessage msg) {
	}

	@Override
	public void switchToBabyModel(EMMessage msg) {
	}

	@Override
	public void joinFamily(EMMessage msg) {
	}

	@Override
	public void quitFamily(EMMessage msg) {
	}

	@Override
	public void mute(EMMessage msg) {
	}

}
