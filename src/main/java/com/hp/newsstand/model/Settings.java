/*
 * Holds the mutable settings of a scheduled app: pause date, enabled flag, section ids, weekdays
 * and delivery time. copy() gives each duplicate its own lists, so adding to or removing from the
 * copy's lists leaves the original's unchanged.
 */
package com.hp.newsstand.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The editable settings of a scheduled app. Gson writes it as the body of the save request.
 */
public class Settings implements Serializable {

	String pausedUntil;
	String enabled;
	ArrayList<String> sectionIds;
	ArrayList<Integer> days;
	int time;

	/**
	 * Each list is copied into a new ArrayList and null stays null; the Strings and Integers
	 * inside are immutable and shared by both objects.
	 */
	public Settings copy() {
		Settings copy = new Settings();
		copy.pausedUntil = pausedUntil;
		copy.enabled = enabled;
		copy.sectionIds = sectionIds != null ? new ArrayList<String>(sectionIds) : null;
		copy.days = days != null ? new ArrayList<Integer>(days) : null;
		copy.time = time;
		return copy;
	}

	public String getPausedUntil() {
		return pausedUntil;
	}

	public void setPausedUntil(String pausedUntil) {
		this.pausedUntil = pausedUntil;
	}

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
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

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}
}
