/*
 * Ends the current coupon session. The constructor reads the saved response and coupon type from
 * the "com.solravo" preferences and restyles a button drawable. startLogout or cleanSavedData then
 * removes or resets the stored session keys and opens the code entry screen. Which keys are
 * removed and which are overwritten depends on the coupon type read in the constructor.
 */
package solravo.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;

import com.solravo.ExtendedValidationActivity;
import com.solravo.coppel.app.ui.ActCoppelCode;

import io.cordova.payjoy.R;

import java.io.IOException;
import java.util.ArrayList;

import solravo.Utils.ObjectSerializer;
import solravo.Utils.Utils;
import solravo.model.RedeemedCouponModel.RedeemedCouponModel;

public class LogOut {

    // Constant, Global, Private and Public variables
    private String TAG = "LogOut";

    // Shared Preferences and activity objects
    private SharedPreferences sharedPreferences;

    // Context and activity
    private Activity activity;

    // Other variables
    public static RedeemedCouponModel couponObject;
    private String jsonCouponObject;
    private ExtendedValidationActivity.CouponType couponType;

    // Class constructor
    public LogOut(Activity oAct){
        // Initializing variables
        activity = oAct;
        sharedPreferences = activity.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        jsonCouponObject = sharedPreferences.getString("jsonResponse", "");
        // couponObject is static, so each new LogOut replaces the value every other reader sees.
        // With no saved response, the empty string default is what gets parsed.
        couponObject = Utils.getCouponObject(jsonCouponObject);
        int couponOrdinal = sharedPreferences.getInt("couponType", -1);
        // -1 is the default when nothing is saved. Only an ordinal above zero is mapped to a
        // CouponType; otherwise couponType stays null and cleanSavedData takes its non-VOZ branch.
        if(couponOrdinal > 0)
            couponType = ExtendedValidationActivity.CouponType.values()[couponOrdinal];
        cleanStyles();
    }

    /**
     * Only the suspend type yields the suspension reason. Every other type, null included, yields
     * the expiry reason, which cleanSavedData folds into expiredTime.
     */
    public void startLogout(UnlinkCouponRequest.Type type){
        String reason;
        if(type == UnlinkCouponRequest.Type.suspend)
            reason = "se suspendió";
        else
            reason = "expiró";
        cleanSavedData(reason);
    }

    // Function responsible of deleting private data from previous flow.
    public void cleanSavedData(String type){
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // For VOZ coupons the session keys are deleted outright. Every other type instead gets
        // explicit reset values, including couponType -1, which the constructor reads back as no
        // type.
        if(couponType == ExtendedValidationActivity.CouponType.VOZ){
            editor.remove("Hours_Valid");
            editor.remove("HomeUrl");
            editor.remove("EndingDate");
            editor.remove("campaignId");
            editor.remove("isLinked");
            editor.remove("phoneNumber");
            editor.remove("couponCode");
            editor.remove("deviceToken");
            editor.remove("couponType");
        } else {
            editor.remove("Hours_Valid");
            editor.remove("HomeUrl");
            editor.remove("EndingDate");
            editor.remove("campaignId");
            editor.putBoolean("isSwitchChecked", false);
            editor.putBoolean("isUserNotifiedOfCouponExpiration", false);
            editor.putBoolean("hasAPIExpiration", true);
            editor.putBoolean("isLinked", false);
            editor.putString("couponCode","");
            editor.putInt("couponType", -1);
            editor.putString("deviceToken","");
            editor.putString("username", "");
            editor.putString("password", "");
            editor.putString("couponDateAndTimeRedemption", "");
            editor.putString("couponExpireDate", "");
            editor.putBoolean("couponState", true);
            editor.putBoolean("couponIsActivated", false);
            editor.putBoolean("saveCertificateLock", false);
            editor.putString("jsonResponse", "");
            editor.putString("phoneNumber", "");
            editor.putBoolean("isWaitingForSuspension",  false);
            // The reason passed in as type is prefixed to the current date and time, recording why
            // and when the coupon ended.
            editor.putString("expiredTime", (Utils.couponFinishedAt(type) + Utils.getCurrentDateAndTime()));
            try {
                // The notifications list goes through its own editor, applied on its own. If
                // serialization fails, only this key is skipped and the other edits still apply.
                sharedPreferences.edit().putString("notifications", ObjectSerializer.serialize(new ArrayList<>())).apply();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        editor.apply();
        startInsertCodeActivity();
    }

    private void startInsertCodeActivity(){
        Intent intent = new Intent(activity, ActCoppelCode.class);
        // A new task, with every screen below cleared, and finishing this one keep the back button
        // from returning to any screen that held the old session.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    // This function reverts looks custom made to the app to make them plain.
    private void cleanStyles(){
        // The cast requires the button_borderline resource to be a GradientDrawable. Its stroke is
        // set to width 2 in black.
        GradientDrawable gradientDrawable = (GradientDrawable) activity.getResources().getDrawable(R.drawable.button_borderline);
        gradientDrawable.setStroke(2, activity.getResources().getColor(R.color.black));
    }
}
