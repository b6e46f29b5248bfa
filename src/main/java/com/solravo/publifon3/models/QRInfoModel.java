/*
 * A mutable holder for one QR user's profile, location and device fields, with a getter and setter
 * for each field and no validation. A caller can test strings against "" without a null check, as
 * long as no setter has stored null. latitude and longitude have no initializer. They start at
 * 0.0, so an unset position cannot be told apart from a real zero coordinate.
 */
package com.solravo.publifon3.models;

/**
 * The QR user's answers and device data, shared by the registration pages and sent to the
 * backend. Text fields start empty and the phone number at 0, which is what the pages check
 * before prefilling.
 */
public class QRInfoModel {
    private String userNames = "";
    private String userLastNames = "";
    private String userEmail = "";
    /**
     * Age and postal code are held as text, so their format is whatever the caller stored.
     */
    private String age = "";
    private String postalCode = "";
    /**
     * A long so a ten-digit number fits; an int tops out at 2147483647, below 5512345678 for
     * example.
     */
    private long phoneNumber = 0;
    /**
     * Both coordinates start at 0.0, the same value as a point on the equator or the prime
     * meridian.
     */
    private double latitude;
    private double longitude;
    private String userID = "";
    private String unicode = "";
    private String osVersion = "";
    private String buildVersion = "";
    private String modelName = "";
    private String deviceID = "";

    /**
     * Every field keeps its default until a setter runs; no constructor takes values.
     */
    public QRInfoModel() {
    }

    public String getUserNames() {
        return userNames;
    }

    /**
     * The setters accept null, which replaces the "" default, so a later empty-string check would
     * not see it as unset.
     */
    public void setUserNames(String userNames) {
        this.userNames = userNames;
    }

    public String getUserLastNames() {
        return userLastNames;
    }

    public void setUserLastNames(String userLastNames) {
        this.userLastNames = userLastNames;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public long getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * No range check; storing 0 makes the profile look as if no phone was given.
     */
    public void setPhoneNumber(long phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUnicode() {
        return unicode;
    }

    public void setUnicode(String unicode) {
        this.unicode = unicode;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(String buildVersion) {
        this.buildVersion = buildVersion;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getDeviceID() {
        return deviceID;
    }

    /** Same value as getDeviceID(); both spellings have callers. */
    public String getDeviceId() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
