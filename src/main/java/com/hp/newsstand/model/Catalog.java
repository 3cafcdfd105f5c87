/*
 * Holds a catalog as Gson reads it from JSON: a map of apps by string key, plus lists of
 * categories and of recommendation groups. Each field is filled from its serialized name.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class Catalog implements Serializable {

	/**
	 * These stay null when the JSON lacks their key; CatalogBind.createNew loops over categories
	 * unchecked but null-checks recommendations.
	 */
	@SerializedName("apps")
	private HashMap<String, App> apps;
	@SerializedName("categories")
	private ArrayList<Category> categories;
	
	@SerializedName("recommendations")
	private ArrayList<Category> recommendations;

	public Catalog() {
		super();
	}

	public HashMap<String, App> getApps() {
		return apps;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	
	public ArrayList<Category> getRecommendations() {
		return recommendations;
	}
	
	public void setRecommendations(ArrayList<Category> recommendations) {
		this.recommendations = recommendations;
	}
	
}
