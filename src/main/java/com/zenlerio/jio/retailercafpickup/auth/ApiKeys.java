/*
 * Twelve compile-time String constants plus the user agent. Because they are static final
 * literals, Java copies their values into every class that reads them, so a changed value only
 * takes effect once those classes are recompiled. Each id is paired with the secret declared right
 * after it, so the two must stay adjacent.
 */
package com.zenlerio.jio.retailercafpickup.auth;

/**
 * OAuth client id (odd numbers) and client secret (even numbers) per environment, in the order
 * OAuthClient picks them: DEV, ST, SIT, E2E, REPLICA, PROD. userAgent goes out as the token scope.
 */
public class ApiKeys {

	public static final String apiKeyOne = "YOUR_DEV_CLIENT_ID";
	public static final String apiKeyTwo = "YOUR_DEV_CLIENT_SECRET";
	public static final String apiKeyThree = "YOUR_ST_CLIENT_ID";
	public static final String apiKeyFour = "YOUR_ST_CLIENT_SECRET";
	public static final String apiKeyFive = "YOUR_SIT_CLIENT_ID";
	public static final String apiKeySix = "YOUR_SIT_CLIENT_SECRET";
	public static final String apiKeySeven = "YOUR_E2E_CLIENT_ID";
	public static final String apiKeyEight = "YOUR_E2E_CLIENT_SECRET";
	public static final String apiKeyNine = "YOUR_REPLICA_CLIENT_ID";
	public static final String apiKeyTen = "YOUR_REPLICA_CLIENT_SECRET";
	public static final String apiKeyEleven = "YOUR_PROD_CLIENT_ID";
	public static final String apiKeyTwelve = "YOUR_PROD_CLIENT_SECRET";
	public static final String userAgent = "YOUR_USER_AGENT";
}
