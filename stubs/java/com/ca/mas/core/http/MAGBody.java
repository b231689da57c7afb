// Stand-in for the sign-in SDK's message body: the bytes of a request or response body.
package com.ca.mas.core.http;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class MAGBody {
	private final byte[] bytes;

	public MAGBody(byte[] bytes) {
		this.bytes = bytes;
	}

	// a null object is sent as the JSON literal null
	public static MAGBody jsonBody(JSONObject json) {
		return new MAGBody(String.valueOf(json).getBytes(Charset.forName("UTF-8")));
	}

	public byte[] getContent() {
		return bytes;
	}
}
