package com.hp.newsstand.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A category with its app ids resolved to the catalog's apps. Ids missing from the map are
 * dropped.
 */
public class CategoryBind implements Serializable {

	private String name;
	private ArrayList<App> apps = new ArrayList<App>();

	public static CategoryBind createNew(HashMap<String, App> apps, Category category) {
		CategoryBind bind = new CategoryBind();
		bind.name = category.getName();
		if (category.getApps() != null) {
			for (String id : category.getApps()) {
				App app = apps.get(id);
				if (app != null) {
					bind.apps.add(app);
				}
			}
		}
		return bind;
	}

	public String getName() {
		return name;
	}

	public ArrayList<App> getApps() {
		return apps;
	}
}
