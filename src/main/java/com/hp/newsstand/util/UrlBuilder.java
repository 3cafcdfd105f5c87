package com.hp.newsstand.util;

/**
 * Builds the sign-in URLs from the web-auth URL that the server hands out (Config).
 */
public final class UrlBuilder {

	private UrlBuilder() {
	}

	public static String getLoginUrl(String authUrl) {
		return authUrl + "/login?redirect=" + Constants.AUTH_URL;
	}

	/** The sign-in page the server shows again after a failed attempt. */
	public static String getLoginUrlRedirected(String authUrl) {
		return authUrl + "/login?error=true";
	}

	/** The auth code is appended to it. */
	public static String getTokenUrl(String authUrl) {
		return authUrl + "/token?authcode=";
	}

	public static String getLogoutUrl(String authUrl) {
		return authUrl + "/logout";
	}
}
