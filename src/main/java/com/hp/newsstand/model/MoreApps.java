package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Wraps the "apps" list. Gson fills it when parsing, and the constructor when built in code.
 */
public class MoreApps {

	@SerializedName("apps")
	private ArrayList<HPApp> apps;

	/**
	 * Constructor with parameters
	 * 
	 * @param apps The HPApp array
	 */
	public MoreApps(final ArrayList<HPApp> apps) {
		this.apps = apps;
	}

	public ArrayList<HPApp> getApps() {
		return apps;
	}
}
