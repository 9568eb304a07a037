// Stand-in for Umeng social SDK com.umeng.socialize.media.UMImage.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int resId;

	public UMImage(Context context, int resId) {
		this.resId = resId;
	}
}
