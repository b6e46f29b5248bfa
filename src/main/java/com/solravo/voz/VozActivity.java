/*
 * Runs the main screen for a redeemed coupon: it reads the coupon type and coupon JSON from the
 * "com.solravo" preferences, builds a tabbed ViewPager with a side navigation drawer, and applies
 * campaign colors through SharedStyles only for COMBO and SELECCION_VOZ coupons. While the
 * activity is visible it keeps GPS_Service running and copies location broadcasts into static
 * latitude and longitude fields. On each resume, non-combo coupons are checked against the earlier
 * of their hour-based and campaign-end expiry, and an expired coupon starts a LogOut. Drawer items
 * open other screens or show coupon-detail and unlink dialogs, whose styled or plain variant is
 * picked by coupon type.
 */
package com.solravo.voz;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solravo.AboutActivity;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.FaqsActivity;
import com.solravo.MainActivity;
import com.solravo.TermsCondsActivity;

import io.cordova.payjoy.R;

import java.net.NetworkInterface;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import solravo.DynamicStyles.SharedStyles;
import solravo.Utils.TimeUtils;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;
import solravo.service.GPS_Service;
import solravo.service.LogOut;
import solravo.service.UnlinkCouponRequest;
import solravo.voz.VozSectionPagerAdapter;

/**
 * Implements the three fragment listener interfaces so its tab fragments can call back into it;
 * the callbacks at the end of the class do nothing.
 */
public class VozActivity extends AppCompatActivity implements DialFragment.OnDialInteractionListener, ContactFragment.OnContactInteractionListener, HomeFragment.OnHomeInteractionListener {

    private static final String TAG = "VozActivity";

    /**
     * Last position received from the "location_update" broadcast; static, so other code can read
     * it without a reference to this activity, and it keeps its value after the activity stops.
     */
    public static double latitude;
    public static double longitude;


    private SharedPreferences sharedPreferences;

    /**
     * Created once, on the first onResume, then registered again on every later resume and
     * unregistered in onStop, so the same instance is reused.
     */
    private BroadcastReceiver broadcastReceiver = null;

    /* MENU DE TABS */
    private VozSectionPagerAdapter mSectionsPagerAdapter;
    private ViewPager mViewPager;
    private TabLayout tabLayout;

    /* VARIABLES DE UNLINKDIALOG */
    private Dialog unlinkDialog;

    /**
     * Views of the unlink dialog; they are looked up again each time a dialog layout is set,
     * because setContentView inflates fresh views.
     */
    private Button acceptUnlinkUserButton;
    private ImageView closeUnlinkDialogImageView;
    private Button cancelUnlinkUserButton;
    private TextView attentionTextView;
    private TextView warningTextView;
    private CardView unlinkCouponCardView;

    /* VARIABLES DE INFODIALOG */
    private Dialog couponInfoDialog;

    /**
     * Views of the coupon-info dialog, refreshed from the newly inflated layout on every
     * showInfoDialog or showInfoComboDialog call.
     */
    private Button acceptUserButton;
    private CardView couponDetailCardView;
    private TextView detailTextView;
    private TextView redemptionDateTextview;
    private TextView timeLeftTextView;
    private TextView expireDateTextView;
    private TextView couponCodeTextView;
    private ImageView sponsorLogo;

    /* VARIABLES DE MENU LATERAL */
    private NavigationView navigationMenu;
    private ImageView hamburgerMenu;
    private DrawerLayout drawerLayout;

    // This FAB opens MainActivity; only shown for combo coupons on the first tab.
    private FloatingActionButton floatButton;

    // Just for about.
    private ImageView aboutIcon;
    private TextView aboutText;



    /* VARIABLES DE ESTILOS PERSONALIZADOS */
    private SharedStyles sharedStyles;
    /**
     * Parsed from the stored "jsonResponse"; its campaign colors, company logo and VPN username
     * feed the styled dialogs and datosStyle.
     */
    private RedeemedCouponModel couponObject;

    /* COUPON ATTRIBUTES */
    private CouponType couponType;


    /****************************************************************************/
    /********************************* VOZ **************************************/
    /****************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Also called again in onStart; calling startService on a running service only delivers
        // another start command, so the repeated call is harmless.
        serviceStarter();

        // Both dialogs exist before any drawer item can show them; showCouponInfoDialog later
        // replaces couponInfoDialog with a new instance.
        unlinkDialog = new Dialog(VozActivity.this);
        couponInfoDialog = new Dialog(VozActivity.this);


        Log.e(TAG, "Density: "+this.getResources().getDisplayMetrics().densityDpi);

        /*
         *
         * app version
         *
         * */


