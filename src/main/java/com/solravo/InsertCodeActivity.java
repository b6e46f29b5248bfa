/*
 * Lets the user type or receive a coupon code and sends it on to ExtendedValidationActivity once
 * connectivity and runtime permissions allow. onCreate reads the stored coupon state from the
 * "com.solravo" preferences and may show a one-time expire or suspend snackbar. If a linked coupon
 * is stored, it skips this screen and forwards to the data, voice or emergency screen. When a
 * suspension is pending, it polls the suspend endpoint until a reply clears the coupon from
 * preferences. The Next button, the permission dialog and the permission callback all read the
 * static couponValue, so the button must set it before either of the other two runs.
 */
package com.solravo;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.solravo.coppel.app.ui.ActCoppelCode;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.voz.VozActivity;

import io.cordova.payjoy.R;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Objects;

import solravo.Utils.GetVersionCode;
import solravo.Utils.ObjectSerializer;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.service.UnlinkCouponRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertCodeActivity extends AppCompatActivity implements UnlinkCouponRequest.OnRequestResult, GetVersionCode.VersionCode {

    /**
     * Same id as the coupon-expiry notification; onCreate cancels it once the user reaches this
     * screen.
     */
    public static final int EXPIRE_NOTIFICATION_ID = 1;
    /**
     * The same file name appears as a literal in onCreate when reading "redeem_type", separate
     * from the "com.solravo" file that holds the coupon state.
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private static final String TAG = InsertCodeActivity.class.getSimpleName();
    /**
     * Request code for the automatic ask at the end of onCreate; a grant under this code only asks
     * and does not move on to validation.
     */
    private final int FIRST_PERMISSION_REQUEST = 111;
    /**
     * Request code used from the geolocation dialog; both askForPermissions and
     * onRequestPermissionsResult go on to validation when the request used this code.
     */
    private final int OTHER_PERMISSION_REQUEST = 112;
    /**
     * Every entry must be granted for hasPermissions to return true; askForPermissions requests
     * only the entries still missing.
     */
    private final String[] permissions_needed = new String[]{
            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.ACCESS_COARSE_LOCATION,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.READ_CONTACTS
    };
    private ImageButton backButton;
    private TextView screenTitleTextView;
    private EditText answerEditText;
    private Button nextButton;
    private SharedPreferences sharedPreferences;
    private boolean isSharedPreferencesFilled;
    private boolean lastCouponHasAPIExpiration;
    private Handler handler;
    /**
     * Written only by checkIfCellularDataIsEnabled, which runs when Wi-Fi is off; otherwise the
     * Next handler sees the last stored value, false at first.
     */
    boolean mobileDataEnabled;
    private String jsonResponse;
    private ExtendedValidationActivity.CouponType couponType;
    private boolean isLinked;
    private Runnable runnable;
    private String firebaseToken;
    private static final String COUPON_VALUE = "couponValue";
    /**
     * Static so the dialog button, askForPermissions and the permission callback read what the
     * last Next tap stored.
     */
    private static String couponValue;
    public static RedeemedCouponModel couponObject;
    public static Activity insertCodeActivity;
    private String expiredTime;
    private ConstraintLayout constrainLayout;
    private Type type;
    boolean hasCouponExpired;
    /**
     * True when the launching intent carried "fromWebForm"; onBackPressed then opens ActCoppelCode
     * in a new cleared task.
     */
    private boolean intentIncomingFrom;
    String verName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.insert_coupon_layout);
        intentIncomingFrom = getIntent().getBooleanExtra("fromWebForm",false);
        String qrCouponCode = null;
        try {
            // Holds a scanned QR code, if one was passed; it is placed in the field after init has
            // bound the views.
            qrCouponCode = getIntent().getStringExtra("value");
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "Error catastrófico obteniendo QR", Toast.LENGTH_SHORT).show();
        }
        init();
        if (qrCouponCode != null) {
            answerEditText.setText(qrCouponCode);
        }
            // Must be bound before the showSnackBar calls below, because the snackbar is anchored
            // to this layout.
            constrainLayout = (ConstraintLayout) findViewById(R.id.constrainLayout);
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(this.NOTIFICATION_SERVICE);
        if (mNotificationManager != null) {
            mNotificationManager.cancel(EXPIRE_NOTIFICATION_ID);
        }
        nextButton.setOnClickListener((view) -> {
            AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
            nextButton.startAnimation(buttonClick);
            // Spaces are removed for the value that is sent on, but couponFieldCheck below is
            // given the raw field text.
            couponValue = answerEditText.getText().toString().replace(" ", "");
            // This exact value switches the shared Utils environment to pre-production and reloads
            // its URLs before any checks run.
            if (couponValue.equals("developer@google.com")) {
                Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
                Utils.reloadURLs();
            }
            // Airplane mode stops the tap at once; without Wi-Fi the mobile-data check may open
            // the warning screen and set mobileDataEnabled.
            if (Utils.isAirplaneModeOn(this)) {
                Intent warningConnectivityActivityIntent = new Intent(this, ConnectionWarningActivity.class);
                warningConnectivityActivityIntent.putExtra("isAirplaneModeOn", true);
                startActivity(warningConnectivityActivityIntent);
                return;
            } else if (!Utils.isWifiConnected(this)) {
                checkIfCellularDataIsEnabled();
            }
            // In production a Wi-Fi connection always opens the warning screen instead of
            // validating.
            if (Utils.isWifiConnected(this) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
                Intent warningConnectivityActivityIntent = new Intent(this, ConnectionWarningActivity.class);
                warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true);
                startActivity(warningConnectivityActivityIntent);
            } else if (mobileDataEnabled && Utils.couponFieldCheck(getApplicationContext(), answerEditText.getText().toString())) {
                // With every permission granted it goes straight to validation; otherwise the
                // geolocation dialog explains why and asks again.
                if (hasPermissions()) {
                    startActivity(goToMainActivity(couponValue));
                } else {
                    showAlertDialog();
                }

            }
        });
        insertCodeActivity = this;
        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
        // A stored "jsonResponse" key counts as a previously redeemed coupon even when its value
        // is empty.
        isSharedPreferencesFilled = sharedPreferences.contains("jsonResponse");
        jsonResponse = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonResponse);
        lastCouponHasAPIExpiration = sharedPreferences.getBoolean("hasAPIExpiration", false);
        isLinked = sharedPreferences.getBoolean("isLinked", false);
        hasCouponExpired = sharedPreferences.getBoolean("couponState", false);
        expiredTime = sharedPreferences.getString("expiredTime", "");
        // The stored reason text decides the message: it contains "suspendió" or "expiró" after
        // unlinkUserFromCoupon or the service writes it.
        if (expiredTime.contains("suspendió")) {
            expiredTime = "El cupón se ha suspendido";
            type = Type.SUSPEND;
            showSnackBar(expiredTime, type);
        } else if (expiredTime.contains("expiró")) {
            expiredTime = "El cupón ha expirado";
            type = Type.EXPIRE;
            showSnackBar(expiredTime, type);
        }
        if (Utils.isWifiConnected(this)) {
            showWiFiDialog();
        }
        Log.e("InsertCode", "lastCouponHasAPIExpiration: " + lastCouponHasAPIExpiration);
        Log.e("InsertCode", "isSharedPreferencesFilled: " + isSharedPreferencesFilled);
        // A coupon without API expiration still stored here is reported as expired;
        // "isToastBlocked" keeps this and the suspension snackbar to a single showing.
        if (!lastCouponHasAPIExpiration && isSharedPreferencesFilled) {
            if (!sharedPreferences.getBoolean("isToastBlocked", false)) {
                showSnackBar(expiredTime, Type.EXPIRE);
            }
            sharedPreferences.edit().putBoolean("isToastBlocked", true).apply();
        }
        // While a suspension is pending, the suspend endpoint is polled every three seconds until
        // parseJSON sees a matching reply.
        if (sharedPreferences.getBoolean("isWaitingForSuspension", false)) {
            suspendPendingCoupon();
            if (!sharedPreferences.getBoolean("isToastBlocked", false)) {
                showSnackBar(expiredTime, Type.SUSPEND);
            }
            sharedPreferences.edit().putBoolean("isToastBlocked", true).apply();
        }
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed version name is kept for comparison in onVersionCodeResult.
        verName = pInfo.versionName;
        GetVersionCode getVersionCode = new GetVersionCode(InsertCodeActivity.this);
        // The latest published version is reported back through onVersionCodeResult.
        getVersionCode.delegate = this;
        // A linked coupon with API expiration bypasses this screen: the stored ordinal picks the
        // coupon type and redeem_type picks the target screen.
        if (isLinked && lastCouponHasAPIExpiration) {
            // The stored int is used as an index into CouponType.values().
            couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
            // A stored VPN username equal to the same value used by the Next button puts the app
            // in pre-production again on relaunch.
            if (couponObject.getDataVPN() != null && couponObject.getDataVPN().getUsername().equals("developer@google.com")) {
                Utils.ENVIROMENT = Utils.Enviroments.PRE_PRODUCTION;
                Utils.reloadURLs();
            }
            SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            String redeem_type = prefs.getString("redeem_type", "");
            if (Objects.equals(redeem_type, "cupon") || Objects.equals(redeem_type, "qr")) {
                Intent intent;
                // DATOS, SELECCION_DATOS and COMBO go to MainActivity; any other type goes to
                // VozActivity.
                if (couponType == ExtendedValidationActivity.CouponType.DATOS || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS || couponType == ExtendedValidationActivity.CouponType.COMBO) {
                    intent = new Intent(InsertCodeActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(InsertCodeActivity.this, VozActivity.class);
                }
                startActivity(intent);
                finish();

            } else if (Objects.equals(redeem_type, "boton_emergencia")) {
                Intent intent = new Intent(InsertCodeActivity.this, emergencyActivity.class);
                startActivity(intent);
                finish();
            }else{
                Intent intent;
                if (couponType == ExtendedValidationActivity.CouponType.DATOS || couponType == ExtendedValidationActivity.CouponType.SELECCION_DATOS || couponType == ExtendedValidationActivity.CouponType.COMBO) {
                    intent = new Intent(InsertCodeActivity.this, MainActivity.class);
                } else {
                    intent = new Intent(InsertCodeActivity.this, VozActivity.class);
                }
                startActivity(intent);
                finish();
            }
        }
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (Utils.SUSPEND_BASE_URL.contains("sand")) {

        } else if (Utils.SUSPEND_BASE_URL.contains("ec2")) {

        }
        // Asks for the missing permissions up front; with FIRST_PERMISSION_REQUEST a grant does
        // not start validation.
        if (!hasPermissions()) askForPermissions(FIRST_PERMISSION_REQUEST);
    }

    /**
     * Does the same Wi-Fi, mobile-data and permission checks as the Next button for a given code,
     * but without the airplane-mode check and without reading the field.
     */
    private void qrCoupon(String couponValue){
        if (Utils.isWifiConnected(this) && Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION) {
            Intent warningConnectivityActivityIntent = new Intent(this, ConnectionWarningActivity.class);
            warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", true);
            startActivity(warningConnectivityActivityIntent);
        } else if (mobileDataEnabled && Utils.couponFieldCheck(getApplicationContext(), couponValue)) {
            Log.d(TAG,"123456");


            if (hasPermissions()) {
                Log.d(TAG,"78910");
                startActivity(goToMainActivity(couponValue));
            } else {
                showAlertDialog();
            }

        }
    }

    /**
     * Binds the views and the back button; onCreate calls it before using answerEditText or
     * nextButton.
     */
    private void init() {
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v->{
            finish();
            finish();
        });
        screenTitleTextView = findViewById(R.id.screenTitleTextView);
        screenTitleTextView.setText("Redención de Cupón");
        answerEditText = findViewById(R.id.answerEditText);
        nextButton = findViewById(R.id.nextButton);
    }

    /**
     * Reads the mobile-data switch by reflection through the hidden getMobileDataEnabled method of
     * the ConnectivityManager instance.
     */
    private void checkIfCellularDataIsEnabled() {
        mobileDataEnabled = false; // Assume disabled
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean) method.invoke(cm);
            // When mobile data is off, it opens the warning screen and leaves mobileDataEnabled
            // false, so the Next handler does not validate.
            if (!mobileDataEnabled) {
                Intent warningConnectivityActivityIntent = new Intent(this, ConnectionWarningActivity.class);
                warningConnectivityActivityIntent.putExtra("isCellularDataEnabled", false);
                startActivity(warningConnectivityActivityIntent);
                return;
            }

        } catch (Exception e) {
            // The setting can't be read: let the user go on rather than leave Next silent.
            mobileDataEnabled = true;
            Log.e("Error: ", String.valueOf(e));
        }
    }

    /**
     * EXPIRE and SUSPEND always show their fixed Spanish texts; only NONE shows the expiredTime
     * passed in.
     */
    private void showSnackBar(String expiredTime, Type type) {
        String time = type == Type.EXPIRE ? "El cupón ha expirado" : expiredTime;
        time = type == Type.SUSPEND ? "El cupón se ha suspendido" : time;
        Snackbar snackbar =
                Snackbar.make(constrainLayout, time, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Cerrar", view -> snackbar.dismiss());
        snackbar.setActionTextColor(Color.WHITE);
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.show();
        // Clears couponState and expiredTime so the same message is not rebuilt on the next
        // launch.
        sharedPreferences.edit().putBoolean("couponState", false).apply();
        sharedPreferences.edit().putString("expiredTime", "").apply();
    }

    /**
     * Clears the same two preference values as showSnackBar after showing the Wi-Fi dialog.
     */
    private void showWiFiDialog() {
        Utils.showWifiDialog(this);
        sharedPreferences.edit().putBoolean("couponState", false).apply();
        sharedPreferences.edit().putString("expiredTime", "").apply();
    }

    /**
     * Stores the code under "cupon" in the "CUPON" preferences and as the "couponValue" extra; the
     * caller starts the returned intent.
     */
    public Intent goToMainActivity(String couponValue) {
        Intent intent = new Intent(InsertCodeActivity.this, ExtendedValidationActivity.class);
        SharedPreferences preferences = getSharedPreferences("CUPON", MODE_PRIVATE);
        preferences.edit().putString("cupon",couponValue).apply();
        intent.putExtra(COUPON_VALUE, couponValue);
        return intent;
    }

    /**
     * Not cancelable; "Ok" either validates at once if permissions are now granted or asks again
     * with OTHER_PERMISSION_REQUEST, and "No" only closes it.
     */
    public void showAlertDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Para validar tu cupón...")
                .setMessage("Para poder hacer uso del servicio deberás tener activada la geolocalización")
                .setCancelable(false)
                .setPositiveButton("Ok", (dialog, which) -> {
                    if (hasPermissions()) {
                        startActivity(goToMainActivity(couponValue));
                    } else {
                        askForPermissions(OTHER_PERMISSION_REQUEST);
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    public boolean hasPermissions() {
        // Below Android 6.0 permissions are granted at install time, so there is nothing to check
        // at runtime.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
        for (String permission : permissions_needed) {
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    public void askForPermissions(int request_code) {
        ArrayList<String> permissions_denied = new ArrayList<>();
        for (String permission : permissions_needed) {
            int res = ContextCompat.checkSelfPermission(this, permission);
            if (res != PackageManager.PERMISSION_GRANTED) {
                permissions_denied.add(permission);
            }
        }
        // If nothing is missing, only an OTHER_PERMISSION_REQUEST call goes on to validation; the
        // first request does nothing.
        if (!permissions_denied.isEmpty()) {
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);
            ActivityCompat.requestPermissions(this, permissions_denied_array, request_code);
        } else if (request_code == OTHER_PERMISSION_REQUEST) {
            startActivity(goToMainActivity(couponValue));
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only fine location is checked here, so validation can start even if contact permissions
        // were refused.
        if (grantResults.length > 0 && requestCode == OTHER_PERMISSION_REQUEST) {
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                startActivity(goToMainActivity(couponValue));
            }
        }
    }//end permission callback

    /**
     * Checks the stored expiry date against the current time now and then every two seconds,
     * reusing the shared handler and runnable fields.
     */
    public void checkIfCouponHasExpired() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                boolean isExpired = Utils.isCouponExpired(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(sharedPreferences.getString("couponExpireDate", "")));
                if (isExpired && lastCouponHasAPIExpiration) {
                }
                handler.postDelayed(this, 2000);
            }
        };
        runnable.run();
    }

    /**
     * Sends the suspend request at once and again every three seconds; parseJSON stops the loop
     * through the shared handler and runnable.
     */
    public void suspendPendingCoupon() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Log.e("TEST", "suspendPendingCoupon");
                suspendCouponFromWebService();
                handler.postDelayed(this, 3000);
            }
        };
        runnable.run();
    }

    /**
     * Both requests use the stored VPN username, appended to the base URL, plus the stored device
     * and API tokens; results come back through unlinkProcessResult.
     */
    public void expireCouponFromWebService() {
        UnlinkCouponRequest expireRequest = new UnlinkCouponRequest(couponObject.getDataVPN().getUsername(), sharedPreferences.getString("deviceToken", ""), sharedPreferences.getString("apiToken", ""), UnlinkCouponRequest.Type.expire);
        expireRequest.delegate = this;
        expireRequest.execute(Utils.EXPIRE_BASE_URL + couponObject.getDataVPN().getUsername());
    }

    public void suspendCouponFromWebService() {
        UnlinkCouponRequest expireRequest = new UnlinkCouponRequest(couponObject.getDataVPN().getUsername(), sharedPreferences.getString("deviceToken", ""), sharedPreferences.getString("apiToken", ""), UnlinkCouponRequest.Type.suspend);
        expireRequest.delegate = this;
        expireRequest.execute(Utils.SUSPEND_BASE_URL + couponObject.getDataVPN().getUsername());
    }

    @Override
    public void unlinkProcessResult(String result, UnlinkCouponRequest.Type type) {
        // An empty result is ignored, so the polling continues.
        if (!result.isEmpty()) {
            parseJSON(result, type);
        }
    }

    /**
     * If parsing fails, status and message stay empty and neither branch below runs.
     */
    private void parseJSON(String response, UnlinkCouponRequest.Type type) {
        JSONObject jsonObject = null;
        String status = "";
        String message = "";
        try {
            jsonObject = new JSONObject(response);
            status = jsonObject.getString("status");
            message = jsonObject.getString("message");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Because && binds tighter than ||, a message containing "expirado" unlinks the coupon
        // whatever the request type; status must read "true", ignoring case, for the type branch.
        if (type == UnlinkCouponRequest.Type.expire && !status.isEmpty() && Boolean.valueOf(status) || message.contains("expirado")) {
            unlinkUserFromCoupon("expiró");
            // Removing the runnable stops the polling loop started by suspendPendingCoupon or
            // checkIfCouponHasExpired.
            handler.removeCallbacks(runnable);
        }
        if (type == UnlinkCouponRequest.Type.suspend && !status.isEmpty() && Boolean.valueOf(status) || message.contains("suspendido")) {
            handler.removeCallbacks(runnable);
            unlinkUserFromCoupon("se suspendió");
        }
    }

    @Override
    public void onVersionCodeResult(String versionCode) {
        Log.e("versionCode", "1: " + versionCode);
        Log.e("versionCode", "2: " + verName);
        String[] aux = versionCode.split(".");
        String[] aux2 = verName.split(".");
        // Any difference from the installed name, such as "2.1" against "2.0", opens the store
        // page; the web URL is the fallback when no market app handles the intent.
        if (versionCode != null && !versionCode.isEmpty() && !versionCode.equals(verName)) {
            final String appPackageName = getPackageName();
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
    }

    /**
     * Wipes the stored coupon, credentials and tokens and sets hasAPIExpiration to true, so the
     * next onCreate neither forwards nor reports the old coupon.
     */
    public void unlinkUserFromCoupon(String reason) {
        sharedPreferences.edit().putBoolean("isWaitingForSuspension", false).apply();
        sharedPreferences.edit().putBoolean("isUserNotifiedOfCouponExpiration", false).apply();
        sharedPreferences.edit().putBoolean("isSwitchChecked", false).apply();
        sharedPreferences.edit().putString("expiredTime", "").apply();
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();
        sharedPreferences.edit().putBoolean("isLinked", false).apply();
        sharedPreferences.edit().putString("couponCode", "").apply();
        sharedPreferences.edit().putString("deviceToken", "").apply();
        sharedPreferences.edit().putString("username", "").apply();
        sharedPreferences.edit().putString("password", "").apply();
        sharedPreferences.edit().putString("couponDateAndTimeRedemption", "").apply();
        sharedPreferences.edit().putString("couponExpireDate", "").apply();
        sharedPreferences.edit().putString("jsonResponse", "").apply();
        sharedPreferences.edit().putBoolean("couponIsActivated", false).apply();
        sharedPreferences.edit().putBoolean("saveCertificateLock", false).apply();
        sharedPreferences.edit().putBoolean("couponState", true).apply();
        try {
            // The notification list is reset by storing a serialized empty list; a serialization
            // failure is only logged.
            sharedPreferences.edit().putString("notifications", ObjectSerializer.serialize(new ArrayList<>())).apply();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any polling loop so the runnable does not keep posting to this activity after it
        // is destroyed.
        if (handler != null) handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Coming from the web form, back also restarts ActCoppelCode in a fresh task, after the
        // default back handling.
        if (intentIncomingFrom) {
            Intent intent = new Intent(this, ActCoppelCode.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }

    }

    /**
     * Selects the snackbar text in showSnackBar; NONE falls back to the text passed in.
     */
    private enum Type {
        EXPIRE,
        SUSPEND,
        NONE
    }
}
