// Stand-in for the Easemob 2.x chat SDK (com.easemob.chat.CmdMessageBody): body of a CMD message.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {
	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
