// Stand-in for the sign-in SDK's response: getBody() is its body.
package com.ca.mas.core.http;

public class MAGResponse<T> {
	private final MAGBody body;

	public MAGResponse(MAGBody body) {
		this.body = body;
	}

	public MAGBody getBody() {
		return body;
	}
}
