/*
 * Holds another app for the More apps screen: name, provider, description, icon and URL strings
 * plus a list of sample strings. There are only getters, so values can come only from whatever
 * fills the fields directly.
 */
package com.hp.newsstand.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Another app of the maker, shown under More apps.
 */
public class HPApp implements Serializable {

	private String name;
	private String provider;
	private String description;
	private String icon;
	private String url;
	private ArrayList<String> samples;

	public String getName() {
		return name;
	}

	public String getProvider() {
		return provider;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public ArrayList<String> getSamples() {
		return samples;
	}
}
