/*
 * Holds a title string and an int image value that the constructor sets and the setters can change
 * later.
 */
package com.solravo.emergencyContact.ListAdapters;

public class sliderItems {

    String Title;
    int Image;

    //Constructor


    public sliderItems(String title, int image) {
        Title = title;
        Image = image;
    }

    //Getter and setter


    public void setTitle(String title) {
        Title = title;
    }

    public void setImage(int image) {
        Image = image;
    }

    public String getTitle() {
        return Title;
    }

    public int getImage() {
        return Image;
    }
}
