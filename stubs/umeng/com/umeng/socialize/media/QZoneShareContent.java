// Stand-in for Umeng social SDK com.umeng.socialize.media.QZoneShareContent.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
