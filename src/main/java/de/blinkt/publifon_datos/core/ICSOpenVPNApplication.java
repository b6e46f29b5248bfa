/*
 * Application class that sets up shared platform pieces once per process start, before any
 * component runs. onCreate calls the superclass first, applies PRNGFixes and registers three
 * notification channels on Android O and later. It then starts a StatusListener with the
 * application context and, on API 21 and up, runs the restriction check through
 * AppRestrictions.getInstance. enableStrictModes holds a strict VM policy separately from this
 * startup path.
 */
package de.blinkt.publifon_datos.core;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;

import dagger.hilt.android.HiltAndroidApp;

import de.blinkt.publifon_datos.R;
import de.blinkt.publifon_datos.api.AppRestrictions;

@HiltAndroidApp
public class ICSOpenVPNApplication extends Hilt_ICSOpenVPNApplication {

	private StatusListener mStatus;


	@Override
	public void onCreate() {
		// Must run first, because the Hilt base class injects this application's dependencies in
		// its onCreate.
		super.onCreate();

		PRNGFixes.apply();

		// Notification channels exist only from API 26, so older versions skip creating them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			createNotificationChannels();

		// Held in a field, so the listener object stays referenced for as long as the application
		// lives.
		mStatus = new StatusListener();
		mStatus.init(getApplicationContext());

		// The restriction check runs for every build type on API 21 and up.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			final AppRestrictions appRestrictions = AppRestrictions.getInstance(this);
			appRestrictions.checkRestrictions(this);
		}

	}

	private void enableStrictModes() {
        // Detects every VM policy violation, logs it, and then kills the process on the first one.
        StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
                .detectAll()
                .penaltyLog()
                .penaltyDeath()
                .build();
        StrictMode.setVmPolicy(vmPolicy);
    }


	/**
	 * Creating a channel whose id already exists only updates its name and description. Importance
	 * and light settings here therefore apply only on the first creation of each of the three
	 * channels.
	 */
	private void createNotificationChannels() {
		NotificationManager mNotificationManager =
				(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Background message
		CharSequence name = getString(R.string.channel_name_background);
		NotificationChannel mChannel = new NotificationChannel("openvpn_bg", name, NotificationManager.IMPORTANCE_MIN);

		mChannel.setDescription(getString(R.string.channel_description_background));
		mChannel.enableLights(false);
		mChannel.setLightColor(Color.DKGRAY);
		mNotificationManager.createNotificationChannel(mChannel);

		// Connection status change messages
		name = getString(R.string.channel_name_status);
		mChannel = new NotificationChannel("openvpn_newstat", name, NotificationManager.IMPORTANCE_LOW);
		mChannel.setDescription(getString(R.string.channel_description_status));
		mChannel.enableLights(true);
		mChannel.setLightColor(Color.BLUE);
		mNotificationManager.createNotificationChannel(mChannel);

		// Urgent requests
		name = getString(R.string.channel_name_userreq);
		mChannel = new NotificationChannel("openvpn_userreq", name, NotificationManager.IMPORTANCE_HIGH);

		mChannel.setDescription(getString(R.string.channel_description_userreq));
		mChannel.enableVibration(true);
		mChannel.setLightColor(Color.CYAN);
		mNotificationManager.createNotificationChannel(mChannel);

	}


}
