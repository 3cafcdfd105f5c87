/*
 * Turns a Catalog into two lists of CategoryBind, one entry per category and per recommendation,
 * each built by CategoryBind.createNew from the catalog's shared app map. Callers can then look up
 * a recommendation group by its RecommendationType name. Instances come only from createNew, as
 * the constructor is private.
 */
package com.hp.newsstand.model;

import java.io.Serializable;
import java.util.ArrayList;

public class CatalogBind implements Serializable {
	public static enum RecommendationType {
		NO_PRINTER("WithoutPrinter"),
		WITH_PRINTER("WithPrinter");
		public final String name;
		RecommendationType(String name) {
			this.name = name;
		}
	}


	ArrayList<CategoryBind> categories = new ArrayList<CategoryBind>();
	ArrayList<CategoryBind> recommendations = new ArrayList<CategoryBind>();
	
	private CatalogBind() {
		super();
	}

	public ArrayList<CategoryBind> getCategories() {
		return categories;
	}

	/**
	 * True only for a group whose name matches ignoring case and that holds at least one app.
	 * getRecommendation instead matches case-sensitively and ignores the app count.
	 */
	public Boolean hasRecommendation(RecommendationType type) {
		boolean found = false;

		if (recommendations != null && recommendations.size() > 0) {
			for ( final CategoryBind category : recommendations) {
				if ( category.getApps().size( ) > 0 && type.name.equalsIgnoreCase(category.getName())) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	public static CatalogBind createNew(Catalog catalog) {
		CatalogBind bind = new CatalogBind();
		
		if ( catalog.getRecommendations( ) != null) {
			for (Category c : catalog.getRecommendations()) {
				bind.recommendations.add(CategoryBind.createNew(catalog.getApps(), c));
			}
		}
		
		for (Category c : catalog.getCategories()) {
			bind.categories.add(CategoryBind.createNew(catalog.getApps(), c));
		}
		return bind;
	}
	
	public CategoryBind getRecommendation(RecommendationType type) {
		
		if (recommendations != null) {
			for (CategoryBind cat: recommendations) {
				if ( cat.getName().equals( type.name )) {
					return cat;
				}
			}
		}
		
		return null;
	}
}
