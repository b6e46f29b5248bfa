/*
 * Shows the current campaign's terms and conditions for a redeemed coupon, with a button that
 * closes the screen. onCreate rebuilds the coupon from the JSON saved in the "com.solravo"
 * preferences and reads the coupon type from its stored ordinal. It then renders the terms HTML
 * into a scrollable text view. The campaign's colors and shared styles are applied for every
 * coupon type except VOZ.
 */
package com.solravo;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import io.cordova.payjoy.R;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class TermsCondsActivity extends AppCompatActivity {

    private CardView cardView;
    private TextView terms_title_tv;
    private TextView terms_tv;
    private Button accept_btn;

    private RedeemedCouponModel couponObject;
    private ExtendedValidationActivity.CouponType couponType;

    private String terms_conditions;

    private SharedStyles sharedStyles;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_conds);

        SharedPreferences preferences = getSharedPreferences("com.solravo", MODE_PRIVATE);

        String jsonResponse = preferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonResponse);
        // The preference must already hold a valid CouponType ordinal, because the -1 default is
        // not a valid array index.
        couponType = ExtendedValidationActivity.CouponType.values()[preferences.getInt("couponType", -1)];

        sharedStyles = new SharedStyles(TermsCondsActivity.this, couponObject);

        terms_conditions = couponObject.getCampaign().getTermsConditions();

        terms_tv = findViewById(R.id.terms_complete);
        // From API 24 the flag overload of fromHtml is used, and older devices fall back to the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            terms_tv.setText(Html.fromHtml(terms_conditions, Html.FROM_HTML_MODE_COMPACT));
        }else{
            terms_tv.setText(Html.fromHtml(terms_conditions));
        }
        // Lets the TextView scroll long terms inside its own bounds.
        terms_tv.setMovementMethod(new ScrollingMovementMethod());

        accept_btn = findViewById(R.id.call_button);
        accept_btn.setOnClickListener(v -> finish());

        cardView = findViewById(R.id.phone_confirmation);
        terms_title_tv = findViewById(R.id.contact_name);

        // VOZ coupons keep the layout's default look, so no campaign colors are applied to them.
        if(couponType != ExtendedValidationActivity.CouponType.VOZ)
            styleView();

    }

    private void styleView() {

        // Color.parseColor throws IllegalArgumentException if the campaign's color string is not a
        // recognised color.
        int backgroundColor = Color.parseColor(couponObject.getCampaign().getBackgrounColor());
        cardView.setCardBackgroundColor(backgroundColor);

        sharedStyles.commonText(terms_title_tv);
        sharedStyles.commonText(terms_tv);

        sharedStyles.commonButton(accept_btn);

    }

}
