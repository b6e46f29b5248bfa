/*
 * Opens the app's SQLite database and builds its one table of user contact details: an
 * autoincrement id plus six required text columns named by UserInfoContract. Android runs onCreate
 * when the file is first made and onUpgrade when DATABASE_VERSION rises.
 */
package solravo.DataBase;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Raising this makes the next open run onUpgrade, which discards every stored row.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "userInfo.db";

    public DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Creacion de la tabla
    @Override
    public void onCreate(SQLiteDatabase db) {
        // All six columns are NOT NULL, so an insert lacking any of them fails.
        String USERS_INFO_DATABASE = "CREATE TABLE " + UserInfoContract.CouponInfoColumns.TABLE_NAME + " ("
                + UserInfoContract.CouponInfoColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + UserInfoContract.CouponInfoColumns.USER_NAMES + " TEXT NOT NULL, "
                + UserInfoContract.CouponInfoColumns.USER_LASTNAMES + " TEXT NOT NULL, "
                + UserInfoContract.CouponInfoColumns.USER_EMAIL + " TEXT NOT NULL, "
                + UserInfoContract.CouponInfoColumns.USER_PHONE_NUMBER + " TEXT NOT NULL, "
                + UserInfoContract.CouponInfoColumns.USER_AGE + " TEXT NOT NULL, "
                + UserInfoContract.CouponInfoColumns.USER_POSTAL_CODE + " TEXT NOT NULL )";
        db.execSQL(USERS_INFO_DATABASE);
    }
    //Eliminacion de la tabla
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Continuar operacion en caso de que sea necesario actualizar la informacion
        db.execSQL("DROP TABLE IF EXISTS " + UserInfoContract.CouponInfoColumns.TABLE_NAME);
        // Rebuilds the dropped table whatever the old and new versions are.
        onCreate(db);
    }


}
