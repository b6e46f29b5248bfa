/*
 * Scans a QR code with the camera, or takes one passed as the "dynamic" extra, sends it to
 * QRCheckAPI and routes the user by the JSON reply. onCreate picks one of three paths: an alert
 * when prefs say a coupon is already linked, a direct check of the dynamic value, or camera
 * scanning, in which handleResult receives decoded codes. processQRCheckResult opens the web form,
 * the tutorial, the registration pager or coupon redemption, then finishes this activity. The
 * static infoModel carries the scanned value to later screens, and the DynamicLink prefs hold the
 * last value checked.
 */
package com.solravo.publifon3;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.solravo.ExtendedValidationActivity;
import com.solravo.MainActivity;
import com.solravo.publifon3.api.QRCheckAPI;
import com.solravo.publifon3.models.QRInfoModel;
import com.solravo.publifon3.utils.Notifications;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class QRActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, QRCheckAPI.OnQRCheckResult {
    private static final int CAMERA_PERMISSION_CODE = 101;
    private static final int FILE_SHARE_PERMISSION = 102;
    private ZXingScannerView mScannerView;
    public Activity captureActivity;
    private static final String TAG = "QRActivity";
    /**
     * Set to the running instance in onCreate.
     */
    public static Activity qrActivity;

    private static final String qrBaseUrl = "https://links.example/";
    CountDownTimer qrTimer = null;
    public static OnQRScan delegate;

    private ImageView barcode;
    private TextView scanCode;
    private ImageButton backImageButton;
    /**
     * Read once in init from the com.solravo prefs, defaulting to false.
     */
    private boolean isLinked;

    private SharedPreferences sharedPreferences;
    private ProgressDialog dialog;

    private static final String COUPON_VALUE = "couponValue";

    /**
     * Shared with QRFragmentsActivity, which reads the unicode set here and may replace the whole
     * model with stored user data.
     */
    public static QRInfoModel infoModel = new QRInfoModel();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        qrActivity = this;
        // init must run before the branch below because it loads isLinked.
        init();

        String dynamicQR = getIntent().getStringExtra("dynamic");

        Log.d(TAG, "onCreate dynamicQR= " + dynamicQR);

        if (isLinked) {
            Publfon3Utils.showAlertDialog(QRActivity.this, "CuponApp", "Ya cuentas con un cupón activo, antes de redimir uno nuevo deberás suspender el cupón actual.", this, MainActivity.class, "");
        } else if (dynamicQR != null) {
            dialog = ProgressDialog.show(this, "", "Espere un momento...", true);
            dialog.show();
            infoModel.setUnicode(dynamicQR);
            checkQR(dynamicQR);
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // The answer arrives in onRequestPermissionsResult, which starts the camera on the
                // scanner view created just below.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_CODE);
            }

            // Clearing uniqueid here makes QRFragmentsActivity load the stored user data into
            // infoModel when it starts.
            SharedPreferences.Editor editor = getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).edit();
            editor.putString("phonenumber", "").apply();
            editor.putString("uniqueid", "").apply();

            // The camera itself is started in onResume, or after the permission grant.
            mScannerView = new ZXingScannerView(this);
            setContentView(mScannerView);
        }
    }

    private void init() {
        sharedPreferences = getApplicationContext().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        isLinked = sharedPreferences.getBoolean("isLinked", false);

        barcode = findViewById(R.id.grupo3095_image_view);
        backImageButton = findViewById(R.id.botonregresar_button);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // parseActivityResult returns null for request codes that IntentIntegrator did not start,
        // which leads to the toast.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null) {
            if (result.getContents() != null) {
                Log.d(TAG, "QR: " + result.getContents());
                sharedPreferences.edit().putString("hasCoupon", "").apply();
                Publfon3Utils.sendToActivity(this, QRFragmentsActivity.class, result.getContents());

                finish();
            }
        } else {
            Toast.makeText(this, "No es posible detectar ningu\u0301n co\u0301digo QR va\u0301lido", Toast.LENGTH_SHORT).show();
        }
        // This check runs whatever happened above, rebuilding the scanner view as the content.
        if (requestCode == CAMERA_PERMISSION_CODE) {
            mScannerView = new ZXingScannerView(this);
            setContentView(mScannerView);
        }
    }

    // sets a timer that finishes the capture activity 5 seconds later
    void startTimer() {
        qrTimer = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
                // not used...
            }

            public void onFinish() {
                captureActivity.finish();
            }
        }.start();
    }

    private boolean checkPermission(String permission) {
        final int result = ContextCompat.checkSelfPermission(this, permission);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // mScannerView is created in onCreate's camera branch right after the request, so
                // it is set by the time the grant arrives.
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this activity from a later screen closes it instead of resuming the
        // scanner.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Null on the linked and dynamic paths, which never build a scanner view.
        if (mScannerView != null) {
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mScannerView != null) mScannerView.stopCamera();
    }


    @Override
    public void handleResult(Result rawResult) {
        Log.v(TAG, "BARCODE: " + rawResult.getText());
        Log.v(TAG, "BARCODE_FORMAT: " + rawResult.getBarcodeFormat().toString());
        Log.d(TAG, "QR: " + rawResult.getText());
        Uri.parse(rawResult.getText());
        infoModel.setUnicode(rawResult.getText());

        // Codes containing this prefix open in the browser and are not checked, so no progress
        // dialog is shown.
        if (rawResult.getText().contains("https://qr.example/")) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(rawResult.getText()));
            startActivity(browserIntent);
        } else {
            sharedPreferences.edit().putString("hasCoupon", "").apply();
            checkQR(rawResult.getText());
            dialog = ProgressDialog.show(this, "", "Espere un momento...", true);
            dialog.show();
        }
    }

    private void checkQR(String value) {
        Log.d(TAG, "value: " + value);

        SharedPreferences.Editor editor = getSharedPreferences("DynamicLink", Context.MODE_PRIVATE).edit();
        // Stores the value being checked under valueQR before the request goes out.
        editor.putString("valueQR", value).apply();

        QRCheckAPI checkQR = new QRCheckAPI(value);
        // The reply comes back through processQRCheckResult together with the checked value.
        checkQR.delegate = this::processQRCheckResult;

        checkQR.execute();
    }

    // callback interface for failed QR scans
    interface OnQRScan {
        public void onQRScanFailed(String error, String value, Activity callerActivity);
    }

    @Override
    public void processQRCheckResult(String result, String value) {
        String idCoupon = "";
        Log.d(TAG, "VALUE: " + value);
        Log.i(TAG, "processQRCheckResult_result= " + result);
        try {
            // success and message are required; if either is missing, the outer catch reports a
            // connection failure and finishes.
            JSONObject objRes = new JSONObject(result);
            boolean success = objRes.getBoolean("success");
            String message = objRes.getString("message");
            if (success) {
                String url = null, endUrl = null;
                int showForm = 0;
                // These fields are optional and read in order, so a missing one stops the reads
                // after it: if campaign is absent, url is kept but showForm stays 0 and idCoupon
                // stays empty.
                try {
                    url = objRes.getString("form_url");
                    showForm = objRes.getJSONObject("campaign").getInt("show_form");
                    endUrl = objRes.getJSONObject("campaign").getString("form_url_end");
                    idCoupon = objRes.getJSONObject("coupon").getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only campaign.show_form equal to 1 opens the web form, with its start URL, end
                // URL and coupon id.
                if (showForm == 1) {
                    Intent openWebView = new Intent(this, WebviewFormulario.class);
                    openWebView.putExtra("url", url);
                    openWebView.putExtra("endUrl", endUrl);
                    openWebView.putExtra("idCoupon", idCoupon);
                    startActivity(openWebView);
                }

                // With a top-level showForm key, showForm=1 opens the tutorial when showTutorial=1
                // and the registration pager when showTutorial=0. Any other combination opens
                // nothing. Without the key the coupon is redeemed directly, unless the form opened.
                if (objRes.has("showForm")) {
                    int topLevelShowForm = objRes.getInt("showForm");
                    // Once showForm exists, showTutorial is required too; without it the call
                    // throws to the outer catch.
                    int showTutorial = objRes.getInt("showTutorial");

                    if (topLevelShowForm == 1 && showTutorial == 1) {
                        Publfon3Utils.sendToActivity(this, QRTutorialActivity.class, value);
                    } else if (topLevelShowForm == 1 && showTutorial == 0) {
                        Publfon3Utils.sendToActivity(this, QRFragmentsActivity.class, value);

                    }

                } else if (showForm != 1) {
                    Intent intent = redeemCoupon(value);
                    startActivity(intent);
                }

            } else {
                Notifications.showToast(this, message);
            }
            // Every parsed reply finishes this activity, whichever screen was opened.
            finish();
        } catch (JSONException e) {
            e.printStackTrace();
            Notifications.showToast(getApplicationContext(), "Ocurrió un fallo de conexión");
            finish();
        }
        // Closes the progress dialog opened before the check, on both the success and the failure
        // path.
        dialog.dismiss();
    }

    /**
     * Builds, but does not start, the intent to ExtendedValidationActivity, passing the value
     * under the couponValue key.
     */
    public Intent redeemCoupon(String couponValue) {
        Intent intent = new Intent(QRActivity.this, ExtendedValidationActivity.class);
        intent.putExtra(COUPON_VALUE, couponValue);
        return intent;
    }

}
