// Stand-in for the sign-in SDK's request, built with MAGRequest.Builder: URI, headers and an
// optional body.
package com.ca.mas.core.http;

import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;

public class MAGRequest {
	public final URI uri;
	public final Map<String, String> headers;
	public final MAGBody body;

	private MAGRequest(Builder builder) {
		uri = builder.uri;
		headers = builder.headers;
		body = builder.body;
	}

	public static class Builder {
		private final URI uri;
		private final Map<String, String> headers = new LinkedHashMap<String, String>();
		private MAGBody body;

		public Builder(URI uri) {
			this.uri = uri;
		}

		public Builder header(String name, String value) {
			headers.put(name, value);
			return this;
		}

		public Builder body(MAGBody body) {
			this.body = body;
			return this;
		}

		public Builder responseParser(MAGResponseParser parser) {
			return this;
		}

		public MAGRequest build() {
			return new MAGRequest(this);
		}
	}
}
