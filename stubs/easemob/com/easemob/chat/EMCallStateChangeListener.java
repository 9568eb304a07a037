// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.EMCallStateChangeListener). DISCONNNECTED is the SDK's spelling.
package com.easemob.chat;

public interface EMCallStateChangeListener {
	enum CallState {
		IDLE, CONNECTING, CONNECTED, ACCEPTED, DISCONNNECTED, RINGING
	}

	enum CallError {
		ERROR_NONE, ERROR_TRANSPORT, ERROR_INAVAILABLE, REJECTED, ERROR_NORESPONSE, ERROR_BUSY
	}

	void onCallStateChanged(CallState callState, CallError error);
}
