// Stand-in for Umeng social SDK com.umeng.socialize.bean.SHARE_MEDIA.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QZONE, QQ, WEIXIN, WEIXIN_CIRCLE, SINA
}
