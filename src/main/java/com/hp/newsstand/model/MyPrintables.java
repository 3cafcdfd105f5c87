/*
 * Wraps the "printapps" JSON object, which Gson reads into a PrintersApps holding each printer's
 * apps.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

public class MyPrintables {

	@SerializedName("printapps")
	private PrintersApps printApps;

	public PrintersApps getPrintApps() {
		return printApps;
	}

	public void setPrintApps(PrintersApps printApps) {
		this.printApps = printApps;
	}

}
