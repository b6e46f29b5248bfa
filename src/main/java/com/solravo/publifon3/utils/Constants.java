/*
 * Holds shared string keys, user-facing Spanish messages, permission lists, request codes and
 * fragment indices as static constants. Nested classes group related keys, and the rest live
 * directly on the class. Nothing here has behaviour; values are read by other classes.
 */
package com.solravo.publifon3.utils;

import android.Manifest;

public class Constants {

    public static final String RESET = "";
    public static final String VALUE = "value";

    /**
     * Inner, non-static classes, yet their compile-time constants can still be read as
     * Constants.JSON.MESSAGE without an instance.
     */
    public class Dynamic{
        public static final String DYNAMIC_VALUE = "dynamic";
    }

    /**
     * The ticket activities shown parse responses with their own literal keys such as "show_form",
     * which differ from SHOW_FORM here.
     */
    public class JSON{
        public static final String MESSAGE = "message";
        public static final String CODE = "code";
        public static final String DATA = "data";
        /**
         * The name is spelt SUCCES, but the value is the "success" key.
         */
        public static final String SUCCES = "success";
        public static final String SHOW_TUTORIAL = "showTutorial";
        public static final String USER_ID = "userID";
        public static final String NEW_COUPON = "newCoupon";
        public static final String SHOW_FORM = "showForm";

    }

    public static final String OS = "Android";

    /**
     * Separate from TicketSelectionActivity's array of the same name, which lists camera and
     * storage instead of location and contacts.
     */
    public static final String[] PERMISSIONS_NEEDED = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };


    public class URLS{

    }
    //Coupon Validation
    public static final String PUBLIFON = "Promociones";
    /**
     * Shown to users as written, so they must stay in Spanish.
     */
    public static final String YOU_ARE_GOING_TO_REDEEM_A_COUPON = "Estás a punto de redimir tu cupón, verifica tus datos antes de continuar";
    public static final String CONTINUE_WHEN_ANIM_IS_FINISHED = "Cuando termine la animación podrás continuar con el proceso de redención";
    public static final String NEED_TO_INTRODUCE_A_COUPON = "Debes introducir un cupón válido";
    public static final String ENTER_10_DIGIT_NUMBER = "Debes ingresar un número de 10 dígitos";
    public static final String NUMBERS_MUST_MATCH = "Los números no coinciden";
    public static final String NUMBER_MUST_HAVE_10_DIGITS = "El número de confirmación debe tener 10 dígitos";
    public static final String CONFIRM_NUMBER = "Debes confirmar tu número de teléfono";

    //QRScan
    public static final String CHECK_VISIBILITY_OF_QR = "Asegu\u0301rate que el Co\u0301digo QR sea claramente visible";
    public static final String COULD_NOT_DETECT_A_VALID_QR = "No es posible detectar ningu\u0301n co\u0301digo QR va\u0301lido";

    //Errors
    public static final String CONNECTION_FAILED = "Ocurrió un fallo de conexión";

    //Constantes
    public static final String COUPON_VALUE = "couponValue";
    public static final String IS_QR_COUPON = "isQrCoupon";
    public static final String PHONE_NUMBER = "phoneNumber";

    //Request Permission
    public static final int FIRST_PERMISSION_REQUEST = 111;
    public static final int OTHER_PERMISSION_REQUEST = 112;

    /**
     * Consecutive indices 0 to 5, one for each data-entry step.
     */
    public static final int NAME_FRAGMENT = 0;
    public static final int LAST_NAME_FRAGMENT = 1;
    public static final int POSTAL_CODE_FRAGMENT = 2;
    public static final int AGE_FRAGMENT = 3;
    public static final int EMAIL_FRAGMENT = 4;
    public static final int PHONE_FRAGMENT = 5;
}
