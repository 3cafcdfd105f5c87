package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What an app publishes: its content sections and the weekdays (Sunday = 1) it can be delivered.
 */
public class Publication implements Serializable {

	@SerializedName("sections")
	private ArrayList<Section> sections;
	@SerializedName("days")
	private ArrayList<Integer> days;
	@SerializedName("max_selectable_sections")
	private int maxSelectableSections;

	public ArrayList<Section> getSections() {
		return sections;
	}

	public ArrayList<Integer> getDays() {
		return days;
	}

	public int getMaxSelectableSections() {
		return maxSelectableSections;
	}
}
