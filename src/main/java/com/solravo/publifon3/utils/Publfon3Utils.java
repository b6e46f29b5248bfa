/*
 * Static helpers used by the app's screens. They build intents that move between activities, show
 * alert dialogs with Spanish text, check and request the runtime permissions in
 * Constants.PERMISSIONS_NEEDED, and build JSON request bodies from model objects. The coupon path
 * runs from showAlertDialog to hasPermissions, then either to goToExtendedValidationActivity
 * directly or to askForPermissions, which requests the missing permissions. User data is saved
 * through SaveDatabase and read back from the qrUserInfo table by getUserData.
 * checkIfCellularDataIsEnabled writes the shared static flag mobileDataEnabled.
 */
package com.solravo.publifon3.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.ConnectionWarningActivity;
import com.solravo.ExtendedValidationActivity;
import com.solravo.coppel.app.models.BlackListModel;
import com.solravo.coppel.app.models.CreateUserModel;
import com.solravo.coppel.app.models.DeviceTagModel;
import com.solravo.coppel.app.models.UpdateUserCouponModel;
import com.solravo.publifon3.models.QRInfoModel;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import solravo.DataBase.DataBaseHelper;
import solravo.DataBase.SaveDatabase;

import org.json.JSONException;
import org.json.JSONObject;

public class Publfon3Utils {

    private static final String TAG = "Publfon3Utils";
    /**
     * Written only by checkIfCellularDataIsEnabled, which first resets it to false. It stays false
     * if the reflective lookup throws.
     */
    public static boolean mobileDataEnabled;


    /**
     * The payload always goes under the extra key "value". Calling finish removes the current
     * activity, so pressing back does not return to it.
     */
    public static void sendToActivity(Activity currentActivity, Class nextActivity, String valueToSend){

        Intent intent = new Intent(currentActivity, nextActivity);
        intent.putExtra("value", valueToSend);
        currentActivity.startActivity(intent);
        currentActivity.finish();
    }


    public static boolean hasPermissions(Context context) {
        // Below API 23 permissions are granted at install time, so the loop is skipped and true is
        // returned. On newer versions a single missing permission is enough to return false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : Constants.PERMISSIONS_NEEDED) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public static String getPlatform(Context context){
        String appVersion = "";

        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

            appVersion = pInfo.versionName;

        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }

