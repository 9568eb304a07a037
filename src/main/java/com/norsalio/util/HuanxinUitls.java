/*
 * Wraps the Easemob chat SDK in two ways: it controls voice calls through EMChatManager, and it
 * sends command messages. Each sender builds a CMD-type EMMessage whose body carries the action
 * string, addresses it to a user id, attaches its own typed attributes and sends it asynchronously
 * with a callback that only logs. On the receiving side, message() reads integer id arrays stored
 * under the keys "1" to "10", appends them to the matching static lists in ResourceDataUitl, then
 * removes duplicates from every list. Most senders call setAppInited first; sendModel,
 * switchModel, sendfinger and sendcosplist do not.
 */
package com.norsalio.util;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EMNetworkUnconnectedException;
import com.easemob.exceptions.EMNoActiveCallException;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

/**
 * 该类用于封装环信的方法 和 发送消息的方法
 */
public class HuanxinUitls {
	public Context context;
	/**
	 * Shared instance; being public and static, any caller can read or replace it, and getInstance
	 * returns whatever it holds when it is non-null.
	 */
	public static HuanxinUitls huanxinUitls;

	/**
	 * Creates the instance lazily on the first call and returns the same object afterwards.
	 */
	public static HuanxinUitls getInstance() {

		if (huanxinUitls == null) {
			huanxinUitls = new HuanxinUitls();
		}
		return huanxinUitls;
	}

	// 拨打电话
	public void playcall(String uid) {
		// SDK对外的所有接口都在EMChatManager类中。
		try {

			// uid代表想要通话的好友id
			EMChatManager.getInstance().makeVoiceCall(uid);
			// Reached only when makeVoiceCall did not throw; a service-not-ready failure is
			// printed and swallowed below, so the caller cannot tell whether dialing started.
			Log.e("play", "拨号中");

		} catch (EMServiceNotReadyException e) {
			// 服务未就绪

			e.printStackTrace();
		}
	}

	// 接听电话
	public void answer() {

		// Both failure cases are printed and swallowed, so the "answer" log line is the only trace
		// that a call was actually answered.
		try {
			EMChatManager.getInstance().answerCall();
			Log.e("answer", "应答");

		} catch (EMNoActiveCallException e) {
			// 没有激活的通话异常。
			// 可能没有电话接入

			e.printStackTrace();
		} catch (EMNetworkUnconnectedException e) {
			// 网络连接异常。
			// 确保设备已连,以及连接的网络是否可用。

			e.printStackTrace();
		}
	}

	// 拒接电话
	public void stopcall() {

		// Rejecting with no incoming call raises EMNoActiveCallException, which is printed and
		// ignored; nothing is logged on success.
		try {
			EMChatManager.getInstance().rejectCall();

		} catch (EMNoActiveCallException e) {
			// 当前没有可以拒接的电话。

			e.printStackTrace();
		}
	}

	// 挂断电话
	public void close() {
		Log.e("phone", "电话挂断");

		// endCall is not wrapped in a try, unlike the other call methods; after it returns,
		// setAppInited is called, the same call most senders make before building a message.
		EMChatManager.getInstance().endCall();
		EMChat.getInstance().setAppInited();
	}

