/*
 * Holds the five values for creating a user as a mutable bean: the no-argument constructor leaves
 * every string empty and the gender id zero, while the full constructor and the setters overwrite
 * them.
 */
package com.solravo.coppel.app.models;

public class CreateUserModel {
    private String fullname = "";
    private String birthday = "";
    private String tag = "";
    /**
     * Boxed, but every assignment in this class gives it an int, so the int getter's unboxing
     * cannot meet null.
     */
    private Integer gender_id = 0;
    private String phone_number = "";

    public CreateUserModel() {
        // Default constructor
    }

    /**
     * Strings are stored as given, so passing null here replaces the empty defaults with null.
     */
    public CreateUserModel(String fullname, String birthday, String tag, int gender_id, String phone_number) {
        this.fullname = fullname;
        this.birthday = birthday;
        this.tag = tag;
        this.gender_id = gender_id;
        this.phone_number = phone_number;
    }

    public String getfullname() {
        return fullname;
    }

    public void setfullname(String fullname) {
        this.fullname = fullname;
    }

    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String birthday) {
        this.birthday = birthday;
    }

    public String gettag() {
        return tag;
    }

    public void settag(String tag) {
        this.tag = tag;
    }

    public int getgender_id() {
        return gender_id;
    }

    public void setgender_id(int gender_id) {
        this.gender_id = gender_id;
    }

    public String getphone_number() {
        return phone_number;
    }

    public void setphone_number(String phone_number) {
        this.phone_number = phone_number;
    }
}
