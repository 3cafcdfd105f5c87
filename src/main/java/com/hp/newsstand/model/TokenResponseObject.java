/*
 * Holds the access token read from the "access_token" key of a token response.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

public class TokenResponseObject {

	@SerializedName("access_token")
	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}
}
