// Stand-in for Umeng social SDK com.umeng.socialize.media.QQShareContent.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
