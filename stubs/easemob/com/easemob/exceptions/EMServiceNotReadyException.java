// Stand-in for the Easemob 2.x chat SDK (com.easemob.exceptions.EMServiceNotReadyException).
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {
	public EMServiceNotReadyException(String message) {
		super(message);
	}
}
