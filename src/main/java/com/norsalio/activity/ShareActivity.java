/*
 * Presents a share sheet that sends a preset message and link to QQ, QZone, WeChat, WeChat
 * Moments, Sina Weibo or SMS. The launching intent supplies `state` and `tuid`, and a stored code
 * goes into the link. `state` chooses both the message text and the link form. Each platform tap
 * first loads platform-specific content into the shared `UMSocialService` and then posts it
 * through the same service. On a 200 result the activity sends a signed invite request via
 * `inviteOnline` and closes. `initVariable` must set `mController` before any tap, and `initView`
 * must find `share_content` before `initData` writes to it.
 */
package com.norsalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norsalio.activity.app.MyApplication;
import com.norsalio.util.Constants;
import com.norsalio.util.JsonUtils;
import com.norsalio.util.JsonValidator;
import com.norsalio.util.PreferencesUtils;
import com.norsalio.util.SendNetUitl;
import com.norsalio.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shared social service: each share helper stores its content here with `setShareMedia`, and
     * `share`/`directShare` post whatever was stored last; the second assignment in `initVariable`
     * is the one that stays.
     */
    UMSocialService mController;
    RelativeLayout shortMessageImageView;
    RelativeLayout wechatMomentsImageView;
    RelativeLayout qqImageView;
    RelativeLayout qqZoneImageView;
    RelativeLayout winxinImageView;
    RelativeLayout sinaWeiboImageView;
    ImageView back_img;
    private TextView share_content;

    /**
     * `code` is read from preferences and appended to the host URL when `state` is "0" or "1"; any
     * other `state` is itself appended to the record URL; `tuid` is passed to `inviteOnline`,
     * where "0" means no request is sent.
     */
    String code,state,tuid;

    /**
     * The three message texts are built in `initData` and map to `state` "0", "1" and any other
     * value, in that order.
     */
    private String content_str1;
    private String content_str2;
    private String content_str3;

    @Override
    protected void initListener() {


        back_img.setOnClickListener(this);
        qqZoneImageView.setOnClickListener(this);
        qqImageView.setOnClickListener(this);
        sinaWeiboImageView.setOnClickListener(this);
        shortMessageImageView.setOnClickListener(this);
        winxinImageView.setOnClickListener(this);
        wechatMomentsImageView.setOnClickListener(this);

    }

    @Override
    protected void initData() {
        // `state` must be non-null, because `initData` and every click branch call `equals` on it.
        tuid=getIntent().getStringExtra("tuid");
        state=getIntent().getStringExtra("state");
        // Read before the texts are built, because `content_str2` embeds this code when it is
        // assembled on the next lines.
        code = PreferencesUtils.getString(mActivity, "contect_code");
         content_str1 =  "亲陪,首款在线亲子沟通陪伴教育神器!每天15分钟在线牵手,亲亲陪伴,沟通无限";
         content_str2 =  "点击连接或输入:"+code+"在线给宝贝讲故事，玩游戏和学习吧！";
         content_str3 =  "我刚刚使用亲陪给宝宝录了一则故事，宝宝可喜欢了，你也来听听吧！";
        // Example: `state` "0" shows text 1, "1" shows text 2, and any other value such as "42"
        // shows text 3.
        if(state.equals("0")){
            share_content.setText(content_str1);

        }else if(state.equals("1")){
            share_content.setText(content_str2);

        }else{
            share_content.setText(content_str3);
        }
    }

    @Override
    protected void initVariable() {
        mController = UMServiceFactory.getUMSocialService("com.umeng.share");
        mController = UMServiceFactory.getUMSocialService("com.umeng.login");
        // Registers a Sina SSO handler in the service config, so `onActivityResult` can find it by
        // request code after an SSO round trip.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());


    }

    @Override
    protected void initView() {
        mActivity = this;
        // Stretches the window to full width and height.
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        back_img = (ImageView) getView(R.id.back_img);
        qqZoneImageView = (RelativeLayout) getView(R.id.qqZoneImageView);
        qqImageView = (RelativeLayout) getView(R.id.qqImageView);
        sinaWeiboImageView = (RelativeLayout) getView(R.id.sinaWeiboImageView);
        shortMessageImageView = (RelativeLayout) getView(R.id.shortMessageImageView);
        winxinImageView = (RelativeLayout) getView(R.id.winxin_ImageView);
        wechatMomentsImageView = (RelativeLayout) getView(R.id.wechatMoments_ImageView);
        share_content=(TextView)getView(R.id.share_content_txt);
        // With no stored uid (null or empty), the Sina, QZone and Moments tiles are hidden,
        // leaving QQ, WeChat and SMS.
        String uid=PreferencesUtils.getString(mActivity,"uid");
        if(uid==null||uid.equals("")){
            sinaWeiboImageView.setVisibility(View.GONE);
            qqZoneImageView.setVisibility(View.GONE);
            wechatMomentsImageView.setVisibility(View.GONE);
        }

    }

    @Override
    protected void initActionBar() {

    }

    @Override
    protected int getContentView() {
        return R.layout.share;
    }

    @Override
    public void onClick(View v) {
        // Every platform case repeats one split: `state` "0" and "1" share the title and the host
        // URL plus `code`, with texts 1 and 2. Any other `state` uses the record URL plus `state`,
        // e.g. "42" gives `getRecordUrl()+"42"`. The helper that loads content must run before the
        // post call, because posting reads the content the helper stored in `mController`.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.qqZoneImageView:
                if(state.equals("0")){
                    String title="亲陪";
                    String url= Constants.getHostImageUrl()+code;
                    String content=content_str1;
                    shareQqOne(title,url,content);
                }else if(state.equals("1")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str2;
                    shareQqOne(title,url,content);
                }else {
                    String title="使用亲陪给宝宝录了一个故事";
                    String url=Constants.getRecordUrl()+state;
                    String content=content_str3;
                    shareQqOne(title,url,content);
                }
                // Posts whatever `shareQqOne` just stored; on success `share` sends the invite and
                // closes.
                share(SHARE_MEDIA.QZONE);
                break;
            case R.id.qqImageView:
                if(state.equals("0")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str1;
                    shareQq(title,url,content);
                }else if(state.equals("1")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str2;
                    shareQq(title,url,content);
                }else {
                    String title="使用亲陪给宝宝录了一个故事";
                    String url=Constants.getRecordUrl()+state;
                    String content="我刚刚使用亲陪给宝宝录了一则故事，宝宝可喜欢了，你也来听听吧！";
                    shareQq(title,url,content);
                }
                share(SHARE_MEDIA.QQ);
                break;
            case R.id.winxin_ImageView:

                if(state.equals("0")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str1;
                    shareWinxin(title,url,content);
                }else if(state.equals("1")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str2;
                    shareWinxin(title,url,content);
                }else {
                    String title="使用亲陪给宝宝录了一个故事";
                    String url=Constants.getRecordUrl()+state;
                    String content="我刚刚使用亲陪给宝宝录了一则故事，宝宝可喜欢了，你也来听听吧！";
                    shareWinxin(title,url,content);
                }
                share(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.sinaWeiboImageView:
                if(state.equals("0")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str1;
                    shareSinaWeibo(title,url,content);
                }else if(state.equals("1")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str2;
                    shareSinaWeibo(title,url,content);
                }else {
                    String title="使用亲陪给宝宝录了一个故事";
                    String url=Constants.getRecordUrl()+state;
                    String content="我刚刚使用亲陪给宝宝录了一则故事，宝宝可喜欢了，你也来听听吧！";
                    shareSinaWeibo(title,url,content);
                }
                // Sina goes through `directShare`, which shows a toast for both success and
                // failure, while the other platforms use `share`, which shows none.
                directShare(SHARE_MEDIA.SINA);
                break;
            case R.id.wechatMoments_ImageView:
                if(state.equals("0")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str1;
                    shareWechatMoments(title,url,content);
                }else if(state.equals("1")){
                    String title="亲陪";
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str2;
                    shareWechatMoments(title,url,content);
                }else {
                    String title="使用亲陪给宝宝录了一个故事";
                    String url=Constants.getRecordUrl()+state;
                    String content="我刚刚使用亲陪给宝宝录了一则故事，宝宝可喜欢了，你也来听听吧！";
                    shareWechatMoments(title,url,content);
                }
                share(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            // SMS bypasses the social SDK entirely, so no result callback fires and no invite
            // request is sent. Any `state` other than "0" or "1" uses a fixed short text instead
            // of text 3.
            case R.id.shortMessageImageView:
                if(state.equals("0")){
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str1;
                    shareShortMessage(url,content);
                }else if(state.equals("1")){
                    String url=Constants.getHostImageUrl()+code;
                    String content=content_str2;
                    shareShortMessage(url,content);
                }else {
                    String url=Constants.getRecordUrl()+state;
                    String content="快去录音吧";
                    shareShortMessage(url,content);
                }
                break;
            default:
                break;
        }
    }


    /**
     * Builds QZone content from the given title, link, text and the app logo, and stores it in
     * `mController`. The QZone handler is created with the app id and key, then registered with
     * the SDK after the content is set.
     */
    private void shareQqOne(String title,String url,String content_str1){
        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(mActivity, appId, appKey);
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(content_str1);
        qzone.setTargetUrl(url);
        qzone.setTitle(title);
        qzone.setShareImage(new UMImage(mActivity, R.drawable.logo));
        mController.setShareMedia(qzone);
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * Registers a fresh Sina handler, sets the target link on that handler, and puts the text,
     * title and logo on the content stored in `mController`.
     */
    private void shareSinaWeibo(String tilte,String url,String content){

        SinaSsoHandler singhandler = new SinaSsoHandler();
        singhandler.addToSocialSDK();
        SinaShareContent sinaShareContent = new SinaShareContent();
        sinaShareContent.setShareContent(content);
        singhandler.setTargetUrl(url);
        sinaShareContent.setTitle(tilte);
        sinaShareContent.setShareImage(new UMImage(mActivity,R.drawable.logo));
        mController.setShareMedia(sinaShareContent);
    }

    /**
     * Registers a WeChat chat handler with the app id and secret, then stores WeChat content with
     * title, text, link and logo.
     */
    private void shareWinxin(String title,String url,String content){

            String appId = "YOUR_WECHAT_APP_ID";
            String appSecret = "YOUR_WECHAT_APP_SECRET";
            UMWXHandler wxHandler = new UMWXHandler(mActivity, appId,appSecret);
            wxHandler.addToSocialSDK();
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(new UMImage(mActivity, R.drawable.logo));
        mController.setShareMedia(weixinContent);
    }

    private void shareWechatMoments(String title,String url,String content){

        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET";
        // Uses the same credentials as the chat handler; `setToCircle(true)` makes this handler
        // target Moments instead of a chat.
        UMWXHandler wxCircleHandler = new UMWXHandler(mActivity,appId,appSecret);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(content);
        circleMedia.setTitle(title);
        circleMedia.setShareImage(new UMImage(mActivity, R.drawable.logo));
        circleMedia.setTargetUrl(url);
        mController.setShareMedia(circleMedia);
    }

    /**
     * Mirrors `shareQqOne` for QQ chat: it builds the QQ content, registers the QQ SSO handler,
     * then stores the content for `share(SHARE_MEDIA.QQ)` to post.
     */
    private void shareQq(String title,String url,String content){

        String appId = "YOUR_QQ_APP_ID";
        String appKey = "YOUR_QQ_APP_KEY";
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(mActivity,appId,appKey);
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setTitle(title);
        qqShareContent.setTargetUrl(url);
        qqShareContent.setShareContent(content);
        //设置图片
        qqShareContent.setShareImage(new UMImage(mActivity, R.drawable.logo));
        qqSsoHandler.addToSocialSDK();
        mController.setShareMedia(qqShareContent);

    }
    private void shareShortMessage(String url,String content){

        // "smsto:" with no number opens the messaging app's composer, so the user chooses the
        // recipient.
        Uri smsToUri= Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // The body is the text followed directly by the link, with no separator.
        sendIntent.putExtra("sms_body", content+url);
        startActivity(sendIntent);

    }

    /**
     * Posts the stored content to the given platform. Only an `eCode` of 200 triggers the invite
     * request and `finish()`; any other code is only logged, and the sheet stays open.
     */
    public void share(SHARE_MEDIA name) {
        mController.postShare(mActivity, name,
                new SocializeListeners.SnsPostListener() {

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA platform, int eCode,
                                           SocializeEntity entity) {
                        Log.e("ok", "ok" + eCode);
                        if (eCode == 200) {
                           inviteOnline(Constants.INVITE_ONLINE, PreferencesUtils.getString(mActivity,"uid"), tuid);
                            finish();
                        }
                    }
                });

    }

    /**
     * Shares without the SDK's edit step and reports the outcome in a toast. The invite request
     * and `finish()` happen only when `eCode` is 200, e.g. 40000 shows the failure text with
     * "[40000]".
     */
    private void directShare(SHARE_MEDIA name) {
        mController.directShare(mActivity, name, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                String showText = "分享成功";
                if (eCode != 200) {
                    showText = "分享失败 [" + eCode + "]";
                }else{
                    inviteOnline(Constants.INVITE_ONLINE, PreferencesUtils.getString(mActivity,"uid"), tuid);
                    finish();
                }
                // Runs after `finish()` on success, which is fine because `finish` only schedules
                // closing and `mActivity` is still a valid context.
                Toast.makeText(mActivity, showText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /** 使用SSO授权必须添加如下代码 */
        super.onActivityResult(requestCode, resultCode, data);
        // Looks up the SSO handler registered for this request code; null means the result did not
        // come from an SSO flow, so it is ignored.
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Notifies the server after a successful share. A `tuid` of "0" skips the request, and a null
     * `tuid` would throw here. The call is asynchronous and returns before the response arrives.
     */
    public void inviteOnline(String url, String uid,String tuid) {
        if(!tuid.equals("0")){
            RequestParams params = new RequestParams();
            String time = System.currentTimeMillis() + "";
            // The sign input pairs each key with its value joined with no separator, e.g. time
            // "12345" gives "timestamp12345". These entries must match the body parameters below,
            // or the signature will not fit the sent values.
            String[] ss = {"timestamp" + time, "formatjson", "v1.0", "uid" + uid, "tuid" + tuid};
            params.addBodyParameter("timestamp", time);
            params.addBodyParameter("format", "json");
            params.addBodyParameter("v", "1.0");
            params.addBodyParameter("sign", SendNetUitl.fun(ss));
            params.addBodyParameter("uid", uid);
            params.addBodyParameter("tuid", tuid);
            // Sends the request with the app-wide HTTP client, posting to the URL passed in, which
            // is always `Constants.INVITE_ONLINE` in this file.
            MyApplication.getHttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException error, String message) {

                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.e("result", "" + responseInfo.result);
                    // A non-200 status shows an error toast and stops before any parsing.
                    if (responseInfo.statusCode != 200) {
                        ToastUtil.show(mActivity, "服务器请求有误");
                        return;
                    }

                    // Validates the body as JSON first, so `parseData` only ever receives
                    // well-formed text.
                    if (new JsonValidator().validate(responseInfo.result)) {
                        // Concatenating with "" turns the `ret` value into a string, so `state`
                        // here is never null, and this local name shadows the activity field.
                        String state = JsonUtils.parseData(responseInfo.result).get("ret") + "";
                        if (state != null) {
                            if (state.equals("1.0")) {

                            }

                        }
                    }
                }
            });
        }
    }

}
