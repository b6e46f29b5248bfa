package solravo.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Calendar;

/**
 * A started service that schedules one alarm ten minutes after the stored start time. The static
 * alarmManager and pendingIntent let TimerNotificationReceiver cancel it.
 */
public class VPNTimerService extends Service {
    //Intent object declaration for Pending intent
    Intent intent;
    //Pending intent
    public static PendingIntent pendingIntent;
    //initiating Alarm manager
    public static AlarmManager alarmManager;
    //Handler that posts the runnable below
    private Handler newHandler = new Handler();
    //Initiating the shared preferences
    private SharedPreferences sharedPreferences;
    //Calendar object
    Calendar calendar;
    //A new logger tag
    public static final String TAG  = "VPNTimerService";
    //A new runnable object
    private Runnable newRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    //Schedules the alarm handled by TimerNotificationReceiver
    public void startAlarm(){
        Log.e("StartAlarm","startAlarm: "+alarmManager);
        //intent creation
        intent = new Intent(getApplicationContext(), TimerNotificationReceiver.class);
        //setting the pending intent to respective choice of Android versions
        if (Build.VERSION.SDK_INT >= 31) {
            // From API 31 a mutability flag is required. Request code 0 and the same intent reuse
            // one PendingIntent, so each call replaces the previous alarm instead of adding
            // another.
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_MUTABLE);
        }
        else {
            // FLAG_UPDATE_CURRENT keeps the existing PendingIntent and replaces its extras.
            pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //alarm manager creation
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        //the stored start time (or the current time) plus 10 minutes
        long time = sharedPreferences.getLong("miliseconds", System.currentTimeMillis())+600000;
        // Example: a stored 1,000,000 ms fires at 1,600,000 ms. If "miliseconds" is absent, the
        // current time is used instead, but this log prints 0.
        Log.e("StartAlarm","start time: "+sharedPreferences.getLong("miliseconds", 0));
        Log.e("StartAlarm","time added: "+time);
        //setting the alarm
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        stopForeground(false);
        //Specifying the sharedpreferences file name else it will take the default.
        sharedPreferences = getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        Log.e("StartAlarm","onCreate: "+alarmManager);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        newHandler.postDelayed(newRunnable, 0);
        // Every start command reschedules from the stored time.
        startAlarm();    //Starting the alarm service
        // After a restart the intent is null, and onStartCommand schedules the alarm again.
        return START_STICKY; //The system recreates the service if it is killed.
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Destroying the service cancels the pending alarm, so the receiver does not fire
        // afterwards.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        newHandler.removeCallbacks(newRunnable);
        stopSelf();
        super.onDestroy();
    }
}
