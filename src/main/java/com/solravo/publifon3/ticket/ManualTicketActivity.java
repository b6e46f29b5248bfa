/*
 * Lets the user type a coupon code instead of scanning it and checks it with the same QRCheckAPI
 * request as the scan screen. A tap on validate rejects empty input, starts the request and shows
 * a blocking progress dialog. The response comes back through processQRCheckResult. That method
 * parses the JSON and takes one of three paths: open the form screen, open
 * ExtendedValidationActivity with the code, or toast the server message. In every case it
 * dismisses the dialog, and it leaves this screen open.
 */
package com.solravo.publifon3.ticket;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.solravo.ExtendedValidationActivity;
import com.solravo.publifon3.WebviewFormulario;
import com.solravo.publifon3.api.QRCheckAPI;

import io.cordova.payjoy.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ManualTicketActivity extends AppCompatActivity implements QRCheckAPI.OnQRCheckResult {

    private static final String TAG = ManualTicketActivity.class.getSimpleName();
    private static final String COUPON_VALUE = "couponValue";
    private static final String qrBaseUrl = "https://links.example/";

    private ImageButton backButton;
    private EditText answerEditText;
    private Button validateButton;
    /**
     * Created on each validate tap and dismissed at the end of processQRCheckResult, so it lives
     * for one request.
     */
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_manual);
        init();
    }

    private void init(){
        backButton = findViewById(R.id.backButton);
        backButton.setOnClickListener(v -> finish());
        answerEditText = findViewById(R.id.answerEditText);
        answerEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        validateButton = findViewById(R.id.validateButton);
        // The request is started before the dialog is created, and processQRCheckResult relies on
        // this field to dismiss it.
        validateButton.setOnClickListener(v -> {
            String code = answerEditText.getText().toString();
            if (!isInputEmpty(code)) {
                checkCode(code);
                dialog = ProgressDialog.show(this, "", "Espere un momento...", true);
                dialog.show();
            }
        });
    }

    /**
     * Only a zero-length string counts as empty, so input made only of spaces is still sent to the
     * server.
     */
    public boolean isInputEmpty(String code) {
        if (code.isEmpty()) {
            Toast.makeText(this, "Por favor ingresa un código", Toast.LENGTH_SHORT).show();
            return true;
        }

        return false;
    }

    /**
     * A new request object is built per code; the delegate must be set before execute so the
     * response reaches processQRCheckResult together with the value it was built with.
     */
    private void checkCode(String value) {
        QRCheckAPI checkQR = new QRCheckAPI(value);
        checkQR.delegate = (this::processQRCheckResult);
        checkQR.execute();
    }

    @Override
    public void processQRCheckResult(String result, String qrValue) {
        String url = "";
        String endUrl = "";
        try {
            JSONObject jsonObject = new JSONObject(result);

            // The coupon and campaign objects are read before success is checked, so any missing
            // key throws. For example, {"success":false,"message":"X"} fails at "coupon" and shows
            // the generic invalid-coupon toast, not "X".
            boolean success = jsonObject.getBoolean("success");
            String message = jsonObject.getString("message");
            String idCoupon = jsonObject.getJSONObject("coupon").getString("id");
            int showForm = jsonObject.getJSONObject("campaign").getInt("show_form");
            // When show_form is above zero, the form address comes from the top level and its end
            // address from inside campaign.
            if(showForm > 0) {
                endUrl = jsonObject.getJSONObject("campaign").getString("form_url_end");
                url = jsonObject.getString("form_url");
            }
            if (success) {
                if (showForm > 0) {
                    Intent intent = new Intent(this, WebviewFormulario.class);
                    intent.putExtra("url", url);
                    intent.putExtra("endUrl", endUrl);
                    intent.putExtra("idCoupon", idCoupon);

                    // When a form is needed, only the form screen is started, as on the scan
                    // screen, and this activity stays open.
                    startActivity(intent);
                } else {
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    // qrValue is the code the user typed, handed on as the couponValue extra.
                    startActivity(goToNextActivity(qrValue));
                }
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(this, "Cupón no valido", Toast.LENGTH_LONG).show();
        }

        // Runs after the try/catch, so the dialog closes on success, on server rejection and on
        // malformed JSON alike.
        dialog.dismiss();
    }

    /**
     * Only builds the intent; the caller starts it.
     */
    public Intent goToNextActivity(String couponValue) {
        Intent newPromoIntent;

        newPromoIntent = new Intent(this, ExtendedValidationActivity.class);
        newPromoIntent.putExtra(COUPON_VALUE, couponValue);

        return newPromoIntent;
    }
}
