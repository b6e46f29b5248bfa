/*
 * Shows an about card with the app version plus a server suffix, and closes when the accept button
 * is tapped. It reads the stored coupon response and coupon type from the "com.solravo"
 * preferences. For every coupon type other than VOZ it builds SharedStyles from the coupon, then
 * colours the card and styles the texts and the button. VOZ keeps the layout's own look.
 */
package com.solravo;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.cordova.payjoy.R;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class AboutActivity extends AppCompatActivity {

    private TextView aboutTurisfonTextView;
    private TextView titleAppVersionTextView;
    private TextView appVersionTextView;
    private CardView cardView;
    private Button acceptButton;
    private ImageView appIcon;
    private SharedStyles sharedStyles;
    private ExtendedValidationActivity.CouponType couponType;
    private RedeemedCouponModel couponObject;
    private String appVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        SharedPreferences sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
        this.couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));
        // The stored int is used as a CouponType ordinal, so a valid ordinal must already be saved
        // under "couponType" when this screen opens.
        this.couponType = ExtendedValidationActivity.CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        if (this.couponType != ExtendedValidationActivity.CouponType.VOZ) {
            // sharedStyles is created only on this branch, and styleView depends on the same VOZ
            // check below, so the two conditions must change together.
            this.sharedStyles = new SharedStyles(this, this.couponObject);
        }
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        this.aboutTurisfonTextView = (TextView) findViewById(R.id.title);
        this.titleAppVersionTextView = (TextView) findViewById(R.id.title_app_version);
        this.appVersionTextView = (TextView) findViewById(R.id.app_version_textview);
        this.cardView = (CardView) findViewById(R.id.card);
        this.acceptButton = (Button) findViewById(R.id.accept_button);
        this.appIcon = (ImageView) findViewById(R.id.app_icon);
        if (Utils.SUSPEND_BASE_URL.contains("sand")){
        
        }
        // Server suffix: S = sandbox, PP = pre-production, P = production
        String env =  Utils.SUSPEND_BASE_URL.contains("sand")?"S":Utils.SUSPEND_BASE_URL.contains("ec2")?"PP":"P";
        appVersionTextView.setText(this.appVersion+"."+env);
        this.acceptButton.setOnClickListener(view->finish());
        if (this.couponType != ExtendedValidationActivity.CouponType.VOZ) {
            styleView();
        }
    }

    private void styleView() {
        // The campaign background colour must be a string that Color.parseColor accepts, such as
        // "#RRGGBB".
        int backgroundColor = Color.parseColor(this.couponObject.getCampaign().getBackgrounColor());
        this.cardView.setCardBackgroundColor(backgroundColor);
        this.sharedStyles.commonText(this.aboutTurisfonTextView);
        this.sharedStyles.commonText(this.titleAppVersionTextView);
        this.sharedStyles.commonText(this.appVersionTextView);
        this.sharedStyles.commonButton(this.acceptButton);
    }
}
