package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A scheduled app as the server keeps it: delivery time in minutes and weekdays (Sunday = 1),
 * both in UTC, and the chosen sections.
 */
public class Subscription implements Serializable {

	@SerializedName("id")
	private String id;
	@SerializedName("time")
	private int time;
	@SerializedName("sectionIds")
	private ArrayList<String> sectionIds;
	@SerializedName("days")
	private ArrayList<Integer> days;

	public String getId() {
		return id;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public ArrayList<String> getSectionIds() {
		return sectionIds;
	}

	public void setSectionIds(ArrayList<String> sectionIds) {
		this.sectionIds = sectionIds;
	}

	public ArrayList<Integer> getDays() {
		return days;
	}

	public void setDays(ArrayList<Integer> days) {
		this.days = days;
	}
}
