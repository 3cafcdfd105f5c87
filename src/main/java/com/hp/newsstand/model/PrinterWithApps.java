package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A printer's entry in the My printables response: the apps scheduled on it.
 */
public class PrinterWithApps implements Serializable {

	@SerializedName("apps")
	private ArrayList<App> apps;

	public ArrayList<App> getApps() {
		return apps;
	}
}
