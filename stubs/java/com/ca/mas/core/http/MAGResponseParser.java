// Stand-in for the sign-in SDK's response parsers: json() names the JSON one. The stand-in client
// hands every body on as bytes, which is all the callers read.
package com.ca.mas.core.http;

public class MAGResponseParser {
	private static final MAGResponseParser JSON = new MAGResponseParser();

	public static MAGResponseParser json() {
		return JSON;
	}
}
