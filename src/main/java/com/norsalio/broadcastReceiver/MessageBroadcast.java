/*
 * Turns chat SDK command messages into app state changes and listener callbacks. message(Context)
 * registers cmdMessageReceiver for the SDK's command broadcast. onReceive pulls out the EMMessage,
 * applies a few side effects for resources, switchToBabyModel and directiveRes, then hands the
 * action to message(String, EMMessage). That method updates the shared static state in
 * ResourceDataUitl (count and the userlist member maps) for ping, presence, mode and family
 * actions, then calls the matching method on the one registered Messagelistenter. Callers reach
 * the shared instance through getInstance and should set a listener before messages arrive, or
 * callbacks are dropped.
 */
package com.norsalio.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import com.norsalio.activity.ActivateActivity;
import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.Constants;
import com.norsalio.util.HuanxinUitls;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.ResourceDataUitl;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.HashMap;
import java.util.Map;

public class MessageBroadcast {
    /**
     * Shared instance, created lazily by getInstance; every later call returns the same object, so
     * the registered receiver and the listener belong to it.
     */
    private static MessageBroadcast messageBroadcast;
    /**
     * Only one listener is held, and setlistener replaces any earlier one. While it is null,
     * message(String, EMMessage) still updates shared state but makes no callbacks.
     */
    private Messagelistenter listenter;

    public void setlistener(Messagelistenter listener) {
        this.listenter = listener;

    }

    public static MessageBroadcast getInstance() {
        if (messageBroadcast == null) {
            messageBroadcast = new MessageBroadcast();
        }

        return messageBroadcast;
    }

    /**
     * 消息监听
     *
     * @param context
     */
    public void message(Context context) {
        // Listens for the chat SDK's command-message broadcast action on the given context. The
        // chat SDK sends it from inside this app, so the receiver is not exported to other apps.
        IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(cmdMessageReceiver, cmdIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 the two-argument overload is used, since the RECEIVER_NOT_EXPORTED
            // constant exists only from API 33. Each call registers the receiver again on the
            // given context.
            context.registerReceiver(cmdMessageReceiver, cmdIntentFilter);
        }
    }  // 获取cmd消息BroadcastReceiver

    /**
     * Created along with the instance. For every command broadcast it reads the EMMessage from the
     * "message" extra, takes the custom action from its CmdMessageBody, applies receiver-only side
     * effects and then dispatches.
     */
    private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 透传消息

            EMMessage message = intent.getParcelableExtra("message");
            CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
            String aciton = cmdMsgBody.action;//获取自定义action
            if (aciton.equals("resources")) {
                // The latest resources message is kept in ResourceDataUitl.resourcemessage. It is
                // forwarded to HuanxinUitls only when a non-empty uid is stored in preferences,
                // and it still reaches listener.resources through the dispatch below.
                ResourceDataUitl.resourcemessage = message;
                String uid = PreferencesUtils.getString(context, "uid");
                if (uid != null && !uid.equals("")) {
                    HuanxinUitls.getInstance().message(ResourceDataUitl.resourcemessage);
                }

            } else if (aciton.equals("switchToBabyModel")) {
                // Clears parent_state, calls SwichModel with Constants.SWICHMODEL, "0" and the
                // stored uid on a directly constructed ActivateActivity, then starts
                // ActivateActivity. FLAG_ACTIVITY_NEW_TASK is needed because the receiver's
                // context need not be an Activity.
                ResourceDataUitl.parent_state = false;
                ActivateActivity activity = new ActivateActivity();
                String uid = PreferencesUtils.getString(MyApplication.applicationContext, "uid");
                activity.SwichModel(Constants.SWICHMODEL, "0", uid);
                context.startActivity(new Intent(context, ActivateActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


            } else if (aciton.equals("directiveRes")) {
                try {
                    // A directiveRes named mute sets mutestate, and any exception while reading
                    // the name attribute is ignored. The ping handling for directiveRes happens
                    // later, in the dispatch.
                    if (message.getStringAttribute("name").equals("mute")) {
                        ResourceDataUitl.mutestate = true;
                    }
                } catch (Exception e) {

                }

            }
            // Runs after the branches above, so resources, switchToBabyModel and directiveRes also
            // reach their listener methods.
            message(aciton, message);


        }
    };

