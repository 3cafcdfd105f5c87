package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Parsed from the "printer" key: a list in which each entry is a printer with its own
 * applications. Null when the key is absent.
 */
public class PrintersApps implements Serializable {

	/**
	 * Serial version uid
	 */
	private static final long serialVersionUID = 5862152416888057430L;
	/**
	 * List of printers with its own set of applications.
	 */
	@SerializedName("printer")
	private ArrayList<PrinterWithApps> printerWithApps;

	public ArrayList<PrinterWithApps> getPrinterWithApps() {
		return printerWithApps;
	}

	public void setPrinterWithApps(ArrayList<PrinterWithApps> printerWithApps) {
		this.printerWithApps = printerWithApps;
	}

}
