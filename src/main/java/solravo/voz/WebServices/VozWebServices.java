/*
 * Runs the app's voice web-service requests for one Activity and routes each reply to a
 * caller-supplied callback. logIn, getImageFromCoupon and makeCall post forms through PostCall,
 * and checkCoupon does a GET through VozCheckCoupon. Each request writes the shared requestType
 * field, and onPostJSONResponse and onPostStringResponse switch on it when a reply arrives. A
 * request started on the same instance before an earlier reply arrives therefore changes where
 * that earlier reply goes. makeCall also resolves coordinates, checks location permission and
 * shows a progress dialog. On reply it either updates that dialog and stores the call locally, or
 * replaces it with an error dialog. Callers set the delegate fields they need before starting a
 * request.
 */
package solravo.voz.WebServices;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.service.LogOut;
import solravo.service.UnlinkCouponRequest;
import solravo.voz.DialActivity.AsyncDBQuery;
import solravo.voz.RecentCallsModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is its own delegate for the HTTP tasks and the database task.
 */
public class VozWebServices implements PostCall.PostResponse, AsyncDBQuery.DatabaseResponse, VozCheckCoupon.VozCheckCouponResponse {

    private final String TAG = VozWebServices.class.getSimpleName();
    public enum RequestType {LogIn, MakeCall, GetImage, CheckCoupon}
    /**
     * Holds only the most recent request kind; the last request started decides how any reply is
     * routed.
     */
    private RequestType requestType;
    public Activity activity;
    private SharedStyles sharedStyles;
    /**
     * Created on the UI thread in makeCall, relabelled by showSuccessCallDialog, and dismissed by
     * showErrorCallDialog or by the timer.
     */
    private AlertDialog makingCallDialog;
    private AlertDialog callSuccesDialog;
    private AlertDialog callErrorDialog;
    /**
     * Kept so saveCallInDatabase can read the number, name and type after the reply arrives.
     */
    private MakeCallParams makeCallParams;
    private SharedPreferences sharedPreferences;


    public VozWebServices(Activity oAct) {
        activity = oAct;
    }

    /**
     * The return value is always false; the outcome arrives through logInDelegate. Coordinates are
     * sent as Double.toString text, for example 19.4326 becomes "19.4326".
     */
    public boolean logIn(LogInParams params) {
        requestType = RequestType.LogIn;
        PostCall post = new PostCall(Utils.LOGIN_VOZ);

        ArrayList<PostCall.KeyValue> postparams = new ArrayList<>();
        postparams.add(new PostCall.KeyValue("phoneNumber", params.phoneNumber));
        postparams.add(new PostCall.KeyValue("CouponCode", params.CouponCode));
        postparams.add(new PostCall.KeyValue("device", params.device));
        postparams.add(new PostCall.KeyValue("tokenFirebase", params.tokenFirebase));
        postparams.add(new PostCall.KeyValue("lat", Double.toString(params.lat)));
        postparams.add(new PostCall.KeyValue("lng", Double.toString(params.lng)));

        post.delegate = this;
        post.execute(postparams.toArray(new PostCall.KeyValue[postparams.size()]));
        return false;
    }

    /**
     * A reply that parses as a JSON object reaches onPostJSONResponse, where GetImage is ignored.
     * Only a non-JSON reply reaches getImageDelegate.
     */
    public boolean getImageFromCoupon(String CouponCode) {
        requestType = RequestType.GetImage;
        PostCall post = new PostCall(Utils.CHECK_IMAGE_VOZ);

        ArrayList<PostCall.KeyValue> postparams = new ArrayList<>();
        postparams.add(new PostCall.KeyValue("CouponCode", CouponCode));

        post.delegate = this;
        post.execute(postparams.toArray(new PostCall.KeyValue[postparams.size()]));
        return false;
    }

