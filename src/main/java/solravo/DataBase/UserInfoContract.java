package solravo.DataBase;

import android.provider.BaseColumns;

/**
 * El contrato define la estructura de la tabla y sus columnas, ademas,
 * define los atributos a utilizar que posteriormente podran ser accedidos
 * dentro de la aplicacion.
 */
public class UserInfoContract {
    public UserInfoContract(){}

    /**
     * Se definen los atributos de las columnas
     */
    public class CouponInfoColumns implements BaseColumns{
       /**
        * Only _ID and the six user columns exist in the table that DataBaseHelper creates. The
        * remaining names have no column there.
        */
       public static final String TABLE_NAME = "qrUserInfo";
       public static final String USER_NAMES = "userNames";
       public static final String USER_LASTNAMES = "userFirstLastName";
       public static final String USER_EMAIL = "userEmail";
       public static final String USER_PHONE_NUMBER = "userPhoneNumber";
       public static final String USER_AGE = "userAge";
       public static final String USER_POSTAL_CODE = "userPostalCode";
       public static final String COUPON_CODE = "couponCode";
       public static final String ISLINKED = "islinked";
       public static final String PASSWORD = "password";
       public static final String COUPON_DATE_AND_TIME_REDEMPTION = "couponDateAndTimeRedemption";
       public static final String USERNAME = "username";
       public static final String COUPON_EXPIRE_DATE = "couponExpireDate";
       public static final String DEVICE_TOKEN = "deviceToken";


       //Indice que corresponde al atributo en la tabla
       public static final int USER_NAMES_COLUMN_INDEX = 1;
       /**
        * Positions match a cursor over every column of qrUserInfo in creation order, with _ID at
        * 0. For example, USER_EMAIL is at 3.
        */
       public static final int USER_LASTNAMES_COLUMN_INDEX = 2;
       public static final int USER_EMAIL_COLUMN_INDEX = 3;
       public static final int USER_PHONE_NUMBER_COLUMN_INDEX = 4;
       public static final int USERNAME_COLUMN_INDEX = 4;
       public static final int USER_AGE_COLUMN_INDEX = 5;
       public static final int PASSWORD_COLUMN_INDEX = 5;
       public static final int USER_POSTAL_CODE_COLUMN_INDEX = 6;
       public static final int COUPON_DATE_AND_TIME_REDEMPTION_COLUMN_INDEX = 6;
       public static final int COUPON_CODE_COLUMN_INDEX = 2;
       public static final int DEVICE_TOKEN_COLUMN_INDEX = 3;
       public static final int ISLINKED_COLUMN_INDEX = 1;
       public static final int COUPON_EXPIRE_DATE_COLUMN_INDEX = 7;

    }



}
