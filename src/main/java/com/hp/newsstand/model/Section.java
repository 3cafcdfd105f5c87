/*
 * Holds one content section of a publication as read from JSON: id, name, icon and page limits,
 * each mapped by its @SerializedName key.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One content section of a publication.
 */
public class Section implements Serializable {

	@SerializedName("id")
	private String id;
	@SerializedName("name")
	private String name;
	@SerializedName("icon")
	private String icon;
	/**
	 * Page counts arrive and stay as strings, not numbers, so code that needs a number must parse
	 * them.
	 */
	@SerializedName("min_pages")
	private String minNumberOfPages;
	@SerializedName("max_pages")
	private String maxNumberOfPages;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getMinNumberOfPages() {
		return minNumberOfPages;
	}

	public String getMaxNumberOfPages() {
		return maxNumberOfPages;
	}
}
