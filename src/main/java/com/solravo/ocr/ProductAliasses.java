/*
 * Holds an alias string paired with a UPC string; the product response parser creates one per
 * pipe-separated alias, always with an empty UPC.
 */
package com.solravo.ocr;

public class ProductAliasses {
    private String alias, UPC;

    public ProductAliasses(String alias, String UPC) {
        this.alias = alias;
        this.UPC = UPC;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getUPC() {
        return UPC;
    }

    public void setUPC(String UPC) {
        this.UPC = UPC;
    }
}