        // Joins the values with pipes, for example MODEL|RELEASE|VERSIONNAME. If the package
        // lookup fails, the version part is empty and the string ends with a pipe.
        return Build.MODEL + "|" + Build.VERSION.RELEASE+"|"+ appVersion;
    }

    public static String getDeviceID(Context context){
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null the fallback is freshly random and not stored, so each call can
        // return a different id.
        if (deviceId == null)
            deviceId = getRandomDeviceId();

        return deviceId;

    }

    /**
     * Builds a 16-character string. Each position has an even chance of being a digit 0-9 or a
     * lowercase letter a-z.
     */
    public static String getRandomDeviceId(){

        String generatedString = "";

        for (int i = 0; i<16;i++){

            Random random = new Random();

            boolean isNumber = random.nextBoolean();

            if (isNumber)
                generatedString += (int)(Math.random() * 10);
            else {

                char rndchar = (char) (new Random().nextInt(26) + 'a');
                generatedString += rndchar;

            }

        }

        return generatedString;
    }

    public static void showAlertDialog(final Context context, final String couponValue){

        new AlertDialog.Builder(context)
                .setTitle("Para validar tu cupón...")
                .setMessage("Para poder hacer uso del servicio deberás tener activada la geolocalización")
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> {
                    // Goes straight to validation when every permission is already granted.
                    // Otherwise askForPermissions casts context to Activity, so this overload
                    // needs an Activity context.
                    if (hasPermissions(context)){
                        context.startActivity(goToExtendedValidationActivity(couponValue, context));
                    }else{
                        // The grant result is delivered to the hosting activity's
                        // onRequestPermissionsResult under Constants.OTHER_PERMISSION_REQUEST.
                        askForPermissions(Constants.OTHER_PERMISSION_REQUEST, context,couponValue);
                    }
                })
                .setNegativeButton("No",null)
                .show();



    }

    /**
     * The dialog can't be cancelled, so the only way out is Ok, which starts nextActivity and
     * finishes currentActivity.
     */
    public static void showAlertDialog(final Context context, String title, String message, final Activity currentActivity, final Class nextActivity, String valueToSend){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> sendToActivity(currentActivity,nextActivity, valueToSend))
                .show();

    }

    /**
     * Shows a title and message with two buttons. Both buttons only close the dialog.
     */
    public static void showDialog(final Context context,String title, String message){

        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Volver a intentar", (dialog, which) -> {

                })
                .setNegativeButton("Cancelar", null)
                .show();
        }


    /**
     * Only builds the intent and leaves starting it to the caller. The coupon travels under
     * "couponValue".
     */
    public static Intent goToExtendedValidationActivity(String couponValue, Context context){


        Intent intentWithCoupon = new Intent(context, ExtendedValidationActivity.class);
        intentWithCoupon.putExtra("couponValue",couponValue);

        return intentWithCoupon;

    }


    /**
     * The QR variant also sets isQrCoupon to true and passes phoneNumber, which lets
     * ExtendedValidationActivity tell the two entry paths apart.
     */
    public static Intent goToExtendedValidationActivity(String couponValue, Context context, String phoneNumber){

        Intent intentWithCoupon = new Intent(context, ExtendedValidationActivity.class);
        intentWithCoupon.putExtra("couponValue",couponValue);
        intentWithCoupon.putExtra("isQrCoupon",true);
        intentWithCoupon.putExtra("phoneNumber",phoneNumber);

        return intentWithCoupon;
    }




    public static void askForPermissions(int request_code, Context context, String couponValue){
        ArrayList<String> permissions_denied = new ArrayList<>();
        // Collect the permissions that have not been granted yet
        for (String permission : Constants.PERMISSIONS_NEEDED) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                permissions_denied.add(permission);
        }

        // Only the missing permissions are requested. request_code is handed back to the
        // activity's permission callback so it can resume the right flow.
        if (!permissions_denied.isEmpty()) {
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);
            ActivityCompat.requestPermissions((Activity)context, permissions_denied_array, request_code);
        } else {
            // Permissions already granted
            if (request_code == Constants.OTHER_PERMISSION_REQUEST){
                context.startActivity(goToExtendedValidationActivity(couponValue, context));
            }
        }
    }



    public static void checkIfCellularDataIsEnabled(Context context){
        mobileDataEnabled = false;
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // getMobileDataEnabled is looked up by reflection on the runtime ConnectivityManager
            // class and made accessible before it is invoked.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            if (!(mobileDataEnabled = (boolean) method.invoke(cm))) {
                Intent warningConnectivityActivityIntent = new Intent(context, ConnectionWarningActivity.class);
                warningConnectivityActivityIntent.putExtra("isCellularDataEnabled",false);
                        context.startActivity(warningConnectivityActivityIntent);
            }
        } catch (Exception e) {
            Log.e("Error: ", e.getMessage());
        }
    }

    public static String getPackageName(Context context){
        return context.getApplicationContext().getPackageName();
    }
    /**
     * Maps the QR user model to the request keys. The phone number is sent as a string and the age
     * as an integer.
     */
    public static JSONObject createUserJSON(QRInfoModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("userID",user.getUserID());
            json.put("firstName",user.getUserNames());
            json.put("lastName",user.getUserLastNames());
            json.put("email",user.getUserEmail());
            json.put("mobileNumber",String.valueOf(user.getPhoneNumber()));
            json.put("latitude",user.getLatitude());
            json.put("longitude",user.getLongitude());
            json.put("osVersion",user.getOsVersion());
            json.put("buildVersion",user.getBuildVersion());
            json.put("modelName",user.getModelName());
            json.put("deviceID",user.getDeviceId());
            json.put("unicode",user.getUnicode());
            // Integer.valueOf throws NumberFormatException on a null or non-numeric age. It is
            // caught with JSONException below.
            json.put("age",Integer.valueOf(user.getAge()));
            json.put("cp",user.getPostalCode());


        } catch (JSONException | NumberFormatException e) {
            // On either exception the object is returned with only the keys put before the failure.
            e.printStackTrace();
        }

        return json;
    }

    /**
     * On a JSONException the object is returned with only the keys added before the failure.
     */
    public static JSONObject createUserPayJoy(CreateUserModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("fullname",user.getfullname());
            json.put("birthday",user.getbirthday());
            json.put("tag",user.gettag());
            json.put("gender_id",user.getgender_id());
            json.put("phone_number",user.getphone_number());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }

    /**
     * Builds the same single-key {"number": ...} object as createPhoneBlackList.
     */
    public static JSONObject createBlackList(BlackListModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("number",user.getNumber());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }
    public static JSONObject createDeviceTag (DeviceTagModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("devicetag",user.getDevicetag());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }
    public static JSONObject createPhoneBlackList (BlackListModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("number",user.getNumber());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }
    public static JSONObject UpdateUserPayJoy(UpdateUserCouponModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("coupon",user.getCoupon());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }


    /**
     * Builds the same keys as createUserJSON and handles exceptions the same way.
     */
    public static JSONObject createUserJSONNutri(QRInfoModel user){
        JSONObject json = new JSONObject();

        try {
            json.put("userID",user.getUserID());
            json.put("firstName",user.getUserNames());
            json.put("lastName",user.getUserLastNames());
            json.put("email",user.getUserEmail());
            json.put("mobileNumber",String.valueOf(user.getPhoneNumber()));
            json.put("latitude",user.getLatitude());
            json.put("longitude",user.getLongitude());
            json.put("osVersion",user.getOsVersion());
            json.put("buildVersion",user.getBuildVersion());
            json.put("modelName",user.getModelName());
            json.put("deviceID",user.getDeviceId());
            json.put("unicode",user.getUnicode());
            json.put("age",Integer.valueOf(user.getAge()));
            json.put("cp",user.getPostalCode());


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        return json;
    }

    public static boolean couponFieldCheck(Context context, String coupon, boolean isWallia){

        // A Wallia flow always passes without looking at the coupon. Otherwise an empty coupon
        // shows a toast and fails.
        if(isWallia){
            return isWallia;
        }
         else{
            if (coupon.isEmpty()){
                Toast.makeText(context, "Debes introducir un cupón válido", Toast.LENGTH_SHORT).show();
                return false;
            } else{
                return true;
            }
        }

    }

    public static void saveUserData(QRInfoModel user, Context context){

        // Hands the model to SaveDatabase, which does the actual write.
        SaveDatabase saveDatabase = new SaveDatabase(user, context);
        saveDatabase.execute();

    }

    public static QRInfoModel getUserData(Context context){
        QRInfoModel userModel = new QRInfoModel();

        DataBaseHelper _movoDB = new DataBaseHelper(context);
        SQLiteDatabase db = _movoDB.getReadableDatabase();

        // Reads every row and every column of qrUserInfo.
        Cursor cursor = db.query(
                "qrUserInfo",
                null,
                null,
                null,
                null,
                null,
                null);

        // Each row replaces the model, so the values of the last row are returned. An empty table
        // returns the blank model made above. Columns are read by position 1 to 6, and column 0 is
        // never read.
        while (cursor.moveToNext()){
            userModel = new QRInfoModel();
            userModel.setUserNames(cursor.getString(1));
            userModel.setUserLastNames(cursor.getString(2));
            userModel.setUserEmail(cursor.getString(3));
            // Long.valueOf throws NumberFormatException on a null or non-numeric phone column, and
            // it is not caught here.
            userModel.setPhoneNumber(Long.valueOf(cursor.getString(4)));
            userModel.setAge(cursor.getString(5));
            userModel.setPostalCode(cursor.getString(6));

        }

        cursor.close();
        _movoDB.close();

        return userModel;
    }



    public static boolean keywordCheck(String baseWord, String keyword){

        boolean isMatching = false;


        // Case-insensitive substring test. An empty keyword always matches, because indexOf("")
        // returns 0.
        int foundKeyword = baseWord.toLowerCase().indexOf(keyword.toLowerCase());

        if (foundKeyword != -1)
            isMatching = true;


        Log.d(TAG,"KeywordCheck BaseWord: "+baseWord);
        Log.d(TAG,"KeywordCheck KeyWord: "+keyword);
        Log.d(TAG,"KeywordCheck Found: "+isMatching);



        return isMatching;
    }

    // Returns the text that follows the last match of the keyword pattern
    public static String getQRValue(String completeWord, String keyword){

        // The keyword is compiled as a regular expression, so characters such as "." or "|" act as
        // pattern syntax.
        Pattern pattern = Pattern.compile(keyword);
        Matcher matcher = pattern.matcher(completeWord);

        int index = 0;

        // index ends one before the end of the last match, and the substring below starts right
        // after it. For "code:ABC123" with keyword ":", the last match ends at 5, index is 4, and
        // the result is "ABC123".
        while (matcher.find())
            index = matcher.end() - 1;

        return completeWord.substring(index + 1);
    }


}
