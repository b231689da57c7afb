// Stand-in for the sign-in SDK's response parsers: e() names the JSON one. The stand-in client
// hands every body on as bytes, which is all the callers read.
package com.ca.mas.core.i;

public class f {
	private static final f JSON = new f();

	public static f e() {
		return JSON;
	}
}
