/*
 * Wraps one device tag string, which the constructor requires and the setter can later replace.
 */
package com.solravo.coppel.app.models;

public class DeviceTagModel {
    private String devicetag = "";

    public DeviceTagModel(String devicetag) {
        this.devicetag = devicetag;
    }

    public String getDevicetag() {
        return devicetag;
    }

    public void setDevicetag(String devicetag) {
        this.devicetag = devicetag;
    }
}
