// Stand-in for the Easemob 2.x chat SDK (com.easemob.exceptions.EMNetworkUnconnectedException).
package com.easemob.exceptions;

public class EMNetworkUnconnectedException extends EaseMobException {
	public EMNetworkUnconnectedException(String message) {
		super(message);
	}
}
