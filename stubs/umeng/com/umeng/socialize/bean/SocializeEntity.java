// Stand-in for Umeng social SDK com.umeng.socialize.bean.SocializeEntity.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
