/*
 * Immutable contact record of name, phone number, picture and color, with one mutable favorite
 * flag that callers toggle through setFavorite.
 */
package com.solravo.emergencyContact.Models;

import android.graphics.Bitmap;

import java.io.Serializable;

public class FavoriteContact implements Serializable {
  private final String name;
    private final String number;
    private final Bitmap imagen;
    private final String color;

  /**
   * The only mutable field; being a Boolean it may hold null, which getFavorite returns as is.
   */
  private Boolean favorite;

  public FavoriteContact(final String name, final String number, final Bitmap imagen, final String color, final Boolean favorite) {
    this.name = name;
    this.number = number;
    this.imagen = imagen;
    this.color = color;
    this.favorite = favorite;
  }

  public String getName() {
    return name;
  }

  public String getNumber() {
    return number;
  }

  public Bitmap getImagen() {
    return imagen;
  }

  public void setFavorite(Boolean selected) {
    favorite = selected;
  }

  public Boolean getFavorite() {
    return favorite;
  }

  public String getColor() {
    return color;
  }

  /**
   * Color is left out of the text, so two contacts differing only in color print alike.
   */
  @Override
  public String toString() {
    return "FavoriteContact{" +
        "name='" + name + '\'' +
        ", number='" + number + '\'' +
        ", imagen=" + imagen +
        ", favorite=" + favorite +
        '}';
  }
}
