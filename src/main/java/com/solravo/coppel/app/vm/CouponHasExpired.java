package com.solravo.coppel.app.vm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.material.slider.Slider;
import com.solravo.MainActivity;

import java.util.ArrayList;
import java.util.Date;

import solravo.Utils.ApplicationsAdapter;
import solravo.Utils.Utils;
import solravo.service.ExpirationService;
import solravo.service.LogOut;
import solravo.service.MovoDisconnectVPN;
import solravo.service.UnlinkCouponRequest;

/**
 * Polls the saved coupon expiry date once per second on the Handler's thread. Once that date has
 * passed, it disables the slider and starts the delayed expiry steps.
 */
public class CouponHasExpired {
    private Class<?> serviceMonitor = ExpirationService.class;
    private Handler handler;
    private Runnable runnable;
    private Runnable expiredRunnable;
    private int intervals;
    private Slider slider = MainActivity.slider;
    private int expiredCounter;
    private MovoDisconnectVPN movoDisconnectVPN;
    private boolean isSwitchChecked;
    private ArrayList<String> notificationArrayList;
    private ApplicationsAdapter applicationsAdapter;
    private int pagerCount;
    Context context = MainActivity.mainContext;


    /**
     * Checks if the coupon has expired or not
     * by comparing the current date and time value with the
     * saved coupon expiration date, once per second
     */
    public void checkIfCouponHasExpired() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                Date currentTime = Utils.getDateFromString(Utils.getCurrentDateAndTime());
                String expirationStr = MainActivity.sharedPreferences.getString("couponExpireDate", "");
                Date expirationDate = Utils.getDateFromString(expirationStr);
                //When time has expired boolean bomb will be true
                boolean bomb = Utils.isCouponExpired(currentTime, expirationDate);

                // If the intervals counter is divisible by 3
                // Essentially this means every 3 seconds a value will change in pager
                if (intervals % 3 == 0) {
                    int incrementValue = 1;
                    // pagerCount cycles from 0 to size minus 1 and then wraps. With four
                    // notifications it goes 0, 1, 2, 3, 0. A null list keeps it at 0.
                    if (pagerCount < (notificationArrayList != null ? notificationArrayList.size() : 1) - incrementValue) {
                        pagerCount++;
                    } else {
                        pagerCount = 0;
                    }
                }

                // The next tick is posted before the expiry check, so removeCallbacks below also
                // cancels this pending tick.
                handler.postDelayed(this, 1000);

                // Special case where if the user has
                // wifi connected then we need to disconnect and lock Switch
                if (Utils.ENVIROMENT == Utils.Enviroments.PRODUCTION && Utils.isWifiConnected(MainActivity.mainContext)) {
                    blockSwitch();
                }
                if (bomb) {
                    slider.setEnabled(false);
                    handler.removeCallbacks(runnable);
                    delayedExpiredProcess();
                }
                intervals++;
            }
        };

        // The first check runs at once on the calling thread, and later ones come from the
        // handler.
        runnable.run();
    }

    /**
     * Disconnects the VPN if it is on, then resets
     * the Switch and disables it
     */

    private void blockSwitch() {
        if (MainActivity.slider.getValue() == 5) {
            disconnectVPN();
        }
        slider.setValue(0);
        slider.setEnabled(false);
    }

    /**
     * Disconnects the VPN
     */
    public void disconnectVPN() {
        movoDisconnectVPN = new MovoDisconnectVPN(context);
        isSwitchChecked = false;
    }

    /**
     * Resets the Switch and, after a short delay, unlinks the
     * expired coupon through the Webservice
     */

    public void delayedExpiredProcess() {
        Handler expiredHandler = new Handler();
        expiredRunnable = new Runnable() {
            @Override
            public void run() {
                // This is posted before the counter checks, so removeCallbacks at tick 2 cancels
                // it and the loop ends.
                expiredHandler.postDelayed(this, 1000);
                // Tick 0 resets the slider at once. Tick 2, about two seconds later, runs the
                // expiry.
                if (expiredCounter == 0) {
                    MainActivity.slider.setValue(0);
                }
                if (expiredCounter == 2) {
                    expireCouponFromWebService(context);
                    expiredHandler.removeCallbacks(this);
                }
                expiredCounter++;
            }
        };
        expiredRunnable.run();
    }

    /**
     * Stops the expiration service, logs out unlinking the expired coupon
     * and stops the expiration checks
     */
    public void expireCouponFromWebService(Context context) {
        stopMyService(context);
        LogOut logOut = createMainActivityLogOut((Activity) context);
        logOut.startLogout(UnlinkCouponRequest.Type.expire);
        // This also cancels the pending once-per-second expiry check.
        handler.removeCallbacks(runnable);
    }

    /**
     * @param activity MainActivity
     * @return LogOut
     */
    public LogOut createMainActivityLogOut(Activity activity) {
        return new LogOut(activity);
    }

    /**
     * Stops the expiration monitoring service
     */
    public void stopMyService(Context context) {
        context.stopService(new Intent(context, serviceMonitor));
    }
}
