// Stand-in for the sign-in SDK's response: d() is its body.
package com.ca.mas.core.i;

public class e<T> {
	private final d body;

	public e(d body) {
		this.body = body;
	}

	public d d() {
		return body;
	}
}
