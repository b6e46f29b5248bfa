/*
 * Redeems a coupon code passed in the launching Intent: it gets a location, fetches an API token,
 * sends the validation request, then stores the result and opens SuccessActivity or closes.
 * Location comes from GPS_Service through the "location_update" broadcast, from Google API client
 * callbacks, or from the Utils default coordinates on small screens and after a timeout, and every
 * route reaches datosTokenValidate. That method starts APITokenRequest, whose tokenResult callback
 * builds the CouponValidationRequest, whose reply returns through processResult. A 40-second
 * CountDownTimer and two one-second Handler loops bound the wait and are cancelled as each step
 * succeeds. Results go to the "com.solravo" SharedPreferences.
 */
package com.solravo;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.FirebaseApp;
import com.google.firebase.installations.FirebaseInstallations;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.DataBase.DataBaseHelper;
import solravo.Utils.Utils;
import solravo.model.DatosCouponRequestModel;
import solravo.service.APITokenRequest;
import solravo.service.CouponValidationRequest;
import solravo.service.GPS_Service;
import solravo.service.LocationLibrary;
import solravo.voz.WebServices.VozWebServices;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the delegate for the token and validation requests and the voice login response, and as
 * the Google API client's connection listener, so the redemption flow moves forward through these
 * callback methods.
 */
