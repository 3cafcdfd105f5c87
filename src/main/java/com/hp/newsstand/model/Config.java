package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to GET_LOGIN_URL: the web-auth URL.
 */
public class Config {

	@SerializedName("url")
	private String url;

	public String getUrl() {
		return url;
	}
}
