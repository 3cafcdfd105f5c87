/*
 * Describes one printer by its id, email address, tab name, ownership and image, which Gson reads
 * under lower-case JSON keys. toPrinter builds the same object from a generic string map, such as
 * the LinkedTreeMap Gson produces when the target type is not known, using those same keys.
 */
package com.hp.newsstand.model;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;

public class Printer implements Serializable {

    static final long serialVersionUID = -687991492884005033L;
    @SerializedName("printerid")
    private String printerId;
    @SerializedName("emailaddress")
    private String emailAddress;
    /**
     * The JSON key epctabname fills name, both here and in toPrinter.
     */
    @SerializedName("epctabname")
    private String name;
    @SerializedName("printerownership")
    private String printerOwnership;
    @SerializedName("image")
    private String image;

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrinterOwnership() {
        return printerOwnership;
    }

    public void setPrinterOwnership(String printerOwnership) {
        this.printerOwnership = printerOwnership;
    }

    public String getPrinterId() {
        return printerId;
    }

    public void setPrinterId(String printerId) {
        this.printerId = printerId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * A key missing from the map leaves its field null, since LinkedTreeMap.get returns null for
     * absent keys. These keys must stay in step with the SerializedName values above.
     */
    public static Printer toPrinter(final LinkedTreeMap<String, String> content) {
        Printer printer = new Printer();
        printer.setPrinterId(content.get("printerid"));
        printer.setName(content.get("epctabname"));
        printer.setEmailAddress(content.get("emailaddress"));
        printer.setPrinterOwnership(content.get("printerownership"));
        printer.setImage(content.get("image"));
        return printer;
    }

}