        String app_version = "";

        try {
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            app_version = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        Log.d(TAG, Build.MODEL + "|" + "Android:" + Build.VERSION.RELEASE + "|" + app_version);

        sharedPreferences = this.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        // Sets this flag on every creation of the activity, before anything else reads the
        // preferences.
        sharedPreferences.edit().putBoolean("hasAPIExpiration", true).apply();

        // The stored int is used as an index into CouponType.values(), so it must hold a valid
        // ordinal and the enum's constant order must match whatever wrote it.
        couponType = CouponType.values()[sharedPreferences.getInt("couponType", -1)];

        couponObject = Utils.getCouponObject(sharedPreferences.getString("jsonResponse", ""));

        // sharedStyles is created only for these two types; every path that uses it (datosStyle,
        // showInfoComboDialog, unlinkComboCouponDialog, showCouponInfoDialog) is guarded by the
        // same two-type check.
        if (couponType == CouponType.SELECCION_VOZ || couponType == CouponType.COMBO) {
            sharedStyles = new SharedStyles(VozActivity.this, couponObject);
        }
        // The layout must be set before the findViewById calls that follow, or they return null.
        setContentView(R.layout.activity_voz);

        // Create the adapter that will return a fragment for each section of the activity.
        mViewPager = findViewById(R.id.container);
        mSectionsPagerAdapter = new VozSectionPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);

