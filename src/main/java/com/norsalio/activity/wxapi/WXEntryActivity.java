package com.norsalio.activity.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 继承自WXCallbackActivity，用于接收微信的回调
 */
public class WXEntryActivity extends WXCallbackActivity {
}
