// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMGroupManager): groups are not used.
package com.easemob.chat;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void loadAllGroups() {
	}
}