public class ValidateActivity extends AppCompatActivity implements
        CouponValidationRequest.OnRequestResult
        , APITokenRequest.OnTokenResult,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        LocationListener, VozWebServices.LogInResponse {

    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private static final String                          TAG                               = "ValidateActivity";
    private static final String ACCESS_TOKEN = "access_token";
    private static final String TOKEN_TYPE = "token_type";
    private static final String EXPIRES_IN = "expires_in";
    /**
     * Checked by hasPermissions and askForPermissions; onCreate and onConnected check
     * ACCESS_FINE_LOCATION on its own, and they finish the activity when it is missing.
     */
    private final        String[]                        permissions_needed                = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};// Asking for multiple permissions
    DataBaseHelper      databaseHelper;
    Handler               mHandler;
    Runnable               mRunnable;
    Handler               handler;
    Runnable               runnable;
    private String                                    carrierName;
    private LocationLibrary ubicacion;
    private String                                    apiToken;
    public CouponValidationRequest couponValidationRequest;
    /**
     * Set once the validation request is sent, so later location or token callbacks cannot send a
     * second request for the same coupon.
     */
    private boolean                                   isLocked                          = false;
    private DatosCouponRequestModel                   datosCouponRequestModel;

    /**
     * Set by either datosTokenValidate overload; datosCouponValidation appends couponCode to it to
     * form the request URL.
     */
    private String                                    baseURL;
    BroadcastReceiver broadcastReceiver =null;

    SharedPreferences sharedPreferences;
    /**
     * Rebuilt from the ordinal in the "couponType" extra; it decides whether voice data is saved
     * and which path processResult and onLogInResponse take.
     */
    private ExtendedValidationActivity.CouponType couponType;
    private String username, password;
    private boolean isLinked;
    private int    selectedGroupId;
    private String couponCode;
    private String phoneNumber;
    /**
     * Set only when the 40-second timer runs out; tokenResult checks it so a token that arrives
     * after the activity gave up is ignored.
     */
    private boolean checkTimeExpired =false;
    private boolean                      isFromCoppel    = false;

    SQLiteDatabase sqLiteDatabase;
    /**
     * Either a seconds-since-epoch string for the Coppel path or a Firebase installation token
     * that arrives asynchronously, so it can still be null when early requests are built.
     */
    private String firebaseToken;
    CountDownTimer cTimer =null;
    /**
     * Tick count for the timeExpired loop; at 20 ticks, about 20 seconds after the token arrived,
     * the activity gives up.
     */
    int counter =0;
    /**
     * Tick count for messageDisplayTimer; at 20 ticks it falls back to the default coordinates.
     */
    int messageCounter=0;

    private ImageView gifImageView;

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is created only once but is registered on every resume; onDestroy
        // unregisters it.
        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // GPS_Service broadcasts "location_update" when it has a fix; the receiver
                    // reads the position from LocationLibrary, not from the Intent.
                    LatLng location = ubicacion.getLocation().getUbicacion();
                    double latitude = location.latitude;
                    double longitude = location.longitude;

                    datosTokenValidate(longitude, latitude);

                }
            };
        }

        // Without this registration the GPS_Service route never reaches datosTokenValidate, and
        // only the fallback timers would move the flow forward.
        registerReceiver(broadcastReceiver, new IntentFilter("location_update"));


    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ubicacion = new LocationLibrary(this, TAG);
        setContentView(R.layout.activity_validate);
        // Both timers start before the permission check, so the early exit below has to cancel
        // them or their callbacks would still fire after finish().
        startTimer();
        messageDisplayTimer();

        //Carrier name could be obtained from telephone manger here
        TelephonyManager telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // The operator name is normalised by getCarrier, for example "Movistar" becomes
        // "movistar", and an unknown operator becomes an empty string.
        String carrier = telManager.getNetworkOperatorName();
        carrierName = getCarrier(carrier);
        Log.e("Carrier name: ", carrierName);
        // Without fine location permission the activity stops at once, cancelling the two running
        // timers so they cannot call datosTokenValidate or finish later.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this, "No se han encontrado permisos para hacer uso del GPS.", Toast.LENGTH_LONG).show();
            cTimer.cancel();
            mHandler.removeCallbacks(mRunnable);
            finish();
            return;
        }

        Log.d(TAG, Utils.getScreenResolution(this));

        // On 240x320 screens and the named device the GPS service is skipped and the token request
        // starts right away with the default coordinates.
        if(Utils.getScreenResolution(this).equals("240x320")
                || Utils.getDeviceName().equals("micromax q301") ){

            Log.d(TAG, Utils.getScreenResolution(ValidateActivity.this));
            //17.408601, -97.3518286 location
            datosTokenValidate(Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);

        }else{
            Log.d(TAG, "serviceStarter()");
            serviceStarter();
        }

        // The "couponType" extra is required: with the default -1, values()[-1] throws
        // ArrayIndexOutOfBoundsException.
        int intCouponType = getIntent().getIntExtra("couponType", -1);
        couponType = ExtendedValidationActivity.CouponType.values()[intCouponType];
        selectedGroupId = getIntent().getIntExtra("group_id", -1);
        couponCode = getIntent().getStringExtra("couponCode");
        phoneNumber = getIntent().getStringExtra("phoneNumber");
        isFromCoppel = getIntent().getBooleanExtra("isFromCoppel", false);


        Log.d(TAG, "TIPO DE CUPON: " + couponType);

        // The Coppel path needs no Firebase, so a timestamp in whole seconds (milliseconds divided
        // by 1000) serves as the device token.
        if (isFromCoppel) {
            Long timeStamp = new Long(System.currentTimeMillis() / 1000l);
            firebaseToken = timeStamp.toString();
        } else {
            FirebaseApp.initializeApp(this);
            // The token is set from a success listener, so the log line below can print null, and
            // any model built before the listener runs holds null.
            FirebaseInstallations.getInstance().getToken(false)
                    .addOnSuccessListener(result -> firebaseToken = result.getToken());
        }

        Log.i(TAG, "FIREBASE: " + firebaseToken);

        databaseHelper = new DataBaseHelper(this);
        sqLiteDatabase = databaseHelper.getWritableDatabase();
        // Same preferences file that getToken, saveGeneralData and linkUserWithCoupon write to.
        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        isLinked = sharedPreferences.getBoolean("isLinked", false);//Not used yet

    }
    /**
     * Fails the redemption if no API token exists after 40 seconds; each one-second tick checks
     * apiToken and stops this timer and the timeExpired loop once a token is present.
     */
    void startTimer() {
        cTimer = new CountDownTimer(40000, 1000) {
            public void onTick(long millisUntilFinished) {
                if (apiToken != null && !apiToken.isEmpty()){
                    handler.removeCallbacks(runnable);
                    cTimer.cancel();
                }

            }
            // Setting checkTimeExpired before finishing makes tokenResult ignore any token that
            // arrives later.
            public void onFinish() {
                checkTimeExpired =true;
                Toast.makeText(ValidateActivity.this,"Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.", Toast.LENGTH_SHORT).show();
                backToInsertCodeActivity();

            }
        };
        cTimer.start();
    }


    /**
     * Watchdog started after the token arrives: the runnable reposts itself every second, and at
     * the 20th tick it shows a GPS hint and closes the activity unless processResult removed it
     * first.
     */
    public void timeExpired() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // The repost comes first, so removeCallbacks at count 20 cancels this pending
                // repost and ends the loop.
                handler.postDelayed(this, 1000);
                if(counter == 20){
                    showToast("Verifica que tu GPS este encendido o prueba en un espacio abierto");
                    handler.removeCallbacks(runnable);
                    backToInsertCodeActivity();
                }
                counter++;
            }
        };
        // The first run happens at once on the calling thread; later runs come from the one-second
        // posts.
        runnable.run();
    }

    /**
     * Fallback for a slow GPS: the runnable reposts itself every second, and datosTokenValidate
     * cancels it once a real location arrives.
     */
    public void messageDisplayTimer() {
        mHandler = new Handler();
        mRunnable = new Runnable() {
            @Override
            public void run() {
                mHandler.postDelayed(this, 1000);
                // After 20 ticks without a location the flow goes on with the default coordinates,
                // and removing the just-posted repeat stops the loop.
                if(messageCounter == 20){

                    Toast.makeText(ValidateActivity.this,"Estamos esperando a que tu GPS obtenga coordenadas.", Toast.LENGTH_SHORT).show();
                    datosTokenValidate(Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
                    mHandler.removeCallbacks(mRunnable);
                }

                if(messageCounter == 40){
                    Toast.makeText(ValidateActivity.this,"Estamos esperando a que tu GPS obtenga coordenadas.", Toast.LENGTH_SHORT).show();
                }

                if(messageCounter == 60){
                    Toast.makeText(ValidateActivity.this,"Estamos esperando a que tu GPS obtenga coordenadas.", Toast.LENGTH_SHORT).show();
                    mHandler.removeCallbacks(mRunnable);
                }
                messageCounter++;
            }
        };
        mRunnable.run();
    }

    /**
     * Maps an operator name to one of the carrier keys by case-insensitive substring match,
     * checked in array order; for example "AT&T MX" lowercases to "at&t mx", matches "at&t" and
     * returns "at&t 4g", while "Unefon" returns "". The argument must be non-null.
     */
    public static String getCarrier(String carrier) {
        String carrierType = "";
        String carrierName = carrier.toLowerCase();
        String[] carrierTypes = new String[]{"telcel", "movistar", "at&t"};
        for (int i = 0; i < carrierTypes.length; i++) {
            if (carrierName.contains(carrierTypes[i])) {
                if (carrierTypes[i].equals("at&t"))
                    return "at&t 4g";
                else
                    return carrierTypes[i];
            }
        }

        return carrierType;
    }

    /**
     * Starts the API token request and records the location in a new request model; tokenResult
     * later reads apiToken, the location and baseURL to send the validation. Cancelling both
     * timers here stops the 40-second timeout and the default-coordinate fallback from running a
     * second time.
     */
    public void datosTokenValidate(double latitude, double longitude) {

        cTimer.cancel();
        mHandler.removeCallbacks(mRunnable);
        APITokenRequest apiTokenRequest = new APITokenRequest();
        apiTokenRequest.delegate = this;
        // The token result returns through tokenResult because this activity is the delegate.
        apiTokenRequest.execute(Utils.CREATE_API_TOKEN);//API TOKEN

        Log.d("GPS_Service", "Inside Validate, latitude: " + latitude);
        Log.d("GPS_Service", "Inside Validate, longitude: " + longitude);

        datosCouponRequestModel = new DatosCouponRequestModel(
                firebaseToken, carrierName, latitude, longitude);
        Log.d("GPS_Service", "datosCouponRequestModel=" + datosCouponRequestModel);

        baseURL = Utils.REDEEM_BASE_URL;
    }

    /**
     * Same as the coordinate overload but with the default coordinates, and it leaves the timers
     * running; onConnected and onLogInResponse call it.
     */
    public void datosTokenValidate() {
        APITokenRequest apiTokenRequest = new APITokenRequest();
        apiTokenRequest.delegate = this;
        apiTokenRequest.execute(Utils.CREATE_API_TOKEN);//API TOKEN

        datosCouponRequestModel = new DatosCouponRequestModel(
                firebaseToken, carrierName, Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
        baseURL = Utils.REDEEM_BASE_URL;
    }

    /**
     * Overwrites the model's location with the coordinates chosen in tokenResult, then sends a
     * single validation request to baseURL + couponCode; the reply comes back through
     * processResult.
     */
    private void datosCouponValidation(double latitude, double longitude) {

        datosCouponRequestModel.setLatitude(latitude);
        datosCouponRequestModel.setLongitude(longitude);
        Log.d(TAG, "datosCouponValidation()=" + datosCouponRequestModel.getDevice_token());
        if (!isLocked) {
            Log.d(TAG, "DeviceID: " + getDeviceID());
            // firebaseToken, not the model's copy: the model may be built before the token is set.
            couponValidationRequest = new CouponValidationRequest(
                    firebaseToken,
                    datosCouponRequestModel.getCarrier_name(),
                    datosCouponRequestModel.getLatitude(),
                    datosCouponRequestModel.getLongitude(),
                    apiToken,
                    defPlatform(),
                    phoneNumber,
                    getDeviceID(),
                    selectedGroupId);

            couponValidationRequest.delegate = this;
            couponValidationRequest.execute(baseURL + couponCode);

            // Locked only after the request is sent, so a later call with fresher coordinates does
            // nothing.
            isLocked = true;
        }

    }


    /**
     * Builds the platform string as device model, Android release and app version name separated
     * by "|"; if the package lookup fails the version part is empty and the string ends with "|".
     */
    public String defPlatform() {

        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return android.os.Build.MODEL + "|" + Build.VERSION.RELEASE + "|" + versionName;
    }

    /**
     * Uses Settings.Secure.ANDROID_ID when available, otherwise a random id from Publfon3Utils, so
     * a null id never reaches the request.
     */
    private String getDeviceID() {
        String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
        if (deviceId == null)
            deviceId = Publfon3Utils.getRandomDeviceId();

        return deviceId;
    }


    public void showToast(String msg) {
        Toast toast = Toast.makeText(ValidateActivity.this, msg, Toast.LENGTH_LONG);
        // Toasts from showToast appear at the top-start corner; plain Toast.makeText calls in this
        // class keep the default position.
        toast.setGravity(Gravity.START | Gravity.TOP, 0, 0);
        toast.show();
    }

    /**
     * Handles the validation reply: an empty string means a network failure and closes the
     * activity; a "status" of "true" (any case, through Boolean.valueOf) stores the VPN
     * credentials, campaign end date and, for COMBO or SELECCION_VOZ coupons, the voice data, then
     * opens SuccessActivity; any other status shows the server message and closes.
     */
    public void datosResultValidation(String result) {
        Log.e("Carrier", "JSON received");
        if (result.isEmpty() == false) {
            try {
                JSONObject jResult = new JSONObject(result);
                String            status      = jResult.getString("status");
                String            message     = jResult.getString("message");
                if (Boolean.valueOf(status)) {
                    JSONObject campaignJsonObject     = jResult.getJSONObject("campaign");
                    // Campaign end date, VPN username and password are read before anything is
                    // stored, so a missing field throws first and nothing is saved.
                    String     CampaignExpireDate     = campaignJsonObject.getString("end_date");
                    JSONObject jsonObject             = jResult.getJSONObject("data_vpn");
                    username = jsonObject.getString("username");
                    password = jsonObject.getString("password");
                    linkUserWithCoupon(result,CampaignExpireDate);
                    if (couponType == ExtendedValidationActivity.CouponType.COMBO
                            || couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
                        saveVozData(jResult);
                    }
                    Toast.makeText(ValidateActivity.this, message, Toast.LENGTH_SHORT).show();
                    toSuccessActivity();
                } else {//If the response JSON comes with false status.
                    Toast.makeText(ValidateActivity.this, message, Toast.LENGTH_SHORT).show();
                    backToInsertCodeActivity();
                }
            } catch(JSONException e){
                // On a parse error no toast is shown and no navigation happens, so the activity
                // stays open.
                e.printStackTrace();
            }

        } else {//If result is empty
            showToast("Ocurrió un error al validar el cupón, verifica tu conexión de internet");
            backToInsertCodeActivity();
        }
    }

    /**
     * Stores the general coupon data plus VPN credentials, campaign end date and the raw response
     * in the "com.solravo" preferences.
     */
    public void linkUserWithCoupon(String jResultCoupon,String campaignExpDate){

        // General coupon data is written first, then the credentials; each put uses its own
        // apply().
        saveGeneralData();


        sharedPreferences.edit().putString("username", username).apply();
        sharedPreferences.edit().putString("password", password).apply();
        sharedPreferences.edit().putString("campaignExpireDate", campaignExpDate).apply();
        sharedPreferences.edit().putString("jsonResponse", jResultCoupon).apply();

    }

    /**
     * Marks the device as linked and records the coupon, phone number, device token, coupon type
     * and redemption time in milliseconds.
     */
    public void saveGeneralData(){
        sharedPreferences.edit().putBoolean("isLinked", true).apply();
        sharedPreferences.edit().putString("phoneNumber", phoneNumber).apply();
        sharedPreferences.edit().putString("couponCode", couponCode).apply();
        sharedPreferences.edit().putString("deviceToken", firebaseToken).apply();
        // Stored as an ordinal, so readers must map it back with values()[n]; reordering the
        // CouponType constants would change what stored values mean.
        sharedPreferences.edit().putInt("couponType", couponType.ordinal()).apply();
        sharedPreferences.edit().putLong("redemptionTimestamp", System.currentTimeMillis()).apply();


    }


    /**
     * Copies the four fields of the "publifon-voz" object into preferences in order; if a field is
     * missing or Hours_Valid has no "Hours_Valid" entry, the JSONException stops the copy, leaving
     * earlier fields written and later ones unwritten.
     */
    public boolean saveVozData(JSONObject jResult) {

        try {
            JSONObject publifonVozObj = jResult.getJSONObject("publifon-voz");
            // Hours_Valid comes as a string and is parsed to int; a non-numeric value throws
            // NumberFormatException, which the JSONException catch does not handle.
            int    Hours_Valid    = Integer.parseInt(publifonVozObj.getString("Hours_Valid"));
            sharedPreferences.edit().putInt("Hours_Valid", Hours_Valid).apply();
            String HomeUrl        = publifonVozObj.getString("HomeUrl");
            sharedPreferences.edit().putString("HomeUrl", HomeUrl).apply();
            String EndingDate     = publifonVozObj.getString("EndingDate");
            sharedPreferences.edit().putString("EndingDate", EndingDate).apply();
            String campaignId     = publifonVozObj.getString("campaignId");
            sharedPreferences.edit().putString("campaignId", campaignId).apply();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Finishes this activity and any of the earlier screens still held in static references, then
     * opens SuccessActivity as a new task with the old task cleared, so Back cannot return to the
     * redemption screens.
     */
    public void toSuccessActivity() {
        finish();
        if(InsertCodeActivity.insertCodeActivity != null){
            InsertCodeActivity.insertCodeActivity.finish();
        }


        if(RedemptionSelectionActivity.redemptionSelectionActivity != null){
            RedemptionSelectionActivity.redemptionSelectionActivity.finish();
        }

        if(TutorialSliderActivity.tutorialSliderActivity != null){
            TutorialSliderActivity.tutorialSliderActivity.finish();
        }

        if(QRFragmentsActivity.qRFragmentsActivity != null){
            QRFragmentsActivity.qRFragmentsActivity.finish();
        }

        Intent intent = new Intent(ValidateActivity.this, SuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("isFromCoppel", isFromCoppel);
        startActivity(intent);
    }

    //Method to insert the redeemed Coupon Info into the Database
    public void saveCouponInDataBase(boolean isLinked, String couponCode, String deviceToken, String username, String password,
                                String couponDateAndTimeRedemption, String couponExpireDate) {
        // Opens its own helper and writable database, replacing the ones created in onCreate.
        databaseHelper = new DataBaseHelper(this);
        sqLiteDatabase = databaseHelper.getWritableDatabase();

        ContentValues contentValues = new ContentValues();
        // The linked flag is stored as the text "true" or "false", not as an integer.
        contentValues.put("islinked", Boolean.toString(isLinked));
        contentValues.put("couponCode", couponCode);
        contentValues.put("deviceToken", deviceToken);
        contentValues.put("username", username);
        contentValues.put("password", password);
        contentValues.put("couponDateAndTimeRedemption", couponDateAndTimeRedemption);
        contentValues.put("couponExpireDate", couponExpireDate);

        sqLiteDatabase.insert("qrUserInfo", null, contentValues);
    }

    public void getDatabase() {

        // Queries every row and column of qrUserInfo; the reads use column indexes 1 to 7, so they
        // depend on the table's column order.
        Cursor cursor = sqLiteDatabase.query("qrUserInfo", null,null,null,null,null,null);

        while(cursor.moveToNext()){
            cursor.getString(1);
            cursor.getString(2);
            cursor.getString(3);
            cursor.getString(4);
            cursor.getString(5);
            cursor.getString(6);
            cursor.getString(7);
        }
        // Closing the cursor releases it once every row has been read.
        cursor.close();
    }

    /**
     * GPS_Service reports back through the "location_update" broadcast registered in onResume.
     */
    public void serviceStarter() {
        Log.e("TEST", "serviceStarter");
        Intent i = new Intent(getApplicationContext(), GPS_Service.class);
        startService(i);

    }

    /**
     * Validation reply callback. VOZ coupons only save the voice and general data and go to
     * success; if their reply fails to parse they fall through to the normal handling. The
     * timeExpired watchdog is removed last, after the reply has been handled.
     */
    @Override
    public void processResult(String result) {
        if (couponType == ExtendedValidationActivity.CouponType.VOZ) {
            try {
                JSONObject jResult = new JSONObject(result);
                saveVozData(jResult);
                saveGeneralData();
                toSuccessActivity();
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        datosResultValidation(result);
        handler.removeCallbacks(runnable);
    }


    /**
     * Finishing reveals whatever activity is below in the back stack; nothing else is reset.
     */
    public void backToInsertCodeActivity(){

        ValidateActivity.this.finish();


    }

    /**
     * Voice login callback: when saveVozData reports success the general data is saved, and
     * SELECCION_VOZ coupons go on to a default-location token request while other types go to
     * success; otherwise the mapped error is shown and the activity closes.
     */
    @Override
    public void onLogInResponse(JSONObject result) {
        Log.d(TAG, result.toString());
        if (saveVozData(result)) {
            saveGeneralData();
            Log.d(TAG, "INICIO DE SESION EN VOZ EXITOSO");
            if (couponType == ExtendedValidationActivity.CouponType.SELECCION_VOZ) {
                datosTokenValidate();
            } else {
                toSuccessActivity();
            }

        } else {
            showLogInErrorMessage(result);
            backToInsertCodeActivity();
        }
    }

    /**
     * Turns the server's error text into a user message; for "Campaña expirada" the reply's "date"
     * is appended, unknown texts are shown unchanged, and a missing field shows nothing.
     */
    public void showLogInErrorMessage(JSONObject result) {
        try {
            String message = result.getString("message");
            switch (message) {
                case "Cupón no existe":
                    message = "El cupón no existe";
                    break;
                case "Cupón utilizado":
                    message = "Este cupón ya fue utilizado previamente";
                    break;
                case "Campaña expirada":
                    message = "La campaña de tu cupón expiro el día: " + result.getString("date");
                    break;
                default:
                    break;
            }

            showToast(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // [START on_token_result]
    @Override
    public void tokenResult(String tokenResult) {

        // Token arrival stops the 40-second timeout; if that timeout already fired, the late token
        // is dropped.
        Log.e("tokenResult","tokenResult");
        cTimer.cancel();
        if (checkTimeExpired){
            return;
        }
        apiToken = getToken(tokenResult);
        // Starts the 20-second wait for the validation reply; processResult removes it.
        timeExpired();

        LatLng location = ubicacion.getLocation().getUbicacion();
        double longitude = location.longitude;
        double latitude = location.latitude;


        // A zero in either coordinate counts as no fix, and the default coordinates are sent
        // instead of 0,0.
        if (longitude != 0 && latitude != 0) {
            datosCouponValidation(latitude, longitude);
        } else {
            Log.e("ValidateActivity", "Using last resort Latitude: 17.408601");
            Log.e("ValidateActivity", "Using last resort Longitude: -97.3518286");
            //17.408601, -97.3518286 location
            datosCouponValidation(Utils.DEFAULT_LATITUDE, Utils.DEFAULT_LONGITUDE);
        }

    }

    // [END on_token_result]
    private String getToken(String tokenJSON) {
        // Returns "tokenType accessToken", for example a type "Bearer" and token "abc" give
        // "Bearer abc", and stores only the raw access token under "apiToken"; a null or malformed
        // reply returns "".
        String token = "";

        if (tokenJSON != null) {
            try {
                JSONObject jsonObject = new JSONObject(tokenJSON);
                String accessToken = jsonObject.getString(ACCESS_TOKEN);
                String tokenType = jsonObject.getString(TOKEN_TYPE);
                long expiresIn
                        = jsonObject.getLong(EXPIRES_IN);
                token = tokenType + " " + accessToken;

                // Reloaded here so the write works even if the field was not yet set when the
                // reply arrived.
                sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("apiToken",accessToken).apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return token;
    }

    /**
     * On a Google API client connection, asks for any missing permissions, then uses the
     * LocationLibrary position if it is non-zero; otherwise it tries the GPS provider's last known
     * location and closes the activity when that is also missing. Every success path ends in the
     * default-coordinate datosTokenValidate overload, and the coordinates are saved to the
     * "LATLONG" preferences.
     */
    @Override
    public void onConnected(Bundle bundle) {

        if (!hasPermissions()) {
            askForPermissions(Constants.FIRST_PERMISSION_REQUEST);

        }

        LatLng location = ubicacion.getLocation().getUbicacion();
        double latitude = location.latitude;
        double longitude = location.longitude;

        if(location != null && longitude != 0.0 && latitude!=0.0){
            cTimer.cancel();
            SharedPreferences latLongPref = getSharedPreferences("LATLONG",Context.MODE_PRIVATE);
            latLongPref.edit().putString("Longitude",latitude+"").apply();
            latLongPref.edit().putString("Latitude",longitude+"").apply();
            datosTokenValidate();

        }else{
            askForPermissions(Constants.FIRST_PERMISSION_REQUEST);//Requesting user permissions

            // Without fine location permission getLastKnownLocation below would throw a
            // SecurityException, so the activity ends here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "Utils.CHECK_GPS_PERMISSION", Toast.LENGTH_LONG).show();
                cTimer.cancel();
                finish();
                return;
            }

            LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
            // Returns the last GPS fix, which may be null when the provider has never produced
            // one.
            Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

            cTimer.cancel();
            if (lastKnownLocation != null && lastKnownLocation.getLatitude() != 0.0f && lastKnownLocation.getLongitude() != 0.0f) {
                SharedPreferences latLongPref = getSharedPreferences("LATLONG",Context.MODE_PRIVATE);
                latLongPref.edit().putString("Longitude",latitude+"").apply();
                latLongPref.edit().putString("Latitude",longitude+"").apply();
                //Obteniendo token del api.
                datosTokenValidate();

            } else {
                showToast("Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.");
                finish();
            }
        }

        // Runs on every path that does not return early, including after finish(), so "LATLONG" is
        // rewritten with the LocationLibrary values.
        SharedPreferences latLongPref = getSharedPreferences("LATLONG",Context.MODE_PRIVATE);
        latLongPref.edit().putString("Longitude",latitude+"").apply();
        latLongPref.edit().putString("Latitude",longitude+"").apply();

    }
    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * A failed client connection falls back to GPS_Service and its broadcast.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        serviceStarter();
    }

    @Override
    public void onLocationChanged(Location location) {

    }


    //Metodo para pedir permisos al usuario
    public void askForPermissions(int request_code) {
        // Collects only the permissions not yet granted, so the system dialog lists just the
        // missing ones; the result arrives in onRequestPermissionsResult with request_code.
        ArrayList<String> permissions_denied = new ArrayList<>();

        for (String permission : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions_denied.add(permission);
            }
        }


        // Only ask when at least one permission is missing
        if (!permissions_denied.isEmpty()) {
            //convert string array list to simple array to make the request
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);

            ActivityCompat.requestPermissions(
                    this,
                    permissions_denied_array,
                    request_code);
        }
    }

    //Metodo para comprobar que se tiene permisos requeridos
    public boolean hasPermissions() {

        // Before API 23 permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < 23)
            return true; // all permissions are obtained at installation time

        // Returns false as soon as any permission in permissions_needed is missing.
        for (String permission : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before onResume created the receiver.
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
        }
    }

}
