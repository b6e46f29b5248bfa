package solravo.DataBase;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.solravo.publifon3.models.QRInfoModel;

/**
 * En esta clase se almacenara la informacion de usuario en la base de datos.
 */

public class SaveDatabase extends AsyncTask<String, Void, Void> {
    private static final String TAG = "SaveDatabase";
    private QRInfoModel infoModel;
    private Context context;

    public SaveDatabase(QRInfoModel infoModel, Context context){
        this.infoModel = infoModel;
        this.context = context;
    }

    @Override
    protected Void doInBackground(String... strings) {
        // Runs off the UI thread so the disk write does not block it. The string arguments are
        // ignored.
        saveUserInfo(infoModel, context);
        return null;
    }


    private void saveUserInfo(QRInfoModel userInfo, Context context) {
        DataBaseHelper mDBHelper = new DataBaseHelper(context);
        // The first call on a fresh install runs DataBaseHelper.onCreate to build the table.
        SQLiteDatabase db = mDBHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        //Se añade la informacion a la respectiva columna de la tabla en la base de datos.
        values.put(UserInfoContract.CouponInfoColumns.USER_NAMES, userInfo.getUserNames());
        values.put(UserInfoContract.CouponInfoColumns.USER_LASTNAMES, userInfo.getUserLastNames());
        values.put(UserInfoContract.CouponInfoColumns.USER_EMAIL, userInfo.getUserEmail());
        // The model holds the number as a long (PhoneFragment parses the typed digits), so
        // Long.valueOf only boxes it and the TEXT column keeps its decimal digits.
        values.put(UserInfoContract.CouponInfoColumns.USER_PHONE_NUMBER, Long.valueOf(userInfo.getPhoneNumber()));
        values.put(UserInfoContract.CouponInfoColumns.USER_AGE, userInfo.getAge());
        values.put(UserInfoContract.CouponInfoColumns.USER_POSTAL_CODE, userInfo.getPostalCode());


        //Se inserta la informacion en la tabla.
        db.insert(UserInfoContract.CouponInfoColumns.TABLE_NAME, null, values);


        Log.d(TAG, "SaveUserInfo");
    }
}
