/*
 * Holds the printer list Gson reads from the "printers" JSON array; the list stays null when that
 * key is absent, so callers get null rather than an empty list.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class PrintersRequest implements Serializable {

    @SerializedName("printers")
    private ArrayList<Printer> printerArrayList;

    public ArrayList<Printer> getPrinterArrayList() {
        return printerArrayList;
    }

    public void setPrinterArrayList(ArrayList<Printer> printerArrayList) {
        this.printerArrayList = printerArrayList;
    }

}
