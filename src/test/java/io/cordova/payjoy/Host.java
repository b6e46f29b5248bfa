/*
 * Sets up what the device would provide under Robolectric and drives the app's screens. prepare
 * brings up the backend, contacts, permissions, location and mobile data, and AppTest and
 * AppLauncher both call it before starting a screen. start builds an activity from an intent, idle
 * advances the main looper while request threads run, and current follows the screens started
 * since.
 */
package io.cordova.payjoy;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSubscriptionManager;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** The host's part under Robolectric: backend, permissions, location, mobile data, starting screens. */
public final class Host {
    private Host() {
    }

    /** Starts the replacement backend once for the whole run (outside Robolectric's sandboxes) with fresh data. */
    public static void backend(boolean fresh) {
        try {
            // Loaded through the system class loader so that one server lives outside each test's
            // Robolectric sandbox; start and reset are static, hence invoke with a null target.
            Class<?> server = ClassLoader.getSystemClassLoader().loadClass("backend.StubBackend");
            server.getMethod("start").invoke(null);
            if (fresh) {
                server.getMethod("reset").invoke(null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void prepare() {
        backend(true);
        HostContacts.reset();
        // The contacts are reset before the provider is registered under the contacts authority,
        // so each test begins with the three default rows.
        Robolectric.setupContentProvider(HostContacts.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Both providers are enabled with the same fixed point and a current timestamp, so a
        // last-known lookup by either one returns a fresh location.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location location = new Location(provider);
            location.setLatitude(19.4326);
            location.setLongitude(-99.1332);
            location.setTime(System.currentTimeMillis());
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, location);
        }
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Subscription 1 is made the default data subscription and is mapped back to this same
        // TelephonyManager, so a per-subscription lookup also sees data enabled and the operator
        // name.
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        shadowOf(tm).setTelephonyManagerForSubscriptionId(1, tm);
        shadowOf(tm).setDataEnabled(true);
        shadowOf(tm).setNetworkOperatorName("Telcel");
    }

    /** Starts the activity that the intent resolves to, as the system would. */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.getComponent();
        // An intent without a component is resolved through the package manager, and the component
        // is written back so later reads of the intent see the explicit target.
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            intent.setComponent(component);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
        // setup runs create, start, postCreate, resume and visible before the activity is
        // returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper for the given time while background work (requests) goes on. */
    public static void idle(Duration duration) {
        long end = System.currentTimeMillis() + duration.toMillis();
        do {
            // Each pass advances the looper clock by 100 ms and then sleeps 50 ms of real time so
            // background threads can post results. The do-while runs at least once, even for a
            // zero duration.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            SystemClock.sleep(0);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Follows the screens that the app started from the given one; returns the last. */
    public static Activity current(Activity from) throws ClassNotFoundException {
        Activity shown = from;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            // An implicit intent that nothing installed resolves, such as a link to an app that is
            // absent, is skipped rather than started.
            if (next.getComponent() == null && RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0) == null) {
                continue;
            }
            shown = start(next);
            idle(Duration.ofSeconds(1));
        }
        return shown;
    }
}
