// Stand-in for the sign-in SDK's error for refused credentials: the stand-in client raises it when
// the server answers 401.
package com.ca.mas.core.error;

public class AuthenticationException extends Exception {

	public AuthenticationException(String message) {
		super(message);
	}
}
