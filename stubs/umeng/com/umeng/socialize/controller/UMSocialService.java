// Stand-in for Umeng social SDK com.umeng.socialize.controller.UMSocialService. Nothing is posted to a
// platform: a share reports onStart, then success (200) on the main looper.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.BaseShareContent;

public class UMSocialService {
	private final SocializeEntity entity;
	private BaseShareContent shareMedia;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent media) {
		shareMedia = media;
	}

	public BaseShareContent getShareMedia() {
		return shareMedia;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		// postShare only hands off to directShare here, whereas in the Umeng SDK postShare first
		// opens an editor where the user can change the text before it is sent.
		directShare(context, platform, listener);
	}

	public void directShare(Context context, final SHARE_MEDIA platform, final SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, 200, entity);
			}
		});
	}
}
