/*
 * Opens the camera as a QR scanner once camera permission is granted, then sends the decoded text
 * to QRCheckAPI. The scanner view is created either in onCreate, if permission already exists, or
 * in onRequestPermissionsResult after it is granted. acceptedPermission tells the lifecycle
 * methods whether that view exists. Each decoded result shows a progress dialog and starts a
 * check. processQRCheckResult then opens the form screen or ExtendedValidationActivity, or toasts
 * the server message. After that it always closes this screen, so any further scan needs a fresh
 * launch.
 */
package com.solravo.publifon3.ticket;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.Result;
import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.api.QRCheckAPI;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanTicketActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler, QRCheckAPI.OnQRCheckResult {

    private static final String TAG = "ScanTicketActivity";
    private static final String COUPON_VALUE = "couponValue";
    private static final String qrBaseUrl = "https://links.example/";

    private ZXingScannerView mScannerView;
    /**
     * Doubles as the marker that mScannerView is non-null; onResume and onPause touch the view
     * only when it is true.
     */
    private boolean acceptedPermission = false;
    /**
     * Created in handleResult before the request starts, so it already exists when
     * processQRCheckResult dismisses it.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without permission, the scanner view is not built here; onRequestPermissionsResult
        // builds it once the request is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        }else {
            acceptedPermission = true;
            mScannerView = new ZXingScannerView(this);
            mScannerView.startCamera();
            setContentView(mScannerView);
        }
    }

    @Override
    protected void onResume() {
        // The result handler is attached here rather than in onCreate, so it is set again after
        // each pause. Starting the camera here as well covers returning from the background after
        // onPause stopped it.
        super.onResume();
        try {
            if (acceptedPermission) {
                mScannerView.setResultHandler(this);
                mScannerView.startCamera();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Without this guard, pausing during the permission prompt would dereference a scanner
        // view that was never created.
        if (acceptedPermission) {
            mScannerView.stopCamera();
        }
    }

    @Override
    public void handleResult(Result rawResult) {
        // The dialog is shown before the request starts, so the user cannot interact while the
        // code is checked.
        dialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        dialog.show();
        checkCode(rawResult.getText());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 100 matches the request code used in onCreate. grantResults is empty when the request
        // was cancelled, hence the length check.
        if (requestCode == 100 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // lets onResume attach the result handler to the new scanner view
            acceptedPermission = true;
            mScannerView = new ZXingScannerView(ScanTicketActivity.this);
            mScannerView.startCamera();
            setContentView(mScannerView);
        }
    }

    @Override
    public void processQRCheckResult(String result, String qrValue) {
            try {
                JSONObject jsonObject = new JSONObject(result);

                boolean success = jsonObject.getBoolean("success");
                String message = jsonObject.getString("message");

                if (success) {
                    String idCoupon = jsonObject.getJSONObject("coupon").getString("id");
                    int showForm = jsonObject.getJSONObject("campaign").getInt("show_form");
                    if(showForm > 0) {
                        String url = jsonObject.getString("form_url");
                        String endUrl = jsonObject.getJSONObject("campaign").getString("form_url_end");

                        Intent intent = new Intent(this, WebviewFormulario.class);
                        intent.putExtra("url", url);
                        intent.putExtra("endUrl", endUrl);
                        intent.putExtra("idCoupon", idCoupon);

                        startActivity(intent);
                    }else{
                        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                        startActivity(goToNextActivity(qrValue));
                    }
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // These run on every path, including parse failure, so the dialog closes and the scan
            // screen finishes whatever the outcome.
            dialog.dismiss();
            finish();
    }

    /**
     * A new request is built per scan; the delegate is set before execute so the response, with
     * the scanned text, returns to processQRCheckResult.
     */
    private void checkCode(String value) {
        QRCheckAPI checkQR = new QRCheckAPI(value);
        checkQR.delegate = (this::processQRCheckResult);
        checkQR.execute();
    }

    /**
     * Only builds the intent, putting the scanned text under the couponValue extra; the caller
     * starts it.
     */
    public Intent goToNextActivity(String couponValue) {
        Intent newPromoIntent;

        newPromoIntent = new Intent(this, ExtendedValidationActivity.class);
        newPromoIntent.putExtra(COUPON_VALUE, couponValue);

        return newPromoIntent;
    }
}
