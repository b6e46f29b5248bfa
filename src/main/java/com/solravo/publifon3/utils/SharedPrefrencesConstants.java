/*
 * Holds three string constants whose names mark them as shared-preference keys.
 */
package com.solravo.publifon3.utils;

public class SharedPrefrencesConstants {

    public static final String HAS_A_COUPON = "hasCoupon";
    public static final String DUMMY_INDEX = "dummyIndex";
    public static final String USER_ID = "userID";
}