	/**
	 * Sends the action with three attributes, classify, pid and name, to the user uid; the context
	 * argument is not read here.
	 */
	public void send(String action, Context context, final int classify, final int pid, final String name, String uid) {
		EMChat.getInstance().setAppInited();
		// CMD messages carry an action rather than displayable text, so every sender puts its
		// payload in attributes next to the CmdMessageBody.
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		// setReceipt sets the recipient id; each sender follows the same sequence: create, set
		// recipient, set attributes, add body, send.
		cmdMsg.setReceipt(uid);

		cmdMsg.setAttribute("classify", classify);
		cmdMsg.setAttribute("pid", pid);
		cmdMsg.setAttribute("name", name);
		cmdMsg.addBody(cmdBody);

		// sendMessage returns at once; one of the callbacks runs later, and cmdMsg and the final
		// parameters are captured for its logging.
		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {
				try {
					// The getters throw EaseMobException when an attribute is absent; that is
					// caught and only printed, so a logging failure never affects the send.
					Log.e("send",
							"发送成功" + cmdMsg.toString() + "---" + cmdMsg.getStringAttribute("name") + cmdMsg.getIntAttribute("pid") + "--" + cmdMsg.getIntAttribute("classify"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

			// Progress reports are ignored by this callback and by all the other senders'
			// callbacks.
			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				// The error code and text are discarded, so a failed send leaves only this generic
				// log line and is not reported to the caller.
				Log.e("send", "发送失败");
			}
		});

	}

	/**
	 * The simplest sender: only the action string is sent, with no attributes.
	 */
	public void sendanimer(String action, String uid) {
		EMChat.getInstance().setAppInited();
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.e("send", "发送成功" + cmdMsg.toString());
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	/**
	 * Carries a single int attribute, pid.
	 */
	public void sendonline(String action, String uid, int pid) {
		EMChat.getInstance().setAppInited();
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);

		cmdMsg.setReceipt(uid);
		cmdMsg.setAttribute("pid", pid);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.e("send", "发送成功" + cmdMsg.toString());
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	/**
	 * Sends mid, name and success to gotyeuid; unlike the other senders' int ids, mid is a string
	 * attribute.
	 */
	public void sendok(String action, String gotyeuid, String mid, String name, boolean success) {
		EMChat.getInstance().setAppInited();
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(gotyeuid);

		cmdMsg.setAttribute("mid", mid);
		cmdMsg.setAttribute("name", name);
		cmdMsg.setAttribute("success", success);
		// The msg attribute is always the empty string.
		cmdMsg.setAttribute("msg", "");
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.e("ok", "发送成功" + cmdMsg.toString());
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("sendok", "发送失败");
			}
		});

	}

	/**
	 * Attaches the JSONArray itself as the "resources" attribute, and the success log reads it
	 * back.
	 */
	public void downloadResources(String action, String gotyeuid, JSONArray resources) {
		EMChat.getInstance().setAppInited();
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(gotyeuid);

		cmdMsg.setAttribute("resources", resources);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {
				try {
					
					Log.e("ok", "发送成功" + cmdMsg.getJSONArrayAttribute("resources"));
				} catch (EaseMobException e) {

					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("sendok", "发送失败");
			}
		});

	}

	// 灯亮灭
	public void sendlumice(String action, String uid, int value) {
		// Carries a single int attribute, value; its range is not checked here.
		EMChat.getInstance().setAppInited();
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		cmdMsg.setAttribute("value", value);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.e("send", "发送成功" + cmdMsg.toString());
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	// 发送模式
	public void sendModel(String action, final int model, String uid) {

		// Unlike send and sendlumice, this method does not call setAppInited before building the
		// message.
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		cmdMsg.setAttribute("model", model);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				try {
					Log.e("send", "发送成功" + cmdMsg.toString() + cmdMsg.getIntAttribute("model"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	/**
	 * 切换模式
	 */
	public void switchModel(String action, final int model, String uid, int pid) {

		// Same as sendModel but also carries pid; the success log prints only model.
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		cmdMsg.setAttribute("model", model);
		cmdMsg.setAttribute("pid", pid);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				try {
					Log.e("send", "发送成功" + cmdMsg.toString() + cmdMsg.getIntAttribute("model"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	// 发送手指坐标
	public void sendfinger(String action, String uid, int widtn, int heigth, int x, int y) {

		// The surface size goes under "w" and "h" and the point under "x" and "y", so a receiver
		// can rescale the coordinates to its own size; for example, (540, 960) on a 1080x1920
		// surface is the centre.
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		cmdMsg.setAttribute("w", widtn);
		cmdMsg.setAttribute("h", heigth);
		cmdMsg.setAttribute("x", x);
		cmdMsg.setAttribute("y", y);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				try {
					Log.e("send", "发送成功" + cmdMsg.toString() + " x " + cmdMsg.getIntAttribute("x") + " y "
							+ cmdMsg.getIntAttribute("y"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	// 发送cosp人物图片的作品集合
	public void sendcosplist(String action, String uid, JSONArray img) {

		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		// The image collection is attached as a JSONArray under "img".
		cmdMsg.setAttribute("img", img);
		cmdMsg.addBody(cmdBody);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				try {
					Log.e("send", "发送成功" + cmdMsg.toString() + cmdMsg.getJSONArrayAttribute("img"));
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	// 发送静音
	public void sendmute(String action, String uid, boolean mutestate) {
		EMChat.getInstance().setAppInited();
		final EMMessage cmdMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
		final CmdMessageBody cmdBody = new CmdMessageBody(action);
		cmdMsg.setReceipt(uid);

		cmdMsg.addBody(cmdBody);
		// The boolean is stored under "mute"; here it is attached after the body, whereas the
		// other senders attach the body last.
		cmdMsg.setAttribute("mute", mutestate);

		EMChatManager.getInstance().sendMessage(cmdMsg, new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.e("send", "发送成功" + cmdMsg.toString());
			}

			@Override
			public void onProgress(int arg0, String arg1) {

			}

			@Override
			public void onError(int arg0, String arg1) {

				Log.e("send", "发送失败");
			}
		});

	}

	// 从消息中读取各类资源的pid列表
	public void message(EMMessage msg) {
		// A single try covers every step, and getJSONArrayAttribute throws when a key is absent.
		// The arrays are read in the order 1, 2, 3, 6, 7, 8, 10, 4, 5, 9. If "7" is missing, ids
		// from 1, 2, 3 and 6 are already appended, the later keys are skipped and no list is
		// deduplicated.
		try {

			JSONArray jsonarray1 = msg.getJSONArrayAttribute("1");
			// Only arrays 1, 2, 3 and 6 are logged before they are read.
			Log.e("jsonarray1", jsonarray1.toString());
			for (int i = 0; i < jsonarray1.length(); i++) {
				// getInt throws JSONException when an element cannot be read as an int; the outer
				// catch ends the whole method at that point.
				int pid = jsonarray1.getInt(i);
				ResourceDataUitl.resourcelist1.add(pid);
			}

			JSONArray jsonarray2 = msg.getJSONArrayAttribute("2");
			Log.e("jsonarray2", jsonarray2.toString());
			for (int i = 0; i < jsonarray2.length(); i++) {
				int pid = jsonarray2.getInt(i);
				ResourceDataUitl.resourcelist2.add(pid);
			}

			JSONArray jsonarray3 = msg.getJSONArrayAttribute("3");
			Log.e("jsonarray3", jsonarray3.toString());
			for (int i = 0; i < jsonarray3.length(); i++) {
				int pid = jsonarray3.getInt(i);
				ResourceDataUitl.resourcelist3.add(pid);
			}

			JSONArray jsonarray6 = msg.getJSONArrayAttribute("6");
			Log.e("jsonarray6", jsonarray6.toString());
			for (int i = 0; i < jsonarray6.length(); i++) {
				int pid = jsonarray6.getInt(i);
				ResourceDataUitl.resourcelist6.add(pid);
			}

			JSONArray jsonarray7 = msg.getJSONArrayAttribute("7");
			for (int i = 0; i < jsonarray7.length(); i++) {
				int pid = jsonarray7.getInt(i);
				ResourceDataUitl.resourcelist7.add(pid);
			}

			JSONArray jsonarray8 = msg.getJSONArrayAttribute("8");
			for (int i = 0; i < jsonarray8.length(); i++) {
				int pid = jsonarray8.getInt(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("pid", pid);
				ResourceDataUitl.resourcelist8.add(pid);
			}

			JSONArray jsonarray = msg.getJSONArrayAttribute("10");
			for (int i = 0; i < jsonarray.length(); i++) {
				int pid = jsonarray.getInt(i);
				ResourceDataUitl.resourcelist10.add(pid);
			}

			JSONArray jsonarray4 = msg.getJSONArrayAttribute("4");
			for (int i = 0; i < jsonarray4.length(); i++) {
				int pid = jsonarray4.getInt(i);
				ResourceDataUitl.resourcelist4.add(pid);
			}

			JSONArray jsonarray5 = msg.getJSONArrayAttribute("5");
			for (int i = 0; i < jsonarray5.length(); i++) {
				int pid = jsonarray5.getInt(i);
				ResourceDataUitl.resourcelist5.add(pid);
			}

			JSONArray jsonarray9 = msg.getJSONArrayAttribute("9");
			for (int i = 0; i < jsonarray9.length(); i++) {
				int pid = jsonarray9.getInt(i);
				ResourceDataUitl.resourcelist9.add(pid);
			}

			// 删去集合中的重复元素
			for (int i = 0; i < ResourceDataUitl.resourcelist1.size(); i++) {
				// Walks j from the end down to i + 1 and removes each later entry equal to entry
				// i, so the first occurrence and the original order are kept. Going backwards
				// means a removal only shifts entries above j. For example, [5,3,5,3,5] gives
				// [5,3,3] after i=0 and [5,3] after i=1. The j loop is nested, so cost grows with
				// the square of the list size.
				for (int j = ResourceDataUitl.resourcelist1.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist1.get(i), ResourceDataUitl.resourcelist1.get(j))) {
						// j is an int, so this is List.remove(int), which removes by position;
						// with boxed ids, remove(Object) would instead delete the first equal
						// value.
						ResourceDataUitl.resourcelist1.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist2.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist2.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist2.get(i), ResourceDataUitl.resourcelist2.get(j))) {
						ResourceDataUitl.resourcelist2.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist3.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist3.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist3.get(i), ResourceDataUitl.resourcelist3.get(j))) {
						ResourceDataUitl.resourcelist3.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist4.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist4.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist4.get(i), ResourceDataUitl.resourcelist4.get(j))) {
						ResourceDataUitl.resourcelist4.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist5.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist5.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist5.get(i), ResourceDataUitl.resourcelist5.get(j))) {
						ResourceDataUitl.resourcelist5.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist6.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist6.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist6.get(i), ResourceDataUitl.resourcelist6.get(j))) {
						ResourceDataUitl.resourcelist6.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist7.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist7.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist7.get(i), ResourceDataUitl.resourcelist7.get(j))) {
						ResourceDataUitl.resourcelist7.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist8.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist8.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist8.get(i), ResourceDataUitl.resourcelist8.get(j))) {
						ResourceDataUitl.resourcelist8.remove(j);
					}

				}
			}

			for (int i = 0; i < ResourceDataUitl.resourcelist9.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist9.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist9.get(i), ResourceDataUitl.resourcelist9.get(j))) {
						ResourceDataUitl.resourcelist9.remove(j);
					}

				}
			}

			// Lists are deduplicated in the order 1 to 10, whereas they were filled in a different
			// order.
			for (int i = 0; i < ResourceDataUitl.resourcelist10.size(); i++) {
				for (int j = ResourceDataUitl.resourcelist10.size() - 1; j > i; j--) {
					if (sameValue(ResourceDataUitl.resourcelist10.get(i), ResourceDataUitl.resourcelist10.get(j))) {
						ResourceDataUitl.resourcelist10.remove(j);
					}

				}
			}
		} catch (Exception e) {
			// Every failure, including a missing key or a bad element, ends up here and is only
			// logged; the ids added before the failure remain in the lists.
			Log.e("error", e.toString());
		}

	}

	// 按值比较两个元素，null也可比较
	private static boolean sameValue(Object first, Object second) {
		// Two nulls count as equal, and null never equals a non-null value; equals compares boxed
		// Integers by value, whereas == could fail for values outside the small autobox cache.
		return first == null ? second == null : first.equals(second);
	}
}
