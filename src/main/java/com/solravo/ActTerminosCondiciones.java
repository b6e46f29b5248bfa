/*
 * Shows the terms and conditions page in a WebView and lets the user leave through a return image.
 * On a first visit (the IsFirstTime extra), the image stays disabled until the terms box is
 * ticked. Tapping it then records hasAcceptedTerms and opens the QR screens when "from" is
 * "qrTutorial". If "from" is absent, it opens the code redemption screen once the location and
 * contact permissions are all granted. Otherwise the box is hidden, the WebView is tied down to
 * the accept button, and the image just closes the screen.
 */
package com.solravo;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.coppel.app.ui.ActCoppelCode;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.utils.Constants;

import io.cordova.payjoy.R;

import java.util.ArrayList;

public class ActTerminosCondiciones extends AppCompatActivity  {

    public static final String TAG = ActTerminosCondiciones.class.getSimpleName();

    Bundle extras;
    private WebView webView;
    private SharedPreferences sharedPreferences;
    /**
     * Both askForPermissions and hasPermissions walk this list, so adding a permission here makes
     * it both requested and required before redemption.
     */
    private final String[] permissions_needed = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        extras = getIntent().getExtras();

        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);

        webView = (WebView) findViewById(R.id.webView);
        CheckBox termsCheckbox = (CheckBox) findViewById(R.id.terms_cond);
        ImageView returnImageView = (ImageView) findViewById(R.id.ImgReturn);
        final Button acceptButton = (Button) findViewById(R.id.accept_button);
        acceptButton.setEnabled(false);
        acceptButton.setVisibility(View.GONE);
        // A plain WebViewClient makes links load inside this WebView instead of being handed to a
        // browser.
        this.webView.setWebViewClient(new WebViewClient());
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.loadUrl("https://app.example/legal/terminos-y-condiciones.html");

        boolean isFirstTime = getIntent().getBooleanExtra("IsFirstTime", false);

        termsCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> returnImageView.setEnabled(isChecked));
        // An ImageView takes no android:enabled from its layout, so it starts as the box does.
        returnImageView.setEnabled(termsCheckbox.isChecked());

        if (isFirstTime) {
            returnImageView.setOnClickListener(view -> {
                String comingFrom = extras.getString("from");
                try {
                    Log.d(TAG, "onCreate()_comingFrom=" + comingFrom);
                    // When "from" is absent, comingFrom is null, so this equals call throws. The
                    // catch below prints the exception, and control falls through to the null
                    // branch.
                    if (comingFrom.equals("qrTutorial")) {
                        sharedPreferences.edit().putBoolean("hasAcceptedTerms", true).apply();
                        Intent intentToQrFragments = new Intent(this, QRFragmentsActivity.class);
                        startActivity(intentToQrFragments);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (comingFrom == null) {
                    // requestPermissions only shows the system prompt, and the answer arrives
                    // later. On a tap with permissions missing, the check below is still false, so
                    // navigation waits for a tap after the permissions are granted.
                    if (!hasPermissions()) {
                        askForPermissions(Constants.FIRST_PERMISSION_REQUEST);
                    }
                    if (hasPermissions()) {
                        sharedPreferences.edit().putBoolean("hasAcceptedTerms", true).apply();
                        Intent intentToRedemption = new Intent(this, ActCoppelCode.class);
                        startActivity(intentToRedemption);
                        finish();
                    }
                }
            });
        } else {
            termsCheckbox.setVisibility(View.GONE);
            ConstraintLayout constraintLayout = (ConstraintLayout) findViewById(R.id.constraintLayout);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(constraintLayout);

            // With the checkbox hidden, the WebView's bottom is tied to the top of the accept
            // button, which is itself GONE.
            constraintSet.connect(R.id.webView, ConstraintSet.BOTTOM, R.id.accept_button, ConstraintSet.TOP);
            // The box is hidden on this path, so the image is enabled directly instead of through
            // the checkbox listener.
            returnImageView.setEnabled(true);
            constraintSet.applyTo(constraintLayout);
            returnImageView.setOnClickListener(view -> finish());
        }
    }

    public void askForPermissions(int request_code) {
        // Only permissions not yet granted are requested. For example, with both location
        // permissions granted and both contact permissions denied, the array holds just the two
        // contact permissions. If nothing is denied, no prompt is shown.
        ArrayList<String> permissions_denied = new ArrayList<>();
        for (String permission : permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) !=
                    PackageManager.PERMISSION_GRANTED)
                permissions_denied.add(permission);
        }
        if (!permissions_denied.isEmpty()) {
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);
            ActivityCompat.requestPermissions(this,
                    permissions_denied_array,
                    request_code);
        }
    }

    public boolean hasPermissions() {
        // Below API 23 permissions are granted at install time, so there is nothing to check at
        // runtime.
        if (Build.VERSION.SDK_INT < 23)
            return true;

        for (String permission: this.permissions_needed) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

}
