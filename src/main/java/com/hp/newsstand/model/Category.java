package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A catalog category as the server sends it: a name and the ids of its apps.
 */
public class Category implements Serializable {

	@SerializedName("name")
	private String name;
	@SerializedName("apps")
	private ArrayList<String> apps;

	public String getName() {
		return name;
	}

	public ArrayList<String> getApps() {
		return apps;
	}
}
