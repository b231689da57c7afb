// Stand-in for the sign-in SDK's message body: the bytes of a request or response body.
package com.ca.mas.core.i;

import java.nio.charset.Charset;

import org.json.JSONObject;

public class d {
	private final byte[] bytes;

	public d(byte[] bytes) {
		this.bytes = bytes;
	}

	// a null object is sent as the JSON literal null
	public static d a(JSONObject json) {
		return new d(String.valueOf(json).getBytes(Charset.forName("UTF-8")));
	}

	public byte[] b() {
		return bytes;
	}
}
