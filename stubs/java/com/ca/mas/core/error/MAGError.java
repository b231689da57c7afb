// Stand-in for the sign-in SDK's asynchronous request error: carries the failure as its cause.
package com.ca.mas.core.error;

public class MAGError extends Exception {

	public MAGError(Throwable cause) {
		super(cause);
	}
}
