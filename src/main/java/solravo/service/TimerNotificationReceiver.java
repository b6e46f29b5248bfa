/*
 * Handles the timer alarm. It disconnects the VPN, resets the on-screen slider and the saved
 * isSwitchChecked flag, and cancels the alarm. It does this through the static alarmManager and
 * pendingIntent that VPNTimerService sets in startAlarm.
 */
package solravo.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solravo.MainActivity;

public class TimerNotificationReceiver extends BroadcastReceiver {
    //Initiating the shared preferences
    private SharedPreferences sharedPreferences;
    MovoDisconnectVPN movoDisconnectVPN = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is used so the preferences and the VPN binding are not tied to
        // the short-lived receiver context.
        sharedPreferences = context.getApplicationContext().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);

        //Disconnecting the vpn
        disconnectVPN(context.getApplicationContext());

        //Changing the switch status
        if(MainActivity.slider != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            // The slider update is posted to the main looper so the view is changed on the UI
            // thread.
            handler.post(() -> MainActivity.slider.setValue(0));
        }
        sharedPreferences.edit().putBoolean("isSwitchChecked", false).apply();

        //Calling the alarm cancel methods
        if (VPNTimerService.alarmManager != null) {
            // The static fields are set only once startAlarm has run in this process. The null
            // checks let the receiver run without them.
            VPNTimerService.alarmManager.cancel(VPNTimerService.pendingIntent);
        }

        if (VPNTimerService.pendingIntent != null) {
            VPNTimerService.pendingIntent.cancel();
        }
    }

    public void disconnectVPN(Context context) {
        // Each call creates a new binding object, replacing any earlier reference held in this
        // field.
        movoDisconnectVPN = new MovoDisconnectVPN(context);
    }
}
