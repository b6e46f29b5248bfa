// Stand-in for play-services-vision's com.google.android.gms.vision.barcode.Barcode
// (com.google.android.gms:play-services-vision, not served): only the members the app calls.
package com.google.android.gms.vision.barcode;

public class Barcode {
    /** Format flag for "any format", as in the real class. */
    public static final int ALL_FORMATS = 0;

    /** The barcode's value as encoded. */
    public String rawValue;

    public Barcode(String rawValue) {
        this.rawValue = rawValue;
    }
}
