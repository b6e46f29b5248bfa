/*
 * Shows a splash screen, then picks the next screen in one of two ways. If the launch intent
 * carries a Firebase Dynamic Link, the next screen comes from that link. Otherwise it comes from
 * two saved flags after a short delay. onCreate loads the flags, clears link values saved by an
 * earlier launch and starts the asynchronous link lookup. The success listener either routes from
 * the link and returns, or falls through to checkForlinkedCoupon, which the failure listener also
 * calls. The routing branches end by starting another activity and finishing this one.
 */
package com.solravo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRTutorialActivity;
import com.solravo.voz.VozActivity;

import io.cordova.payjoy.R;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";
    private static final String COUPON_VALUE = "couponValue";
    private SharedPreferences sharedPreferences;
    /**
     * Read from the "com.solravo" preferences in onCreate and checked only by the delayed runnable
     * in checkForlinkedCoupon.
     */
    private boolean isLinked = false;
    /**
     * Must be true together with isLinked for the delayed routing to choose InsertCodeActivity.
     */
    private boolean lastCouponHasAPIExpiration = false;

    // Splash screen timer
    private final int SPLASH_DISPLAY_LENGTH = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getSharedPreferences("com.solravo",MODE_PRIVATE);
        isLinked = sharedPreferences.getBoolean("isLinked", false);
        lastCouponHasAPIExpiration = sharedPreferences.getBoolean("hasAPIExpiration", false);


        // Resets the phone number and unique id under DynamicLink, so values written by the
        // uniqueid branch on an earlier launch don't stay stored for this one.
        SharedPreferences Dynamicstore = getSharedPreferences("DynamicLink", MODE_PRIVATE);
        SharedPreferences.Editor editor = Dynamicstore.edit();
        editor.putString("phonenumber", "").apply();
        editor.putString("uniqueid","").apply();

        // The lookup completes later, so onCreate returns before any next screen is chosen; all
        // routing happens in the listeners.
        checkForDynamicLinks();
    }

    private void checkForDynamicLinks() {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // A null result means the intent held no dynamic link; only that case, or
                        // a failed lookup, reaches the delayed default routing.
                        if (pendingDynamicLinkData != null) {
                            Uri deepLink = pendingDynamicLinkData.getLink();

                            if (deepLink != null) {
                                // The CuponEnableDis flag selects the mode. When false, the screen
                                // is chosen by the link's contents. When true, the link is treated
                                // as a repeat and the user goes back to a saved screen instead.
                                SharedPreferences CuponEnableDis = getSharedPreferences("CuponEnableDis", MODE_PRIVATE);
                                Boolean CuponStatus = CuponEnableDis.getBoolean("CuponEnableDis", false);
                                if(!CuponStatus) {
                                    Log.d(TAG, "This is the Dynamic Link: " + deepLink.toString());

                                    String qr = deepLink.getQueryParameter("qr");
                                    String qrString = deepLink.getQueryParameter("publifonCoupon");
                                    String phonenumber = deepLink.getQueryParameter("phonenumber");
                                    String uniqueid =  deepLink.getQueryParameter("uniqueid");
                                    Log.e("fhjfdd","phone numer"+phonenumber+"unique" + uniqueid);

                                    Log.d(TAG, "checkForDynamicLinks()_QRString=" + qrString);
                                    // Tests run in order against the whole link text, so a link
                                    // holding both publifonCoupon and uniqueid, e.g.
                                    // ...?publifonCoupon=X&uniqueid=Y, goes to coupon redemption,
                                    // not to QRTutorialActivity.
                                    if (deepLink.toString().contains("publifonCoupon")) {
                                        startActivity(redeemCoupon(qrString));
                                        Toast.makeText(SplashActivity.this, "Type coupon!= " + qrString, Toast.LENGTH_SHORT).show();
                                    } else if(deepLink.toString().contains("uniqueid")){
                                        Intent intent = new Intent(SplashActivity.this, QRTutorialActivity.class);
                                        SharedPreferences Dynamicstore = getSharedPreferences("DynamicLink", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = Dynamicstore.edit();
                                        // Phone number and unique id go into the DynamicLink
                                        // preferences rather than into intent extras.
                                        editor.putString("phonenumber", phonenumber).apply();
                                        editor.putString("uniqueid",uniqueid).apply();
                                        startActivity(intent);
                                    
                                    } else {
                                        // Any other link goes to QRActivity with its qr parameter
                                        // as the "dynamic" extra, and the full link text is saved
                                        // under deepLink as well.
                                        Intent intent = new Intent(SplashActivity.this, QRActivity.class);
                                        intent.putExtra("dynamic", qr);
                                        SharedPreferences Dynamicstore = getSharedPreferences("DynamicLink", MODE_PRIVATE);
                                        SharedPreferences.Editor editor = Dynamicstore.edit();
                                        editor.putString("deepLink", deepLink.toString()).apply();
                                        startActivity(intent);
                                    }
                                    finish();
                                } else {
                                    // The saved screen name picks the target. It is VozActivity or
                                    // MainActivity only when the emergency button flag is false;
                                    // in every other case, an unknown or absent name included, it
                                    // is emergencyActivity.
                                    Boolean BEStatus = CuponEnableDis.getBoolean("EmergencyBtnActive", false);
                                    String Activ = CuponEnableDis.getString("Acitivty","");
                                    SharedPreferences cup = getSharedPreferences("CuponEnableDis", MODE_PRIVATE);
                                    // Records that a second dynamic link arrived while the coupon
                                    // flag was set.
                                    cup.edit().putBoolean("secondDynamic", true).apply();
                                    Intent intent ;
                                    if(Activ.equals("VozActivity") && !BEStatus){
                                        intent = new Intent(getApplicationContext(), VozActivity.class);
                                    } else if (Activ.equals("MainActivity") && !BEStatus) {
                                        intent = new Intent(getApplicationContext(), MainActivity.class);
                                    } else {
                                        intent = new Intent(getApplicationContext(), emergencyActivity.class);
                                    }

                                    // Clearing the task removes the splash and any screens beneath
                                    // it, so pressing back from the target doesn't return to them.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            }
                            // Returning here skips the default delayed routing whenever link data
                            // exists, even when its link is null.
                            return;
                        }

                        //Check for linkedCouponIs valid and send it to the right activity
                        checkForlinkedCoupon();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Without the link data the launch goes on as one without a link.
                        Log.d(TAG, "Ups we couldn't retrieve dynamic link data!!");
                        checkForlinkedCoupon();
                    }
                });
    }

    /**
     * Posts to a Handler on the calling thread's looper, which is the main thread here. After 2000
     * ms it starts InsertCodeActivity when both saved flags are true, and TutorialSliderActivity
     * otherwise.
     */
    private void checkForlinkedCoupon() {
        /* New Handler to start the next activity
         * and close this Splash-Screen after some seconds.*/
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                if(isLinked && lastCouponHasAPIExpiration) {
                    Intent intent = new Intent(SplashActivity.this, InsertCodeActivity.class);
                    startActivity(intent);
                    finish();
                    return;
                }

                Intent intent = new Intent(SplashActivity.this, TutorialSliderActivity.class);
                startActivity(intent);
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    // Coupon redemption method for Coupons that come from a dynamic link
    public Intent redeemCoupon(String couponValue) {
        // Builds the intent but doesn't start it; the caller starts it. isFromSplash is set to
        // true and the coupon code travels under the couponValue extra key.
        Intent intent = new Intent(SplashActivity.this, ExtendedValidationActivity.class);
        intent.putExtra("isFromSplash", true);
        intent.putExtra(COUPON_VALUE, couponValue);
        return intent;
    }
}
