// Stand-in for the sign-in SDK's asynchronous request error: carries the failure as its cause.
package com.ca.mas.core.h;

public class a extends Exception {

	public a(Throwable cause) {
		super(cause);
	}
}
