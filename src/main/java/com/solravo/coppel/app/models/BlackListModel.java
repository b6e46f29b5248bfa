package com.solravo.coppel.app.models;

/**
 * The phone number sent to the blacklist endpoints. The constructor stores it unchanged.
 */
public class BlackListModel {
    private String number = "";

    public BlackListModel(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
