// Stand-in for the sign-in SDK's request, built with c.b: URI, headers and an optional body.
package com.ca.mas.core.i;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class c {
	public final URI uri;
	public final Map<String, String> headers;
	public final d body;

	private c(b builder) {
		uri = builder.uri;
		headers = builder.headers;
		body = builder.body;
	}

	public static class b {
		private final URI uri;
		private final Map<String, String> headers = new LinkedHashMap<String, String>();
		private d body;

		public b(URI uri) {
			this.uri = uri;
		}

		public b a(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public b a(d body) {
			this.body = body;
			return this;
		}

		public b a(f parser) {
			return this;
		}

		public c a() {
			return new c(this);
		}
	}
}
