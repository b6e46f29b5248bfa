/*
 * Shows the confirmation screen after a coupon is redeemed, then sends the user on to a screen
 * suited to the coupon type. onCreate reads the saved JSON response and coupon type and stamps the
 * redemption time. It then runs hasDatosInfo, which applies campaign colors and logo and computes
 * the free hours, before a switch fills the list through datosSuccess or vozSuccess. Free hours
 * come from hoursUntilExpiration, which measures up to the earlier of the coupon's own expiry and
 * the end of the campaign's last day, as chosen by defineExpirationMilis. Shared preferences carry
 * the state: "com.solravo" holds coupon data, and "MyPrefsFile" holds the redeem type and hours.
 */
package com.solravo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.emergencyContact.AddContactEmActivity;
import com.solravo.emergencyContact.SliderEmergency;
import com.solravo.voz.VozActivity;

import io.cordova.payjoy.R;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Objects;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.SuccessApplicationsAdapter;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.Applications;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class SuccessActivity extends AppCompatActivity {
    private static final int IMPORT_PROFILE = 231;
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    SharedPreferences sharedPreferences;
    private RedeemedCouponModel couponObject;
    private String jsonResponse;
    private String sponsor;
    /**
     * Whole hours from redemption to expiry, set by hasDatosInfo before datosSuccess reads it.
     */
    private int freeHrs;
    private CouponType couponType;
    /**
     * Written by formatDayWord, e.g. "2 días y 2 hrs" for 50 hours.
     */
    private String formatedFreeHrs;
    private ConstraintLayout activitySuccessConstraintLayout;
    private TextView sponsorMessageTextView;
    private ImageView sponsorImageView;
    private TextView clickToStartTextView;
    private ImageButton clickImageButton;
    private TextView congratulationsTextView;
    private Button startButton;
    private SharedStyles sharedStyles;
    private ArrayList<Applications> couponApplicationsArrayList;
    private ListView couponApplicationsListView;
    private SuccessApplicationsAdapter successApplicationsAdapter;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_success);
        // Checked only at the end of onCreate, after the whole screen has been set up.
        boolean isfromCoppel = getIntent().getBooleanExtra("isFromCoppel",false);
        sharedPreferences = getSharedPreferences("com.solravo", MODE_PRIVATE);
        jsonResponse = sharedPreferences.getString("jsonResponse", "");
        couponObject = Utils.getCouponObject(jsonResponse);
        // The stored int is used as an index into CouponType.values(), so it has to be a valid
        // ordinal saved before this screen opens.
        couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];
        sharedPreferences.edit().putString("hasCoupon","").apply();


        startButton =  findViewById(R.id.startButton);

        // Routing depends on the redeem type saved in MyPrefsFile. The emergency button type goes
        // to SliderEmergency. cupon, qr and any other value go to MainActivity for DATOS,
        // SELECCION_DATOS and COMBO, and to VozActivity for the remaining types.
        startButton.setOnClickListener(v -> {
            // Fades the button toward 30% opacity as touch feedback.
            AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
            startButton.startAnimation(buttonClick);
            SharedPreferences settings = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
            String redeem_type = settings.getString("redeem_type", "");

            if (Objects.equals(redeem_type, "cupon") || Objects.equals(redeem_type, "qr")) {
                Intent intent;
                if(couponType == CouponType.DATOS || couponType == CouponType.SELECCION_DATOS || couponType == CouponType.COMBO){
                    intent = new Intent(SuccessActivity.this, MainActivity.class);
                }else {
                    intent = new Intent(SuccessActivity.this, VozActivity.class);
                }
                startActivity(intent);
                finish();
            } else if (Objects.equals(redeem_type, "boton_emergencia")) {
                Intent intent = new Intent(SuccessActivity.this, SliderEmergency.class);
                startActivity(intent);
                finish();
            } else {
                Intent intent;
                if(couponType == CouponType.DATOS || couponType == CouponType.SELECCION_DATOS || couponType == CouponType.COMBO){
                    intent = new Intent(SuccessActivity.this, MainActivity.class);
                }else {
                    intent = new Intent(SuccessActivity.this, VozActivity.class);
                }
                startActivity(intent);
                finish();
            }
        });



        activitySuccessConstraintLayout = findViewById(R.id.activitySuccessConstraintLayout);
        // White background and primary-color texts are defaults; hasDatosInfo replaces them with
        // campaign colors for the types it handles.
        activitySuccessConstraintLayout.setBackgroundColor(Color.parseColor("#ffffff"));

        sponsorMessageTextView = findViewById(R.id.sponsorMessageTextView);
        sponsorMessageTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        sponsorImageView = findViewById(R.id.sponsorImageView);
        clickToStartTextView = findViewById(R.id.clickToStartTextView);
        clickToStartTextView.setTextColor(getResources().getColor(R.color.colorPrimary));
        congratulationsTextView = findViewById(R.id.congratulationsTextView);
        congratulationsTextView.setTextColor(getResources().getColor(R.color.colorPrimary));

        clickImageButton = findViewById(R.id.clickImageButton);
        // finish() only marks the activity to close, so the SliderEmergency launch after it still
        // runs.
        clickImageButton.setOnClickListener(view -> {
            AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.3F);
            clickImageButton.startAnimation(buttonClick);
            Toast toast = Toast.makeText(SuccessActivity.this, "Felicidades!!", Toast.LENGTH_SHORT);
            toast.show();
            finish();
            Intent intent = new Intent(SuccessActivity.this, SliderEmergency.class);
            startActivity(intent);
        });

        couponApplicationsListView = findViewById(R.id.couponApplcationsListView);

        // Has to run before hasDatosInfo, because hoursUntilExpiration and defineExpirationMilis
        // read this redemption text back to compute the free hours.
        sharedPreferences.edit().putString("couponDateAndTimeRedemption", Utils.getCouponDateAndTimeRedemption()).apply();
        hasDatosInfo();
        // Runs after hasDatosInfo so freeHrs and sharedStyles are already set for the data
        // branches; a type matching no case leaves the list without an adapter.
        switch (couponType) {
            case DATOS:
            case COMBO:
            case SELECCION_DATOS:
                datosSuccess();
                break;
            case VOZ:
            case SELECCION_VOZ:
                vozSuccess();
                break;
        }
        // When the launching intent set the extra read at the top, the user is sent straight on to
        // AddContactEmActivity, after this screen's setup has already run.
        if(isfromCoppel) {
            Intent intent = new Intent(this,AddContactEmActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Runs once per activation: after couponIsActivated is set, later calls leave couponExpireDate
     * unchanged. Total coupon hours are split into days and leftover hours, e.g. 50 hours gives
     * getExpireDate(2, 2, this).
     */
    public void savingCouponState() {
        if (!sharedPreferences.getBoolean("couponIsActivated", false)) {
            sharedPreferences.edit().putString("couponExpireDate",
                    Utils.getExpireDate(
                            Utils.getTotalCouponHrs(couponObject) / 24,
                            Utils.getTotalCouponHrs(couponObject) % 24, this))
                    .apply();
            sharedPreferences.edit().putBoolean("couponIsActivated", true).apply();
        }
    }

    /**
     * Skips plain VOZ, which keeps the default look and loads its own logo in vozSuccess. For the
     * other types it saves the activation state and reads the sponsor name and free hours. It also
     * applies the campaign's text, background and accent colors and the company logo. Each color
     * string goes through Color.parseColor, which throws on a value it can't parse.
     */
    private void hasDatosInfo() {
        if (couponType == CouponType.DATOS || couponType == CouponType.COMBO || couponType == CouponType.SELECCION_DATOS || couponType == CouponType.SELECCION_VOZ) {
            sharedStyles = new SharedStyles(this, couponObject);
            savingCouponState();
            Utils.printCouponInfo(couponObject);
            sponsor = couponObject.getCompany().getName();
            freeHrs = hoursUntilExpiration(false);

            // setStroke changes the drawable loaded from resources, giving the button a 2 px
            // border in the campaign text color.
            GradientDrawable buttonBackground = (GradientDrawable) getResources().getDrawable(R.drawable.button_borderline);
            buttonBackground.setStroke(2, Color.parseColor(couponObject.getCampaign().getTextColor()));

            // setBackground needs API 16; older versions fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                startButton.setBackground(buttonBackground);
            } else {
                startButton.setBackgroundDrawable(buttonBackground);
            }
            startButton.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            activitySuccessConstraintLayout.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
            // The status bar color can only be set from API 21 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
            }
            clickToStartTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            congratulationsTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            sponsorMessageTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
            Glide.with(this).load(couponObject.getCompany().getLogoURL()).into(sponsorImageView);
            clickImageButton.setColorFilter(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        }
    }

    /**
     * Reads freeHrs from hasDatosInfo, so it has to run after it. COMBO coupons add the calls
     * phrase to the data message.
     */
    private void datosSuccess() {
        formatDayWord(freeHrs);
        String succesText = "Te regala datos ilimitados";

        succesText += couponType == CouponType.COMBO ? " y llamadas gratis" : "";
        sponsorMessageTextView.setText(succesText);

        couponApplicationsArrayList = couponObject.getApplications();
        // Reverses the coupon's application list in place, so rows show in the opposite order to
        // the coupon's list.
        Collections.reverse(couponApplicationsArrayList);

        // This anonymous adapter lets the base adapter fill each row, then recolors the name,
        // hours and icon in campaign colors. isEnabled returning false makes every row
        // display-only rather than clickable.
        successApplicationsAdapter = new SuccessApplicationsAdapter(this, R.layout.applications_list_item, couponApplicationsArrayList, sharedStyles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                TextView serviceNameTextView = view.findViewById(R.id.serviceNameTextView);
                serviceNameTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));

                TextView hoursTextView = view.findViewById(R.id.hoursTextView);
                hoursTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));

                ImageView applicationImageView = view.findViewById(R.id.applicationImageView);
                applicationImageView.setColorFilter(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        };
        couponApplicationsListView.setAdapter(successApplicationsAdapter);
    }


    /**
     * Voice coupons show one row for free calls, built here rather than taken from the coupon,
     * carrying the hours until expiration.
     */
    private void vozSuccess() {
        int vozHours = hoursUntilExpiration(false);

        // Only plain VOZ loads the app's own logo. SELECCION_VOZ keeps the sponsor logo and colors
        // from hasDatosInfo, and its row text is recolored in getView below.
        if (couponType == CouponType.VOZ) {
            Glide.with(this).load(R.drawable.ic_logo_publifon).into(sponsorImageView);
            formatDayWord(vozHours);
        }

        String succesText = "Te regala llamadas ilimitadas";
        sponsorMessageTextView.setText(succesText);

        // The row lists this app's own package name and a phone icon.
        Applications vozApp = new Applications(33, "Llamadas Gratis", vozHours, 0,
                R.drawable.ic_phone_in_talk_black_24dp, new String[]{getPackageName()});

        couponApplicationsArrayList = new ArrayList<>();
        couponApplicationsArrayList.add(0, vozApp);
        successApplicationsAdapter = new SuccessApplicationsAdapter(this, R.layout.applications_list_item, couponApplicationsArrayList, sharedStyles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (couponType == CouponType.SELECCION_VOZ) {
                    TextView serviceNameTextView = view.findViewById(R.id.serviceNameTextView);
                    serviceNameTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));

                    TextView hoursTextView = view.findViewById(R.id.hoursTextView);
                    hoursTextView.setTextColor(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getTextColor())));
                }
                return view;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }
        };

        couponApplicationsListView.setAdapter(successApplicationsAdapter);
    }


    /**
     * Splits hours into days and leftover hours: 5 gives "5 hrs", 48 gives "2 días", 50 gives "2
     * días y 2 hrs".
     */
    public void formatDayWord(int freeHrs) {
        String dayFormatWord;
        if (freeHrs / 24 != 0)
            dayFormatWord = " días";
        else
            dayFormatWord = " día";

        if (freeHrs / 24 == 0)
            formatedFreeHrs = String.valueOf((freeHrs % 24)) + " hrs";
        else if (freeHrs % 24 != 0)
            formatedFreeHrs = String.valueOf(freeHrs / 24) + dayFormatWord + " y " + String.valueOf((freeHrs % 24)) + " hrs";
        else
            formatedFreeHrs = String.valueOf((freeHrs / 24)) + dayFormatWord;
    }

    /**
     * Returns the earlier of two instants in epoch millis. One is redemption plus the coupon's
     * valid hours; the other is the last millisecond of the campaign's ending date. combo forces
     * the voice path, though hoursUntilExpiration always passes false here.
     */
    private long defineExpirationMilis(boolean combo) {
        long couponExpirationDate;
        long campaignExpirationDate = 0;
        long expirationMilis;

        if (couponType == CouponType.VOZ || couponType == CouponType.SELECCION_VOZ || combo) {
            // On the voice path, valid hours come from Hours_Valid, e.g. 48 becomes 48 × 3,600,000
            // = 172,800,000 ms after redemptionTimestamp. The campaign end is a yyyy-MM-dd date
            // that defaults to 2999-12-31 when none is saved.
            long milisValid = sharedPreferences.getInt("Hours_Valid", 0) * 60L * 60L * 1000L;
            couponExpirationDate = sharedPreferences.getLong("redemptionTimestamp", 0) + milisValid;

            String stringCampaignEndingDate = sharedPreferences.getString("EndingDate", "2999-12-31");
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Utils.SPANISH_LOCALE);
                Date parsedDate = dateFormat.parse(stringCampaignEndingDate);
                Timestamp timestamp = new Timestamp(parsedDate.getTime());
                // Adding 86,399,999 ms (one day minus 1 ms) moves midnight to 23:59:59.999 of the
                // ending date, so the campaign's last day counts in full.
                campaignExpirationDate = timestamp.getTime() + 86399999;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // On the data path, total hours come from the coupon object and the start is the
            // redemption text stamped in onCreate. The campaign end is a dd-MMM-yyyy date parsed
            // with the Spanish locale that defaults to 01-enero-2999.
            long milisValid = Utils.getTotalCouponHrs(couponObject) * 60L * 60L * 1000L;
            long redemptionMilis = Utils.formatToMilis(sharedPreferences.getString("couponDateAndTimeRedemption", ""));
            couponExpirationDate = redemptionMilis + milisValid;

            String stringCampaignEndingDate = sharedPreferences.getString("campaignExpireDate", "01-enero-2999");
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Utils.SPANISH_LOCALE);
                Date parsedDate = dateFormat.parse(stringCampaignEndingDate);
                Timestamp timestamp = new Timestamp(parsedDate.getTime());
                campaignExpirationDate = timestamp.getTime() + 86399999;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Example: if the coupon runs until 10:00 on day 3 but the campaign ends on day 2, the
        // campaign's end is returned.
        expirationMilis = couponExpirationDate < campaignExpirationDate ? couponExpirationDate : campaignExpirationDate;

        return expirationMilis;
    }

    /**
     * Whole hours from redemption to the expiry given by defineExpirationMilis, truncated, so 90
     * minutes count as 1. Only VOZ reads redemptionTimestamp; the other types use the redemption
     * text stamped in onCreate.
     */
    private int hoursUntilExpiration(boolean combo) {
        long expirationMilis = defineExpirationMilis(combo);
        long redemptionMilis;
        if (couponType == CouponType.VOZ) {
            redemptionMilis = sharedPreferences.getLong("redemptionTimestamp", 0);
        } else {
            redemptionMilis = Utils.formatToMilis(sharedPreferences.getString("couponDateAndTimeRedemption", ""));
        }
        return (int) ((expirationMilis - redemptionMilis) / (60 * 60 * 1000));
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled on this screen
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the hours value kept in MyPrefsFile whenever this screen is destroyed.
        SharedPreferences sharedPreferences = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        sharedPreferences.edit().putInt("hours", 0).apply();
    }
}