    /**
     * Compares the action against each known name in separate if blocks, so an unknown action does
     * nothing. Each branch calls its listener method only when a listener is set. The method is
     * public, so it can also be called with a message that did not come through the receiver.
     */
    public void message(String aciton, EMMessage message) {
        //切换模式
        if (aciton.equals("exmodel")) {
            if (listenter != null)
                listenter.exmodel(message);
        }

        //切换轮播
        if (aciton.equals("switchClassify")) {
            if (listenter != null)
                listenter.switchClassify(message);
        }

        //更换故事
        if (aciton.equals("display")) {
            if (listenter != null)
                listenter.display(message);
        }

        //播放故事

        if (aciton.equals("play")) {
            if (listenter != null)
                listenter.play(message);

        }

        //暂停故事

        if (aciton.equals("stopPlay")) {
            if (listenter != null)
                listenter.stopPlay(message);

        }

        //结束故事

        if (aciton.equals("playEnd")) {
            if (listenter != null)
                listenter.playEnd(message);

        }

        //亮度调节

        if (aciton.equals("luminance")) {
            if (listenter != null)
                listenter.luminance(message);

        }

        //打+1

        if (aciton.equals("animateApplaud")) {
            if (listenter != null)
                listenter.animateApplaud(message);

        }

        //星星

        if (aciton.equals("animateStar")) {
            if (listenter != null)
                listenter.animateStar(message);

        }

        //赞操作
        if (aciton.equals("animatePraise")) {
            if (listenter != null)
                listenter.animatePraise(message);
        }

        //游戏模式加入列表

        if (aciton.equals("cosplayList")) {
            if (listenter != null)
                listenter.cosplayList(message);

        }

        //取消游戏
        if (aciton.equals("cancelCosplayList")) {
            if (listenter != null)
                listenter.cancelCosplayList(message);

        }

        //暂停游戏
        if (aciton.equals("pausePlay")) {
            if (listenter != null)
                listenter.pausePlay(message);

        }


        //继续游戏

        if (aciton.equals("resumePlay")) {
            if (listenter != null)
                listenter.resumePlay(message);

        }


        if (aciton.equals("swithPlayModel")) {
            if (listenter != null)
                listenter.swithPlayModel(message);
        }

        //下拉教材

        if (aciton.equals("download")) {
            if (listenter != null)
                listenter.download(message);

        }


        //下载故事
        if (aciton.equals("downloadResources")) {
            if (listenter != null)
                listenter.downloadResources(message);
        }


        //故事下载完毕
        if (aciton.equals("downloadEnd")) {
            if (listenter != null)
                listenter.downloadEnd(message);
        }


        //资源更新

        if (aciton.equals("resources")) {
            if (listenter != null)
                listenter.resources(message);

        }


        //反馈

        if (aciton.equals("directiveRes")) {
            // A directiveRes reply named ping lowers ResourceDataUitl.count by one, but only while
            // phonestate is true; the ping branch below sends such replies from this side. Read
            // errors are ignored and the listener is still called.
            try {
                String ping = message.getStringAttribute("name");
                if (ping.equals("ping")) {
                    if (ResourceDataUitl.phonestate) {
                        ResourceDataUitl.count--;
                    }
                }
            } catch (Exception e) {

            }

            if (listenter != null)
                listenter.directiveRes(message);

        }

        if (aciton.equals("ping")) {

            // While phonestate is true, a ping is answered with a directiveRes command named ping,
            // sent to the sender together with the received message id.
            if (ResourceDataUitl.phonestate) {
                HuanxinUitls.getInstance().sendok("directiveRes", message.getUserName(), message.getMsgId(), "ping", true);

            }

            if (listenter != null)
                listenter.ping(message);
        }


        //上线

        if (aciton.equals("online")) {
            try {
                // Marks every userlist entry whose uid equals the pid attribute as online. Stored
                // uids are strings such as "7.0", so each is parsed as a float and truncated:
                // "7.0" becomes 7 and matches pid 7. An exception ends the loop silently.
                int pid = message.getIntAttribute("pid");
                for (int i = 0; i < ResourceDataUitl.userlist.size(); i++) {
                    double uuid = Float.valueOf(ResourceDataUitl.userlist.get(i).get("uid") + "");
                    int uid = (int) uuid;
                    if (pid == uid) {
                        ResourceDataUitl.userlist.get(i).put("online", true);
                    }

                }
            } catch (Exception e) {

            }


            if (listenter != null)
                listenter.online(message);
        }

        //下线


        if (aciton.equals("offline")) {
            try {
                // Same matching as online, but sets online to false.
                int pid = message.getIntAttribute("pid");
                for (int i = 0; i < ResourceDataUitl.userlist.size(); i++) {
                    double uuid = Float.valueOf(ResourceDataUitl.userlist.get(i).get("uid") + "");
                    int uid = (int) uuid;
                    if (pid == uid) {
                        ResourceDataUitl.userlist.get(i).put("online", false);
                    }

                }
            } catch (Exception e) {

            }
            if (listenter != null)
                listenter.offline(message);
        }

        //切换模式

        if (aciton.equals("switchModel")) {
            try {
                // Model 0 sets parent to false on every entry whose gotyeUid text equals the
                // sender's user name. Any other model, such as 2, sets it to true.
                int model = message.getIntAttribute("model");
                String oppuid = message.getUserName();
                if (model == 0) {
                    for (int i = 0; i < ResourceDataUitl.userlist.size(); i++) {
                        String uname = ResourceDataUitl.userlist.get(i).get("gotyeUid") + "";
                        if (uname.equals(oppuid)) {
                            ResourceDataUitl.userlist.get(i).put("parent", false);
                        }

                    }
                } else {
                    for (int i = 0; i < ResourceDataUitl.userlist.size(); i++) {
                        String uname = ResourceDataUitl.userlist.get(i).get("gotyeUid") + "";
                        if (uname.equals(oppuid)) {
                            ResourceDataUitl.userlist.get(i).put("parent", true);
                        }

                    }
                }


            } catch (Exception e) {

            }

            if (listenter != null)
                listenter.switchModel(message);

        }

        //切换到宝宝模式

        if (aciton.equals("switchToBabyModel")) {
            if (listenter != null)
                listenter.switchToBabyModel(message);
        }

        //退群
        if (aciton.equals("quitFamily")) {
            try {
                int uid = message.getIntAttribute("uid");
                for (int i = 0; i < ResourceDataUitl.userlist.size(); i++) {
                    double uuid = Float.valueOf(ResourceDataUitl.userlist.get(i).get("uid").toString());
                    if (uid == (int) uuid) {
                        ResourceDataUitl.userlist.remove(i);

                    }
                }
                ResourceDataUitl.userlist.clear();

            } catch (Exception e) {

            }

            if (listenter != null)
                listenter.quitFamily(message);

        }

        //加群

        if (aciton.equals("joinFamily")) {
            try {
                // The list keeps a placeholder entry (uid "0") at its end. The last entry is
                // dropped, the new member is appended, and a fresh placeholder is appended again.
                // Any exception is logged and the listener is still called.
                ResourceDataUitl.userlist.remove(ResourceDataUitl.userlist.size() - 1);
                int uid = message.getIntAttribute("uid");
                String gotyeUid = message.getStringAttribute("gotyeUid");
                String nickname = message.getStringAttribute("nickname");
                String header = message.getStringAttribute("header");
                String babyHeader = message.getStringAttribute("babyHeader");
                boolean online = message.getBooleanAttribute("online");
                boolean parent = message.getBooleanAttribute("parent");
                Map<String, Object> map = new HashMap<String, Object>();
                // Stores uid as text with ".0" appended, so 7 becomes "7.0", the form that the
                // float parse in online and offline reads back.
                map.put("uid", uid + ".0");
                map.put("gotyeUid", gotyeUid);
                map.put("nickname", nickname);
                map.put("header", header);
                map.put("online", online);
                map.put("parent", parent);
                map.put("babyHeader", babyHeader);
                ResourceDataUitl.userlist.add(map);
                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("uid", "0");
                map1.put("gotyeUid", "0");
                map1.put("nickname", "nicname");
                map1.put("header", "");
                map1.put("babyHeader", "");
                map1.put("online", "");
                map1.put("parent", "");
                ResourceDataUitl.userlist.add(map1);
            } catch (Exception e) {
                Log.e("joinerror", e.toString());


            }
            if (listenter != null)
                listenter.joinFamily(message);

        }


        if (aciton.equals("mute")) {
            if (listenter != null)
                listenter.mute(message);
        }

    }

}
