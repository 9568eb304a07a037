/*
 * Registers a user by phone number in two steps. A tap on the send button checks the number and
 * posts a signed request for a verification code, while a worker thread counts down 60 seconds.
 * Typing a five-character code then posts a signed registration request. The countdown thread and
 * the network callbacks share the count and state fields and report to the UI through a handler,
 * which rewrites the button label and unlocks the button and phone field at zero. A successful
 * registration stores the returned ids in preferences, logs in to the chat server with the
 * returned chat id and opens the waiting screen.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.AppUtil;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.PhoneInfoTools;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.Promptutil;
import com.norsalio.util.SendNetUitl;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    Button experience_but, send_code;
    EditText phone, code;
    /**
     * Seconds left in the resend countdown. It is reset to 60 on each send tap, lowered by the
     * countdown thread and read by the handler to decide when to unlock the button.
     */
    int count = 60;
    /**
     * Keeps the countdown loop running. It is cleared when the count reaches zero, when the phone
     * number fails the check, or when the code request fails.
     */
    boolean state = true;

    /**
     * Message code that the countdown thread and the code request's failure path use to update the
     * send button's label.
     */
    final int SEND_COED = 0X01;
    final int CODE = 0X02;
    final int RESULT = 0X03;
    final int INDEX = -1;
    final int FAMILY = 0X04;

    @Override
    protected void initListener() {
        experience_but.setOnClickListener(this);
        send_code.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initVariable() {

    }

    @Override
    protected void initView() {
        mActivity = this;
        experience_but = (Button) getView(R.id.experience_but);
        phone = (EditText) getView(R.id.phone);
        code = (EditText) getView(R.id.code);
        send_code = (Button) getView(R.id.send_code);
        code.setFocusable(false);//获取验证码前验证码输入框不可输入
        code.setFocusableInTouchMode(false);//获取验证码前验证码输入框不可输入
        code.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Registration fires whenever an edit leaves exactly five characters, so deleting
                // from six characters back to five sends the request again. The phone value is
                // read fresh from its field at that moment.
                if (code.getText().length() == 5) {
                    register(Constants.REGISTER, code.getText().toString(), phone.getText().toString());
                }
            }
        });
    }

    @Override
    protected void initActionBar() {

    }

    @Override
    protected int getContentView() {
        return R.layout.register;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.experience_but:
                MobclickAgent.onEvent(mActivity, "ExperienceEvent");//体验服务友盟统计点
                startActivity(new Intent(mActivity, ConnectActivity.class));
                break;
            case R.id.send_code:
                // The order matters: state and count are reset first, sendcoed may then clear
                // state if the number is rejected, and only then does send_time start. A rejected
                // number therefore starts a thread whose loop never runs.
                state = true;
                count = 60;
                sendcoed(Constants.USERGET_VALIDATECODE, phone.getText().toString());
                send_time();
                break;

            default:
                break;
        }
    }

    /**
     * 倒计时
     */
    public void send_time() {
        // Each pass lowers count by one, posts the new label and sleeps a second. Starting from
        // 60, the first label shows 59; the pass that reaches 0 posts the resend label and clears
        // state, so the thread ends after about 60 seconds.
        new Thread() {
            @Override
            public void run() {
                while (state) {
                    try {
                        count--;
                        String miao = count + "秒后重新发送";
                        if (count == 0) {
                            miao = "点击重新发送";
                            state = false;
                        }
                        Message msg = handler.obtainMessage(SEND_COED);
                        msg.obj = miao;
                        handler.sendMessage(msg);
                        sleep(1000);
                    } catch (Exception e) {

                    }

                }

            }
        }.start();
    }


    /**
     * The handler runs on the thread that created the activity, so label and focus changes happen
     * on the UI thread even though the countdown posts from a worker thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                /***
                 * 发送验证码
                 */
                case SEND_COED:
                    send_code.setText("" + msg.obj);
                    // Reads the live count field rather than the message, so any SEND_COED message
                    // that arrives while count is zero unlocks the button and the phone field.
                    if (count == 0) {
                        send_code.setEnabled(true);
                        send_code.setTextColor(getResources().getColor(R.color.text_normal_color));
                        phone.setFocusable(true);//倒计时结束后电话号码恢复可输入
                        phone.setFocusableInTouchMode(true);//倒计时结束后电话号码恢复可输入
                    }

                    break;


                default:
                    break;
            }
        }
    };

    /**
     * 发送验证码
     *
     * @param url
     * @param tel
     */
    public void sendcoed(String url, final String tel) {
        Log.e("requesurl",url);
        // Accepts 11-digit numbers starting with 13, 14, 15 (except 154), 17 or 18. For example
        // 13812345678 matches, while 15412345678 and any 10-digit number do not.
        String regex = "^(13[0-9]|14[0-9]|15[0-35-9]|17[0-9]|18[0-9])\\d{8}$";
        if (!(tel.matches(regex))) {
            try {
                Promptutil.showPopwindow(findViewById(R.id.register_relative), mActivity, R.drawable.record_error, "手机号码有误");
                state = false;
            } catch (Exception e) {

            }

        } else {
            // The button is greyed and disabled as soon as the number passes the check, before the
            // request's result is known.
            send_code.setTextColor(getResources().getColor(R.color.send_color));
            send_code.setEnabled(false);
            RequestParams params = new RequestParams();
            String time = System.currentTimeMillis() + "";
            // The map repeats every body field except sign, so that SendNetUitl.getSignature can
            // compute the sign from them. A field added to the body but not here is left out of
            // the signature input.
            Map<String, String> map = new HashMap<String, String>();
            map.put("timestamp", time);
            map.put("v", "1.0");
            map.put("phone", "+86 " + tel);
            map.put("format", "json");
            map.put("dcode", PhoneInfoTools.IMSIandPhone(mActivity));
            params.addBodyParameter("timestamp", time);
            params.addBodyParameter("v", "1.0");
            params.addBodyParameter("sign", SendNetUitl.getSignature(map));
            params.addBodyParameter("phone", "+86 " + tel);
            params.addBodyParameter("format", "json");
            params.addBodyParameter("dcode", PhoneInfoTools.IMSIandPhone(mActivity));
            MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                    Log.e("result", stringResponseInfo.result + "");
                    // Parses only a 200 response whose body passes JsonValidator. ret is compared
                    // with the string "1.0", the text form of the returned value.
                    if (stringResponseInfo.statusCode == 200 && new JsonValidator().validate(stringResponseInfo.result)) {
                        Map<String, Object> datemap = JsonUtils.parseData(stringResponseInfo.result);
                        String ret = String.valueOf(datemap.get("ret"));
                        if (ret.equals("1.0")) {
                            try {
                                Promptutil.showPopwindow(findViewById(R.id.register_relative), mActivity, R.drawable.record_promptok, "验证码发送成功");
                            } catch (Exception e) {

                            }

                            code.setFocusable(true);//验证码发送成功后验证码输入框可输入
                            code.setFocusableInTouchMode(true);//验证码发送成功后验证码输入框可输入
                            phone.setFocusable(false);//点击输入验证码是电话号码失去焦点
                            phone.setFocusableInTouchMode(false);//点击输入验证码是电话号码失去焦点
                            code.requestFocus();//验证码输入框获取焦点
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    // Stops the countdown loop at its next check; the last tick unlocks the button.
                    count = 0;
                    state = false;
                    // The resend label is posted at once, and because count is now zero the
                    // handler unlocks the button and the phone field on this message.
                    handler.sendMessage(handler.obtainMessage(SEND_COED, "点击重新发送"));
                    Promptutil.showPopwindow(findViewById(R.id.register_relative), mActivity, R.drawable.record_error, "网络错误");
                }
            });
        }
    }


    /**
     * 注册
     *
     * @param url
     * @param code
     */
    public void register(String url, final String code, final String phone) {
        // Uses the same phone check as sendcoed, because the number is read again from its field
        // when the code reaches five characters.
        String regex = "^(13[0-9]|14[0-9]|15[0-35-9]|17[0-9]|18[0-9])\\d{8}$";
        if (!(phone.matches(regex))) {
            Promptutil.showPopwindow(findViewById(R.id.register_relative), mActivity, R.drawable.record_error, "手机号码有误");
        } else {
            RequestParams params = new RequestParams();
            String time = System.currentTimeMillis() + "";
            // As in sendcoed, the map mirrors each body field except sign. The signature therefore
            // covers the app version, the code, the phone, the device fields and the fixed jb
            // value of 0.
            Map<String, String> map = new HashMap<>();
            map.put("timestamp", time);
            map.put("v", "1.0");
            map.put("appv", AppUtil.getVersion(mActivity));
            map.put("code", code);
            map.put("phone", "+86 " + phone);
            map.put("dv", android.os.Build.VERSION.RELEASE);
            map.put("dt", "Android");
            map.put("di", android.os.Build.MODEL);
            map.put("jb", String.valueOf(0));
            map.put("format", "json");
            map.put("dcode", PhoneInfoTools.IMSIandPhone(mActivity));

            params.addBodyParameter("timestamp", time);
            params.addBodyParameter("v", "1.0");
            params.addBodyParameter("format", "json");
            params.addBodyParameter("sign", SendNetUitl.getSignature(map));
            params.addBodyParameter("appv", AppUtil.getVersion(mActivity));
            params.addBodyParameter("code", code);
            params.addBodyParameter("phone", "+86 " + phone);
            params.addBodyParameter("dv", android.os.Build.VERSION.RELEASE);
            params.addBodyParameter("dt", "Android");
            params.addBodyParameter("di", android.os.Build.MODEL);
            params.addBodyParameter("jb", 0 + "");
            params.addBodyParameter("dcode", PhoneInfoTools.IMSIandPhone(mActivity));

            Log.e("resiter", url);
            MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                @Override
                public void onSuccess(ResponseInfo<String> stringResponseInfo) {
                    Log.e("result", stringResponseInfo.result + "");
                    // Unlike the code request, any 200 response is parsed without the JSON
                    // validity check. A ret other than "1.0" shows the server's msg text.
                    if (stringResponseInfo.statusCode == 200) {
                        final Map<String, Object> datemap = JsonUtils.parseData(stringResponseInfo.result);
                        String msg = datemap.get("msg") + "";
                        String ret = String.valueOf(datemap.get("ret"));
                        Log.e("register", msg);
                        if (ret.equals("1.0")) {
                            Map<String, Object> map = (Map<String, Object>) datemap.get("result");
                            // Keeps the text before the first dot, so a uid returned as a number
                            // such as 1234.0 is stored as 1234.
                            String uid = (map.get("uid") + "").split("\\.")[0];
                            String gotype_id = map.get("gotyeUid") + "";
                            String codes = map.get("code") + "";
                            PreferencesUtils.putString(mActivity, "uid", uid);
                            PreferencesUtils.putString(mActivity, "gotype_id", gotype_id);
                            PreferencesUtils.putString(mActivity, "contect_code", codes);
                            // Logs out any chat session still open before logging in with the new
                            // chat id. The waiting screen then opens without waiting for the login
                            // result.
                            EMChatManager.getInstance().logout();
                            Login(gotype_id);
                            Intent intent = new Intent(mActivity, WaitingActivity.class);
                            startActivity(intent);
                        } else {
                            try {
                                Promptutil.showPopwindow(findViewById(R.id.register_relative), mActivity, R.drawable.record_error, msg);
                            } catch (Exception e) {

                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpException e, String s) {
                    try {
                        Promptutil.showPopwindow(findViewById(R.id.register_relative), mActivity, R.drawable.record_error, "网络错误");
                    } catch (Exception r) {

                    }

                }
            });
        }
    }

    /*环信用户登陆**/
    protected void Login(String gotype_id) {
        Log.e("name----", gotype_id + "---");
        // The chat id serves as both the user name and the password.
        EMChatManager.getInstance().login(gotype_id, gotype_id, new EMCallBack() {
            @Override
            public void onSuccess() {
                // The success callback hands its work to the UI thread. There it loads groups and
                // conversations and sets the nickname to the chat id read back from preferences,
                // which register stored before calling Login.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EMGroupManager.getInstance().loadAllGroups();
                        EMChatManager.getInstance().loadAllConversations();
                        EMChatManager.getInstance().updateCurrentUserNick(PreferencesUtils.
                                getString(mActivity, "gotype_id"));
                        Log.e("login", "登陆聊天服务器成功！");
                    }
                });
            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                // A failed login is only logged; it does not undo the stored ids or the screen
                // that register opened.
                Log.e("login", "登陆聊天服务器失败" + " code" + code + "message" + message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
