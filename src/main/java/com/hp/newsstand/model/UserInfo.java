/*
 * Wraps the user object found under the "user" key.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

public class UserInfo {

	@SerializedName("user")
	private User user;

	public User getUser() {
		return user;
	}
}
