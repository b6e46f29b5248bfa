/*
 * Carries one coupon string, empty by default, which the constructor and setCoupon write and
 * getCoupon reads back.
 */
package com.solravo.coppel.app.models;

public class UpdateUserCouponModel {

    private String cupon = "";

    public UpdateUserCouponModel() {
        // Default constructor
    }

    public UpdateUserCouponModel(String coupon) {
        this.cupon = coupon;
    }

    public String getCoupon() {
        return cupon;
    }

    public void setCoupon(String coupon) {
        this.cupon = coupon;
    }
}
