package com.solravo.ocr;

import java.util.List;

/**
 * One store product and the aliases that identify it in a ticket's text.
 */
public class ProductsModel {
    private int id;
    private int storeId;
    private String name;
    private int status;
    private List<ProductAliasses> aliasses;

    public ProductsModel(int id, int storeId, String name, int status, List<ProductAliasses> aliasses) {
        this.id = id;
        this.storeId = storeId;
        this.name = name;
        this.status = status;
        this.aliasses = aliasses;
    }

    public int getId() {
        return id;
    }

    public List<ProductAliasses> getAliasses() {
        return aliasses;
    }
}
