// Stand-in for the Easemob 2.x chat SDK (com.easemob.EMConnectionListener).
package com.easemob;

public interface EMConnectionListener {
	void onConnected();

	// -1014: the same user logged in elsewhere
	void onDisconnected(int error);
}