        tabLayout = findViewById(R.id.tabs);
        // Links the two directions: page swipes update the selected tab here, and the tab listener
        // below moves the pager when a tab is tapped.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Extending ViewPagerOnTabSelectedListener keeps its page switching through
        // super.onTabSelected while adding the floating-button visibility rule.
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);

                int tabIconPosition = tab.getPosition();

                // Only combo coupons show the floating button, and only on the first tab; e.g.
                // selecting tab 1 hides it, returning to tab 0 shows it again.
                if (couponType == CouponType.COMBO) {

                    if (tabIconPosition == 0)
                        floatButton.setVisibility(View.VISIBLE);
                    else
                        floatButton.setVisibility(View.GONE);
                }

            }
        });




        drawerLayout = findViewById(R.id.drawerLayout);
        hamburgerMenu = findViewById(R.id.hamburgerMenu);
        hamburgerMenu.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY));

        // Opens the drawer by both absolute and layout-relative gravity.
        hamburgerMenu.setOnClickListener(view -> {
            drawerLayout.openDrawer(Gravity.LEFT);
            drawerLayout.openDrawer(Gravity.START);
        });

        navigationMenu = findViewById(R.id.navigationViewMenu);
        navigationMenu.setNavigationItemSelectedListener(
                item -> {
                    onSlideMenuSelection(item.getItemId());
                    // Returning false tells NavigationView not to mark the tapped item as
                    // selected, so the menu acts as a list of actions.
                    return false;
                }
        );


        floatButton = findViewById(R.id.datosButton);

        // startMainActivity also finishes this activity, so it leaves the back stack.
        floatButton.setOnClickListener(view -> startMainActivity());

        aboutIcon = findViewById(R.id.about_icon);

        // The about views are optional in the layout; aboutText is looked up only when the icon
        // exists.
        if (aboutIcon != null) {
            aboutIcon.setOnClickListener(v -> openAboutActivity());
            aboutText = findViewById(R.id.about_text);
            aboutText.setOnClickListener(v -> openAboutActivity());
        }

        /*--------------------------------------------------------*/

        if (couponType == CouponType.COMBO)
            floatButton.setVisibility(View.VISIBLE);

        // VOZ coupons lose the terms entry, so onSlideMenuSelection can only receive terms_cond
        // for other types.
        if (couponType == CouponType.VOZ)
            navigationMenu.getMenu().removeItem(R.id.terms_cond);


        //Styles
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Plain white status bar first; datosStyle overrides it with the campaign background
            // color for styled coupon types.
            getWindow().setStatusBarColor(getResources().getColor(R.color.white));

        }

        // Same two-type condition that created sharedStyles, which datosStyle needs; other types
        // only get the static menu header.
        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ)
            datosStyle();
        else
             onlyVozStyles();



    }


    @Override
    protected void onStart() {
        super.onStart();
        // Restarts the location service that onStop stopped, so the service runs only while the
        // activity is visible.
        serviceStarter();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // The extras must contain "latitude" and "longitude" whose string forms parse
                    // as doubles; each value is converted with toString before parsing.
                    latitude = Double.parseDouble(intent.getExtras().get("latitude").toString());
                    longitude = Double.parseDouble(intent.getExtras().get("longitude").toString());
                    Log.d(TAG, "Lat: " + latitude);
                    Log.d(TAG, "Lng: " + longitude);
                }
            };
        }

        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("location_update"),
                ContextCompat.RECEIVER_NOT_EXPORTED);


        // Combo coupons skip the expiry check; for other types an expired coupon logs out with the
        // expire reason each time the activity comes back to the foreground.
        if (couponType != CouponType.COMBO)
            if (!checkCouponLife(VozActivity.this)) {
                LogOut logOut = new LogOut(VozActivity.this);
                logOut.startLogout(UnlinkCouponRequest.Type.expire);
            }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Undoes the registration made in onResume, then stops the GPS service started in onCreate
        // and onStart.
        unregisterReceiver(broadcastReceiver);
        serviceStopper();
    }

    /*
     *
     *
     *
     *            Start activities
     *
     *
     *
     * */

    private void startMainActivity() {
        Intent intent = new Intent(VozActivity.this, MainActivity.class);
        startActivity(intent);
        // Finishing here means going back from MainActivity does not return to this screen.
        finish();
    }


    /*
     *
     *
     *            GPS service
     *
     *
     * */

    public void serviceStarter() {
        Intent intent = new Intent(VozActivity.this, GPS_Service.class);
        // The "keepAlive" extra is read by GPS_Service; this activity only sets it to true.
        intent.putExtra("keepAlive", true);
        startService(intent);
    }

    public void serviceStopper() {
        Intent intent = new Intent(getApplicationContext(), GPS_Service.class);
        stopService(intent);
    }


    /**
     * Static so it can be called with any Context; returns true while the current time is at or
     * before the earlier of the hour-based expiry and the last millisecond of the campaign end
     * date.
     */
    public static boolean checkCouponLife(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        // getInt returns an int, but multiplying by 60L promotes it to long, so large hour counts
        // do not overflow; e.g. 48 hours gives 172,800,000 ms.
        long milisValid = sharedPreferences.getInt("Hours_Valid", 0) * 60L * 60L * 1000L;
        // With no stored redemption time the base is 0, so the coupon counts as expired unless the
        // clock is near the epoch.
        long couponExpTimestamp = sharedPreferences.getLong("redemptionTimestamp", 0) + milisValid;

        long campExpTimestamp = 0L;
        // A missing campaign end defaults to a far-future date, leaving the hour-based limit in
        // control.
        String campString = sharedPreferences.getString("EndingDate", "2999-12-31");

        try {
            SimpleDateFormat vozSdf = new SimpleDateFormat("yyyy-MM-dd", Utils.SPANISH_LOCALE);
            Date date = vozSdf.parse(campString);
            Timestamp timestamp = new Timestamp(date.getTime());
            // Parsed date is local midnight; adding 86,400,000 and subtracting 1 gives
            // 23:59:59.999 of that day, so the campaign's last day is fully valid. On a parse
            // failure campExpTimestamp stays 0 and the coupon counts as expired.
            campExpTimestamp = timestamp.getTime() + (24L * 60L * 60L * 1000L) - 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d(TAG, "Tiempo actual = " + System.currentTimeMillis());
        Log.d(TAG, "expiracion campaña = " + campExpTimestamp);
        Log.d(TAG, "expiracion horas = " + couponExpTimestamp);

        long finalExpTimestamp;

        // Takes the earlier of the two limits; e.g. a coupon redeemed with 24 hours left on the
        // campaign's final evening expires at the campaign's midnight boundary, not 24 hours
        // later.
        if (couponExpTimestamp < campExpTimestamp)
            finalExpTimestamp = couponExpTimestamp;

        else
            finalExpTimestamp = campExpTimestamp;

        return System.currentTimeMillis() <= finalExpTimestamp;

    }

    /**
     * Computes the same hour-based limit as checkCouponLife but compares it with the start
     * (midnight) of the campaign ending date rather than its last millisecond, returning whichever
     * is earlier.
     */
    public long getVozExpTimestamp() {

        long couponExpTimestamp = sharedPreferences.getLong("redemptionTimestamp", 0);
        long milisValid = sharedPreferences.getInt("Hours_Valid", 0) * 60L * 60L * 1000L;
        couponExpTimestamp += milisValid;

        Calendar campVoz = Calendar.getInstance();
        Locale spanish = new Locale("es", "ES");
        SimpleDateFormat vozSdf = new SimpleDateFormat("yyyy-MM-dd", spanish);


        // A missing ending date defaults to the epoch date, which then wins the comparison below
        // as the earlier value.
        String campString = sharedPreferences.getString("EndingDate", "1970-01-01");

        try {
            // If parsing fails, the Calendar keeps its creation time, so the campaign limit
            // becomes the current moment.
            campVoz.setTime(vozSdf.parse(campString));
        } catch (Exception e) {
            e.printStackTrace();
        }

        long campExpTimestamp = campVoz.getTimeInMillis();

        Log.d(TAG, "test");

        if (campExpTimestamp < couponExpTimestamp)
            return campExpTimestamp;

        return couponExpTimestamp;
    }
    /*
     *
     *
     *
     *             VozActivity method implementations
     *
     *
     *
     * */

    private LogOut createVozActivityLogOut() {
        // Each logout gets a new LogOut bound to this activity.
        return new LogOut(VozActivity.this);
    }

    /**
     * Prevent back button presses
     */
    @Override
    public void onBackPressed() {

    }


    /*
     *
     *
     *            Coupon Information Dialog
     *
     *
     * */


    public void showCouponInfoDialog() {

        // Creates a new Dialog each call, replacing the one made in onCreate, so no views from an
        // earlier display are reused.
        couponInfoDialog = new Dialog(VozActivity.this);

        // Styling needs sharedStyles, which exists only for these two types; it is applied before
        // setContentView.
        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ)
            sharedStyles.couponInfoDialog(couponInfoDialog);

        couponInfoDialog.setContentView(R.layout.coupon_details_layout);


        // Combo coupons show stored preformatted date strings, while other types derive both dates
        // from stored millisecond timestamps.
        if (couponType == CouponType.COMBO) {

            TextView couponRedemptionDateTextView = couponInfoDialog.findViewById(R.id.couponRedemptionDateTextView);
            String couponDateAndTimeRedemption = sharedPreferences.getString("couponDateAndTimeRedemption", "");
            couponRedemptionDateTextView.setText(couponDateAndTimeRedemption);

            TextView couponLeftTimeTextView = couponInfoDialog.findViewById(R.id.couponLeftTimeTextView);
            String couponExpireDate = sharedPreferences.getString("couponExpireDate", "");
            couponLeftTimeTextView.setText(Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(couponExpireDate)));

            TextView couponExpireDateTextView = couponInfoDialog.findViewById(R.id.couponExpireDateTextView);
            couponExpireDateTextView.setText(couponExpireDate);
        } else {

            TextView couponRedemptionDateTextView = couponInfoDialog.findViewById(R.id.couponRedemptionDateTextView);
            long couponDateAndTimeRedemption = sharedPreferences.getLong("redemptionTimestamp", 0);
            couponRedemptionDateTextView.setText(Utils.timestampToFormat(couponDateAndTimeRedemption));

            TextView couponLeftTimeTextView = couponInfoDialog.findViewById(R.id.couponLeftTimeTextView);
            // The expiry is the earlier of the hour and campaign limits, formatted with
            // Utils.timestampToFormat so the same string can be shown and parsed back.
            long couponExpTimestamp = getVozExpTimestamp();
            String couponExpireDate = Utils.timestampToFormat(couponExpTimestamp);
            // The current time goes through the same string form as the expiry, so both Dates come
            // from Utils.getDateFromString before the remaining time is computed.
            couponLeftTimeTextView.setText(Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(couponExpireDate)));

            TextView couponExpireDateTextView = couponInfoDialog.findViewById(R.id.couponExpireDateTextView);
            couponExpireDateTextView.setText(couponExpireDate);
        }

        Button acceptUserButton = couponInfoDialog.findViewById(R.id.acceptUserButton);

        acceptUserButton.setOnClickListener(view -> couponInfoDialog.dismiss());

        couponInfoDialog.show();

    }

    public void showInfoDialog() {
        // Reinflates the layout into the dialog made in onCreate, so each label below starts from
        // the layout's own text before a value is appended.
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);

        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.colorPrimary)));

        couponDetailCardView = couponInfoDialog.findViewById(R.id.couponDetailCardView);

        detailTextView = couponInfoDialog.findViewById(R.id.detailTextView);

        redemptionDateTextview = couponInfoDialog.findViewById(R.id.redemptionDateTextview);

        timeLeftTextView = couponInfoDialog.findViewById(R.id.timeLeftTextView);
        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));

        expireDateTextView = couponInfoDialog.findViewById(R.id.expireDateTextView);

        couponCodeTextView = couponInfoDialog.findViewById(R.id.couponCodeTextView);

        String couponCode = sharedPreferences.getString("couponCode", "");

        // Appends the stored code to the label text from the layout; e.g. a label ending in a
        // colon followed by the code. A missing code appends an empty string.
        couponCodeTextView.setText(couponCodeTextView.getText() + couponCode);


        redemptionDateTextview.setTextColor(getResources().getColor(R.color.black));

        long couponDateAndTimeRedemption = sharedPreferences.getLong("redemptionTimestamp", 0);

        // Redemption timestamp is formatted by Utils then reformatted by TimeUtils.dateFormatter
        // for display.
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(Utils.timestampToFormat(couponDateAndTimeRedemption)));

        timeLeftTextView.setTextColor(getResources().getColor(R.color.black));

        long couponExpTimestamp = getVozExpTimestamp();
        String couponExpireDate = Utils.timestampToFormat(couponExpTimestamp);

        // Time left is computed from the current time to the earlier of the hour and campaign
        // limits returned by getVozExpTimestamp.
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(couponExpireDate)));

        expireDateTextView.setTextColor(getResources().getColor(R.color.black));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(couponExpireDate));

        acceptUserButton =  couponInfoDialog.findViewById(R.id.acceptUserButton);

        acceptUserButton.setOnClickListener(view -> couponInfoDialog.dismiss());


        // The window ends with a transparent background, replacing the color set earlier, so only
        // the inflated layout's views are drawn.
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();

    }

    public void showInfoComboDialog() {
        couponInfoDialog.setContentView(R.layout.coupon_details_layout);
        // Campaign colors must be strings Color.parseColor accepts, such as #RRGGBB, or it throws
        // IllegalArgumentException; this applies to every parseColor call on campaign values.
        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor(couponObject.getCampaign().getBackgrounColor())));

        couponDetailCardView =  couponInfoDialog.findViewById(R.id.couponDetailCardView);
        sharedStyles.commonCard(couponDetailCardView);

        detailTextView =  couponInfoDialog.findViewById(R.id.detailTextView);
        sharedStyles.commonText(detailTextView);

        redemptionDateTextview =  couponInfoDialog.findViewById(R.id.redemptionDateTextview);
        sharedStyles.commonText(redemptionDateTextview);

        timeLeftTextView =  couponInfoDialog.findViewById(R.id.timeLeftTextView);
        sharedStyles.commonText(timeLeftTextView);

        expireDateTextView =  couponInfoDialog.findViewById(R.id.expireDateTextView);
        sharedStyles.commonText(expireDateTextView);

        couponCodeTextView =  couponInfoDialog.findViewById(R.id.couponCodeTextView);
        sharedStyles.commonText(couponCodeTextView);

        // For combo-styled coupons the code shown is the VPN username from the coupon JSON, not
        // the stored "couponCode".
        couponCodeTextView.setText(couponCodeTextView.getText() + couponObject.getDataVPN().getUsername());

        // Combo dates come from preference strings rather than timestamps; missing keys give empty
        // strings that are passed on to the formatters.
        String couponDateAndTimeRedemption = sharedPreferences.getString("couponDateAndTimeRedemption", "");
        redemptionDateTextview.setText(redemptionDateTextview.getText() + TimeUtils.dateFormatter(couponDateAndTimeRedemption));

        String couponExpireDate = sharedPreferences.getString("couponExpireDate", "");
        timeLeftTextView.setText(timeLeftTextView.getText() + Utils.getTimeLeftUntilExpire(Utils.getDateFromString(Utils.getCurrentDateAndTime()), Utils.getDateFromString(couponExpireDate)));
        expireDateTextView.setText(expireDateTextView.getText() + TimeUtils.dateFormatter(couponExpireDate));

        acceptUserButton =  couponInfoDialog.findViewById(R.id.acceptUserButton);
        acceptUserButton.setTextColor(Color.parseColor(couponObject.getCampaign().getTextColor()));
        sharedStyles.commonButton(acceptUserButton);

        sponsorLogo =  couponInfoDialog.findViewById(R.id.sponsor_logo);

        // Glide loads the company logo asynchronously and binds the request to this activity's
        // lifecycle.
        Glide.with(VozActivity.this)
                .load(couponObject.getCompany().getLogoURL())
                .into(sponsorLogo);

        acceptUserButton.setOnClickListener(view -> couponInfoDialog.dismiss());

        couponInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        couponInfoDialog.show();
    }

    /*
     *
     *
     *            Unlink Dialog
     *
     *
     * */
    public void unlinkCouponDialog() {
        // Reinflates the unlink layout into the same Dialog instance each time, so listeners are
        // attached to fresh views on every call.
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);

        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        attentionTextView.setTextColor(Color.parseColor("#EE0000"));
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        warningTextView.setTextColor(getResources().getColor(R.color.black));
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        acceptUnlinkUserButton.setOnClickListener(view -> {
            // Unlinking is refused while a tunnel interface is up, and the dialog stays open so
            // the user can retry after switching the connection off.
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                unlinkDialog.dismiss();
                // Dismisses before logging out so the dialog is not left attached while LogOut
                // runs; suspend marks a user-requested unlink, unlike the expire reason used in
                // onResume.
                LogOut logOut = createVozActivityLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });

        closeUnlinkDialogImageView.setOnClickListener(view -> unlinkDialog.dismiss());

        cancelUnlinkUserButton.setOnClickListener(view -> unlinkDialog.dismiss());

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();

    }

    public void unlinkComboCouponDialog() {
        // Same flow as unlinkCouponDialog, but text, card and buttons are styled from the campaign
        // through sharedStyles.
        unlinkDialog.setContentView(R.layout.unlink_coupon_layout);

        acceptUnlinkUserButton = unlinkDialog.findViewById(R.id.acceptUnlinkUserButton);
        closeUnlinkDialogImageView = unlinkDialog.findViewById(R.id.closeUnlinkDialogImageView);
        cancelUnlinkUserButton = unlinkDialog.findViewById(R.id.cancelUnlinkUserButton);
        attentionTextView = unlinkDialog.findViewById(R.id.attentionTextView);
        sharedStyles.commonText(attentionTextView);
        warningTextView = unlinkDialog.findViewById(R.id.warningTextView);
        sharedStyles.commonText(warningTextView);
        unlinkCouponCardView = unlinkDialog.findViewById(R.id.unlinkCouponCardView);

        sharedStyles.commonCard(unlinkCouponCardView);
        sharedStyles.commonButton(acceptUnlinkUserButton);

        acceptUnlinkUserButton.setOnClickListener(view -> {
            if (vpnDetected()) {
                showToast("Para desvincular el cupón debes desactivar el switch de conexión");
            } else {
                unlinkDialog.dismiss();
                LogOut logOut = createVozActivityLogOut();
                logOut.startLogout(UnlinkCouponRequest.Type.suspend);
            }
        });

        closeUnlinkDialogImageView.setOnClickListener(view -> unlinkDialog.dismiss());

        sharedStyles.commonButton(cancelUnlinkUserButton);

        cancelUnlinkUserButton.setOnClickListener(view -> unlinkDialog.dismiss());

        unlinkDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        unlinkDialog.show();

    }

    /**
     * Collects the names of network interfaces that are up and reports true when any is named
     * "tun0", "tun1" or the literal "tunX".
     */
    private static boolean vpnDetected() {

        List<String> networkList = new ArrayList<>();

        try {
            // Any exception while listing stops the scan, leaving the list with whatever names
            // were added so far, possibly none, which yields false.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp())
                    networkList.add(networkInterface.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return networkList.contains("tun0") || networkList.contains("tun1") || networkList.contains("tunX");
    }

    public void showToast(String message) {

        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        // Looks up the toast's standard message view to center its text; the toast is shown only
        // when that view is found.
        TextView toastView = toast.getView().findViewById(android.R.id.message);

        if (toastView != null) {
            toastView.setGravity(Gravity.CENTER);
            toast.show();
        }
    }

    /*
     *
     *
     *            Datos Styles Method
     *
     *
     * */

    private void datosStyle() {

        // Applies campaign styling to the drawer, then colors the app bar, tabs, floating button
        // and status bar from the campaign colors.
        sharedStyles.slideMenu(navigationMenu);

        hamburgerMenu.setColorFilter(Color.parseColor(couponObject.getCampaign().getTextColor()));

        AppBarLayout appBarLayout =  findViewById(R.id.appbar);
        appBarLayout.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));

        // Accent color tints the floating button background while the icon below takes the text
        // color.
        floatButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(couponObject.getCampaign().getAccentuationColor())));

        Drawable imgInit = getResources().getDrawable(R.drawable.ic_import_export_black_24dp);


        // mutate() gives this drawable its own state, so the color filter does not change other
        // uses of the same resource.
        imgInit.mutate().setColorFilter(Color.parseColor(couponObject.getCampaign().getTextColor()), PorterDuff.Mode.SRC_IN);

        floatButton.setImageDrawable(imgInit);

        tabLayout.setBackgroundColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
        tabLayout.setTabTextColors(Color.parseColor(couponObject.getCampaign().getTextColor()), Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        tabLayout.setSelectedTabIndicatorColor(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));

        // about
        sharedStyles.vectorImageTint(aboutIcon);

        // aboutText is set only when aboutIcon exists, so these calls receive null for layouts
        // without the about views.
        sharedStyles.commonText(aboutText);
        if (aboutIcon != null) aboutIcon.setColorFilter(Color.parseColor(couponObject.getCampaign().getAccentuationColor()));
        sharedStyles.commonText(aboutText);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Replaces the white status bar set in onCreate with the campaign background color.
            getWindow().setStatusBarColor(Color.parseColor(couponObject.getCampaign().getBackgrounColor()));
        }
    }

    /*
     *
     *
     *            Similar Voz Styles
     *
     *
     * */

    public void onlyVozStyles() {

        // Inflated with a null parent because addHeaderView attaches it to the navigation menu
        // itself.
        View v = getLayoutInflater().inflate(R.layout.menu_header, null);

        navigationMenu.addHeaderView(v);
    }


    /*
     *
     *
     *          Methods needed for Interaction between activity and fragments
     *
     *
     * */


    @Override
    public void onDialInteraction() {

    }

    /**
     * These callbacks exist to satisfy the fragment listener interfaces; fragments calling them
     * cause no action here.
     */
    @Override
    public void onContactInteraction() {

    }

    @Override
    public void onHomeInteraction() {

    }

    /*
     *
     *
     *            Slide Menu
     *
     *
     * */
    public void onSlideMenuSelection(int itemId) {
        // Ids not listed, and terms_cond on VOZ coupons where the item was removed, produce no
        // action.
        switch (itemId) {
            case R.id.closeMenu:
                drawerLayout.closeDrawer(Gravity.START);

                break;

            case R.id.tutorial:
                drawerLayout.closeDrawer(Gravity.START);

                Intent intent = new Intent(VozActivity.this, VozTutorialActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);


                break;

            case R.id.faqs:
                openFaqsActivity();
                break;

            case R.id.unlinkCoupon:
                showCorrespondingUnlinkDialog();
                break;

            case R.id.couponDetails:
                showCorrespondingInfoDialog();
                break;

            case R.id.terms_cond:
                openTermsCondsActivity();
                break;
        }

    }

    /**
     * Styled dialog for the two types that have sharedStyles; every other type gets the plain
     * dialog using timestamp-based dates.
     */
    public void showCorrespondingInfoDialog() {
        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ)
            showInfoComboDialog();

        else
            showInfoDialog();
    }

    /**
     * Same type split as the info dialog, so the combo variant is only reached when sharedStyles
     * has been created.
     */
    public void showCorrespondingUnlinkDialog() {

        if (couponType == CouponType.COMBO || couponType == CouponType.SELECCION_VOZ)
            unlinkComboCouponDialog();

        else
            unlinkCouponDialog();
    }

    /*
     *
     *
     *             Slide Menu start Activity
     *
     *
     * */
    private void openTermsCondsActivity() {
        // Each drawer-launched screen fades in over this activity, which stays on the back stack.
        Intent intent = new Intent(VozActivity.this, TermsCondsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    private void openFaqsActivity() {
        Intent intent = new Intent(VozActivity.this, FaqsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

    }

    private void openAboutActivity() {
        Intent intent = new Intent(VozActivity.this, AboutActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

}
