// Stand-in for the Easemob 2.x chat SDK (com.easemob.exceptions.EMNoActiveCallException).
package com.easemob.exceptions;

public class EMNoActiveCallException extends EaseMobException {
	public EMNoActiveCallException(String message) {
		super(message);
	}
}