    /**
     * makeCallParams and params are the same object, so the saved coordinates overwrite any the
     * caller set. A missing preference key yields "0", which parses to 0.0.
     */
    public boolean makeCall(final MakeCallParams params, final SharedStyles sharedStyles) {
        makeCallParams = params;
        sharedPreferences = activity.getSharedPreferences("com.solravo", Activity.MODE_PRIVATE);
        makeCallParams.lat = Double.valueOf(sharedPreferences.getString("latitude", "0"));
        makeCallParams.lng = Double.valueOf(sharedPreferences.getString("longitude", "0"));
        Log.d(TAG, "params Lat: " + makeCallParams.lat);
        Log.d(TAG, "params Lng: " + makeCallParams.lng);
        boolean permissionCheck = permissionCheck();
        if (!permissionCheck) return false;

            // Falls back to the last GPS fix if either coordinate is zero, but stops only if both
            // are still zero. For example, with lat 19.4 and lng 0 and no GPS fix, the request is
            // sent with lng 0.
            if (params.lat == 0 || params.lng == 0) {
                makeCallParams = getLastKnownLocation(params);
                Log.d(TAG, "makeCallParams Lat 2: " + makeCallParams.lat);
                Log.d(TAG, "makeCallParams Lng 2: " + makeCallParams.lng);
                if (makeCallParams.lat == 0 && makeCallParams.lng == 0) {
                    showErrorCallDialog("Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.", false);
                    return false;
                }
            }

        // The dialog is built on the UI thread. The timer started here dismisses it 15 s later
        // whether or not a reply has come.
        activity.runOnUiThread(() -> {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            View mView = activity.getLayoutInflater().inflate(R.layout.dialog_calling, null);
            TextView txtview = (TextView) mView.findViewById(R.id.call_status);
            if (sharedStyles != null) sharedStyles.accentuationText(txtview);
            txtview.setText(R.string.connecting);
            dialogBuilder.setView(mView);
            makingCallDialog = dialogBuilder.create();
            makingCallDialog.getWindow().setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.backgroud_rounded_t));
            makingCallDialog.show();
            startTimer();
        });

            requestType = RequestType.MakeCall;
            PostCall post = new PostCall(Utils.MAKE_CALL_VOZ);

            ArrayList<PostCall.KeyValue> postparams = new ArrayList<>();
            postparams.add(new PostCall.KeyValue("coupon", params.coupon));
            Log.e(TAG,params.destinationNumber);
            Log.e(TAG,String.valueOf(params.lat));
            Log.e(TAG,String.valueOf(params.lng));

            postparams.add(new PostCall.KeyValue("destinationNumber", params.destinationNumber));
            postparams.add(new PostCall.KeyValue("lat", Double.toString(params.lat)));
            postparams.add(new PostCall.KeyValue("lng", Double.toString(params.lng)));

            post.delegate = this;
            post.execute(postparams.toArray(new PostCall.KeyValue[postparams.size()]));

        // The result always comes through the dialogs and makeCallDelegate, not through this
        // return value.
        return false;
    }

    /**
     * Only fine location is checked. On denial the error dialog's accept button goes on to request
     * the permission.
     */
    public boolean permissionCheck() {
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");
        if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity.getApplicationContext(), "No se han encontrado permisos para hacer uso del GPS.", Toast.LENGTH_LONG).show();
            showErrorCallDialog("Verifica tener encendido tu GPS o prueba redimir en un sitio despejado.", false);
            Log.d(TAG, "No permission found");
            return false;
        }
        return true;
    }

    /**
     * Mutates and returns the same params. It reads only the GPS provider's cached fix and
     * requests no new one, and it treats a fix with either coordinate exactly 0 as missing.
     */
    private MakeCallParams getLastKnownLocation(MakeCallParams params) {
        int fineLocationPermissionCheck = ContextCompat.checkSelfPermission(activity.getApplicationContext(), "android.permission.ACCESS_FINE_LOCATION");
        if (fineLocationPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity.getApplicationContext(), "No se han encontrado permisos para hacer uso del GPS.", Toast.LENGTH_LONG).show();
            Toast.makeText(activity, "VozWebServices_getLastKnownLocation()", Toast.LENGTH_LONG).show();
            Log.d(TAG, "No permission found");
            return params;
        } else {
            LocationManager locationManager = (LocationManager) activity.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            Location bestLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (bestLocation != null &&
                    bestLocation.getLatitude() != 0 &&
                    bestLocation.getLongitude() != 0) {
                params.lat = bestLocation.getLatitude();
                params.lng = bestLocation.getLongitude();
                Log.d(TAG, "Coordinates Lat: " + params.lat);
                Log.d(TAG, "Coordinates Lng: " + params.lng);
            } else {
                Log.d(TAG, "Location not found");
            }
            return params;
        }
    }

    /**
     * If "Valid", "message", "date" or "no_error" is absent, getBoolean or getString throws and no
     * dialog is shown; the progress dialog is then left for the timer to close. Only the three
     * expiry cases pass logout as true.
     */
    private void makeCallPostProcess(JSONObject result) {
        Log.d(TAG, "Make Call Response: " + result.toString());
        try {
            if (result.getBoolean("Valid")) {
                showSuccessCallDialog();
                saveCallInDatabase();
            } else {
                switch (result.getString("message")) {
                    case "Cupón invalido":
                    case "Cupón inválido":
                    case "Cupon expirado":
                        showErrorCallDialog("Tu cupón expiró el " + result.getString("date"), true);
                        break;
                    case "Campaña expirada":
                        showErrorCallDialog("La campaña expiro el dia: " + result.getString("date"), true);
                        break;
                    case "Numero invalido":
                        showErrorCallDialog("El número que has marcado es invalido favor de revisarlo", false);
                        break;
                    case "Webservice denego servicio":
                    case "Webservice sin servicio":
                    case "Error desconocido":
                        showErrorCallDialog("Por el momento nuestros sistemas se encuentran en mantenimiento. Por favor inténtalo más tarde. (" + result.getString("no_error") + ")", false);
                        break;
                    case "timeout":
                        showErrorCallDialog("Verifica tu conexión de internet", false);
                        break;
                    default:
                        showErrorCallDialog(result.getString("message"), false);
                        break;
                }
            }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Runs for every make-call reply, including ones that failed to parse above, so
            // makeCallDelegate must be set.
            makeCallDelegate.onMakeCallResponse(result);
    }

    /**
     * Inserts the call with the current epoch milliseconds; the query's result comes back to
     * onFinishDatabaseQuery, which does nothing with it.
     */
    public void saveCallInDatabase() {
        AsyncDBQuery callsQuery = new AsyncDBQuery();
        AsyncDBQuery.AsyncParams callsParams = new AsyncDBQuery.AsyncParams();
        callsQuery.delegate = this;
        callsParams.context = activity;
        callsParams.query = AsyncDBQuery.queryAction.insert;

        RecentCallsModel.Call insertCall = new RecentCallsModel.Call();
        insertCall.number = this.makeCallParams.destinationNumber;
        insertCall.contactName = this.makeCallParams.name;
        insertCall.timestamp = System.currentTimeMillis();
        insertCall.numberType = this.makeCallParams.numberType;
        callsParams.call = insertCall;

        callsQuery.execute(callsParams);
    }

    /**
     * Starts a second timer without cancelling the first, so the dialog closes when the earlier of
     * the two finishes.
     */
    public void showSuccessCallDialog() {
        ((TextView) makingCallDialog.findViewById(R.id.call_status)).setText(R.string.incoming_call);
        startTimer();
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Accept logs out when the flag is set
     * and then calls askForGPSPermission, which prompts only if permission is missing.
     */
    public void showErrorCallDialog (String message, boolean logout) {
        if (makingCallDialog != null) {
            makingCallDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Error")
                .setCancelable(false)
                .setMessage(message)
                .setPositiveButton(R.string.accept, (dialogInterface, i) -> {
                    if (logout) {
                        logoutUser();
                    }
                    askForGPSPermission();
                });
        callErrorDialog = builder.create();
        callErrorDialog.show();
    }

    /**
     * The result of the request is delivered to the Activity's onRequestPermissionsResult with
     * request code 1.
     */
    public void askForGPSPermission() {
        if (ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{
                            "android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.ACCESS_COARSE_LOCATION",
                    },
                    1    // <-- This is request code
            );
        }
    }

    public void logoutUser() {
        LogOut logout = new LogOut(activity);
        logout.startLogout(UnlinkCouponRequest.Type.expire);
    }


    CountDownTimer cTimer = null;
    void startTimer() {
        // 15 000 ms in total, with one-second ticks that are ignored; only onFinish acts.
        cTimer = new CountDownTimer(15000, 1000) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                try {
                    if (makingCallDialog != null) {
                        makingCallDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        cTimer.start();
    }

    /**
     * VozCheckCoupon appends couponCode to the URL as given, with no encoding. The reply comes
     * back through onVozCheckCouponResponse, not the requestType switch.
     */
    public boolean checkCoupon(String couponCode) {
        Log.e(TAG,couponCode);
        requestType = RequestType.CheckCoupon;
        VozCheckCoupon vozCheckCoupon = new VozCheckCoupon(Utils.CHECK_COUPON_VOZ);
        vozCheckCoupon.delegate = this;
        vozCheckCoupon.execute(couponCode);

        return false;
    }

    /**
     * JSON replies for GetImage or CheckCoupon are dropped here.
     */
    @Override
    public void onPostJSONResponse(JSONObject result) {
        switch (requestType) {
            case LogIn:
                logInDelegate.onLogInResponse(result);
                break;
            case MakeCall:
                makeCallPostProcess(result);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostStringResponse(String result) {
        switch (requestType) {
            case GetImage:
                // Removes every newline, including the one PostCall adds after each line. For
                // example, "abc\ndef\n" becomes "abcdef".
                getImageDelegate.onGetImageResponse(result.replace("\n",""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinishDatabaseQuery(ArrayList<RecentCallsModel.Call> result) {

    }

    @Override
    public void onVozCheckCouponResponse(JSONObject result) {
        checkCouponDelegate.onCheckCouponResponse(result);
    }

    public static class LogInParams {
        public String phoneNumber;
        public String CouponCode;
        public String device;
        public String tokenFirebase;
        public double lat;
        public double lng;
    }


    /**
     * makeCall overwrites lat and lng. name and numberType are used only for the stored call
     * record.
     */
    public static class MakeCallParams {
        public String coupon;
        public String destinationNumber;
        public String name;
        public String numberType;
        public double lat;
        public double lng;
    }

    public MakeCallResponse makeCallDelegate;
    public LogInResponse logInDelegate;
    public GetImageResponse getImageDelegate;
    public CheckCouponResponse checkCouponDelegate;

    public interface LogInResponse {
        void onLogInResponse(JSONObject result);
    }

    public interface MakeCallResponse {
        void onMakeCallResponse(JSONObject result);
    }

    public interface GetImageResponse {
        void onGetImageResponse(String result);
    }

    public interface CheckCouponResponse {
        void onCheckCouponResponse(JSONObject result);
    }

}
