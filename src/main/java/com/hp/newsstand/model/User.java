/*
 * Holds a user's e-mail address and country, read from the "emailaddress" and "country" keys.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class User implements Serializable {

	@SerializedName("emailaddress")
	private String emailAddress;
	@SerializedName("country")
	private String country;

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getCountry() {
		return country;
	}
}
