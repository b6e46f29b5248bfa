/*
 * Shows a selection screen with cards for a QR code, a coupon, a ticket and the terms, and each
 * card opens another screen through Publfon3Utils.sendToActivity. On creation it wires the views
 * and asks for any permissions that are missing. It logs the screen density bucket and moves
 * straight on to MainActivity when the "isLinked" preference is set. It also stores itself in the
 * static redemptionSelectionActivity and QRActivity.delegate fields, and shows the app version
 * tagged with the server that the suspend URL points to.
 */
package com.solravo.publifon3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solravo.InsertCodeActivity;
import com.solravo.MainActivity;
import com.solravo.ActTerminosCondiciones;
import com.solravo.publifon3.ticket.TicketSelectionActivity;
import com.solravo.publifon3.utils.Constants;
import com.solravo.publifon3.utils.Publfon3Utils;

import io.cordova.payjoy.R;

import java.util.ArrayList;

import solravo.Utils.Utils;

public class RedemptionSelectionActivity extends AppCompatActivity implements QRActivity.OnQRScan{
    private static final String TAG = "RedeemSelectionActivity";
    String screenTitle = "<b>Publifon</b>";
    String qrSourceString = "Tengo un <br><b>código QR</b>";
    String couponSourceString = "Tengo un <br><b>cupón</b>";
    String ticketSourceString = "Tengo un <br><b>ticket</b>";
    private TextView pageTextView,publifonTextView, qrTextView, couponTextView,ticketTextView;
    private CardView qrButtonCard;
    /**
     * Holds the most recently created instance and is assigned in init.
     */
    public static Activity redemptionSelectionActivity;
    private CardView couponButtonCard, ticketButtonCard;
    private Button verTerminosButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redemption_selection);
        // init runs before the permission request and checkCoupon, so the views, the static fields
        // and the version label are in place whichever path follows.
        init();
        // Asks only when hasPermissions reports a gap, and askForPermissions then requests just
        // the permissions not yet granted.
        if (!Publfon3Utils.hasPermissions(this)){
            askForPermissions(Constants.FIRST_PERMISSION_REQUEST);
        }
        getResources().getDisplayMetrics();

        Log.d(TAG, "DisplayMetrics: "+getDensityName(this));

        checkCoupon();

    }

    /**
     * Reads "isLinked" from the "com.solravo" preferences, false when absent; only when it is true
     * does it hand off to MainActivity, passing an empty third argument.
     */
    private void checkCoupon() {
        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("com.solravo", MODE_PRIVATE);
        boolean isLinked = sharedPrefs.getBoolean("isLinked", false);

        if (isLinked){
            Publfon3Utils.sendToActivity(this, MainActivity.class, "");
        }
    }

    /**
     * Builds a label of the form versionName.suffix, for example "2.1.PP" for version "2.1" with a
     * URL containing "ec2". The checks run in order, so a URL containing both "sand" and "ec2"
     * gets S. If the package lookup fails, the version stays empty and the label is just ".P",
     * ".S" or ".PP".
     */
    private void setVersion() {
        String appVersion = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion =pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String server;
        if (Utils.SUSPEND_BASE_URL.contains("sand")){
            server="S";
        }else if (Utils.SUSPEND_BASE_URL.contains("ec2")){
            server="PP";
        }else {
            server="P";
        }
        TextView appVersionTextView = findViewById(R.id.appVersionTextView);
        appVersionTextView.setText(appVersion+"."+server);
    }


    private void init() {
        redemptionSelectionActivity = this;
        qrButtonCard = findViewById(R.id.tengo_qr_button);
        qrButtonCard.setOnClickListener(view -> {
            Publfon3Utils.sendToActivity(this, QRActivity.class,"");
        });
        couponButtonCard = findViewById(R.id.tengo_un_cupon_button);
        // Unlike the QR, ticket and terms cards, this one also finishes the selection screen, so
        // back from InsertCodeActivity does not return here.
        couponButtonCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Publfon3Utils.sendToActivity(RedemptionSelectionActivity.this,InsertCodeActivity.class,"");
                RedemptionSelectionActivity.this.finish();
            }
        });
        ticketButtonCard = findViewById(R.id.tengo_ticket_button);
        ticketButtonCard.setOnClickListener(view -> {
            Publfon3Utils.sendToActivity(this, TicketSelectionActivity.class, "");
        });
        verTerminosButton = findViewById(R.id.ver_terminos_ycondi_button);
        verTerminosButton.setOnClickListener(view -> {
            Publfon3Utils.sendToActivity(this,ActTerminosCondiciones.class,"");
        });
        // Registers this screen to receive QR scan failures, which arrive in onQRScanFailed.
        QRActivity.delegate = this;
        setVersion();

        publifonTextView = findViewById(R.id.publifonTextView);
        qrTextView = findViewById(R.id.qrTextView);
        couponTextView = findViewById(R.id.couponTextView);
        ticketTextView = findViewById(R.id.ticketTextView);
        // Html.fromHtml turns the <br> and <b> tags in these strings into a line break and bold
        // text.
        qrTextView.setText(Html.fromHtml(qrSourceString));
        couponTextView.setText(Html.fromHtml(couponSourceString));
        ticketTextView.setText(Html.fromHtml(ticketSourceString));
    }

    /**
     * Collects each entry of Constants.PERMISSIONS_NEEDED that is not yet granted and requests
     * only those under request_code. When all are granted, no request is made.
     */
    public void askForPermissions(int request_code) {
        ArrayList<String> permissions_denied = new ArrayList<>();

        for (String permission : Constants.PERMISSIONS_NEEDED) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {

                permissions_denied.add(permission);
                //permission is not granted

            }
        }
        if (!permissions_denied.isEmpty()) {
            String[] permissions_denied_array = new String[permissions_denied.size()];
            permissions_denied.toArray(permissions_denied_array);
            ActivityCompat.requestPermissions(this,
                    permissions_denied_array,
                    request_code);
        }
    }

    @Override
    public void onQRScanFailed(String title, String message, Activity activity) {
        Toast.makeText(this, title+" "+message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Checks thresholds from highest to lowest, so the first match wins: density 2.625 fails 3.0,
     * passes 2.0 and gives "xhdpi"; anything below 1.0 is "ldpi".
     */
    private static String getDensityName(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }
}
