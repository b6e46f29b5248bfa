/*
 * Drives the app under Robolectric from a redeemed data coupon to its home screen, then checks the
 * VPN slider, the alarm that ends a session ten minutes later, the menu screens, the tutorial
 * timer and the logout when the coupon runs out. Each test begins from what redeemDataCoupon
 * leaves behind: main and prefs set, and the session and alarm statics cleared. slide,
 * grantVpnConsent and switchOn replay the user's steps in the order the app needs: slider, notice
 * dialog, system consent, then the timer service. Robolectric records started services without
 * running them, so the tests take their intents and run them by hand.
 */
package io.cordova.payjoy.vpn;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.slider.Slider;
import com.solravo.AboutActivity;
import com.solravo.FaqsActivity;
import com.solravo.MainActivity;
import com.solravo.SuccessActivity;
import com.solravo.SwitchTutorialActivity;
import com.solravo.TermsCondsActivity;
import com.solravo.TutorialActivity;
import com.solravo.ValidateActivity;
import com.solravo.coppel.app.ui.ActCoppelCode;

import de.blinkt.publifon_datos.core.OpenVPNService;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.Host;
import io.cordova.payjoy.R;
import io.cordova.payjoy.coppel.DashboardTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import solravo.service.GPS_Service;
import solravo.service.VPNTimerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The data coupon's home: MainActivity, its VPN switch and 10-minute session, its menu screens, logout. */
public class DataCouponHomeTest extends AppTest {
    /**
     * Opaque ARGB colour that the FAQ, terms and about screens must give their cards, compared
     * with the card's default background colour in assertColours.
     */
    private static final int CAMPAIGN_BACKGROUND = 0xFF1E88E5;
    /**
     * Expected text colour on those same campaign-coloured screens, compared with the view's
     * current text colour.
     */
    private static final int CAMPAIGN_TEXT = 0xFFFFFFFF;

    /**
     * Home screen reached after redemption; set again before each test.
     */
    private MainActivity main;
    /**
     * The app's "com.solravo" preferences, where the tests read the coupon, timer and logout
     * values.
     */
    private SharedPreferences prefs;

    /** Redeems DATOS-0001 as ValidateActivity does after the package choice, and starts from its success screen. */
    @Before
    public void redeemDataCoupon() throws Exception {
        // These statics live beyond one test, so a session, profile or alarm left by an earlier
        // test would make its assertions pass or fail wrongly.
        OpenVPNService.sessionRunning = false;
        OpenVPNService.sessionProfile = null;
        VPNTimerService.alarmManager = null;
        VPNTimerService.pendingIntent = null;
        Intent validate = new Intent().putExtra("couponType", 0).putExtra("couponCode", "DATOS-0001")
                .putExtra("phoneNumber", "5512345678").putExtra("group_id", 11);
        open(ValidateActivity.class, validate);
        // ValidateActivity only asked for the GPS service; creating it from the recorded intent
        // lets the redemption go on to the success screen.
        Intent gps = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(GPS_Service.class, gps).create();
        SuccessActivity success = follow(SuccessActivity.class, 20);
        click(success, R.id.startButton);
        main = follow(MainActivity.class, 20);
        prefs = main.getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
    }

    /** Drags the slider from its start to the given value and releases it there. */
    private void slide(float value) {
        Slider slider = main.findViewById(R.id.slider);
        float y = slider.getHeight() / 2f;
        // Maps a slider value to a point on the track, for example a track 200 px wide with
        // valueTo 10 puts value 5 at the side padding plus 100 px.
        float x = slider.getTrackSidePadding() + slider.getTrackWidth() * value / slider.getValueTo();
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the track's left end, so the slider sees a real drag through down,
        // move and up rather than a tap.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getTrackSidePadding(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        Host.idle(Duration.ofSeconds(1));
    }

    /** The user grants the system's VPN consent that the app asked for. */
    private void grantVpnConsent() {
        Intent consent = shadowOf(main).getNextStartedActivityForResult().intent;
        // A null prepare result makes later VpnService.prepare calls report consent as already
        // given, as after a real grant.
        ShadowVpnService.setPrepareResult(null);
        // Delivers the user's answer to the consent activity that main started for a result.
        shadowOf(main).receiveResult(consent, Activity.RESULT_OK, null);
        Host.idle(Duration.ofSeconds(1));
    }

    /** Slides the switch on, accepts the VPN notice and consent, and runs the timer service the app started. */
    private void switchOn() {
        slide(5);
        // getNextStartedService removes the intent it returns, so this takes the first service
        // started after the slide.
        Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("timer service not started", timer);
        assertEquals(VPNTimerService.class.getName(), timer.getComponent().getClassName());
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.accept_button)).performClick();
        Host.idle(Duration.ofSeconds(1));
        grantVpnConsent();
        // Creates the timer service and hands it the intent with flags 0 and start id 1, which
        // lets it schedule the alarm that later tests inspect.
        Robolectric.buildService(VPNTimerService.class, timer).create().startCommand(0, 1);
    }

    @Test
    public void switchAtFiveStartsCouponSessionBelowFiveSnapsBack() {
        assertTrue(prefs.getBoolean("hasAPIExpiration", false));
        Slider slider = main.findViewById(R.id.slider);

        // A value below 5 must snap back to 0 and start neither a service nor a session.
        slide(2);
        assertEquals(0f, slider.getValue(), 0f);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertFalse(OpenVPNService.sessionRunning);

        slide(5);
        assertEquals(5f, slider.getValue(), 0f);
        // Sliding to 5 stores the session's start in "miliseconds" before any dialog is accepted.
        assertTrue(prefs.getLong("miliseconds", 0) > 0);
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        assertTrue(dialogText(), dialogText().contains("VPN"));
        assertFalse(OpenVPNService.sessionRunning);
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.accept_button)).performClick();
        Host.idle(Duration.ofSeconds(1));
        // Accepting the notice alone is not enough: the session waits for the system consent.
        assertFalse(OpenVPNService.sessionRunning);
        grantVpnConsent();

        assertTrue(OpenVPNService.sessionRunning);
        assertTrue(prefs.getBoolean("isVpnPermissionGranted", false));
        // The profile is checked for its server line and its CA block, and the credentials for the
        // coupon code and the stored password.
        String config = OpenVPNService.sessionProfile.mConfig;
        assertTrue(config, config.contains("\nremote 127.0.0.1 1194\n") && config.contains("<ca>\n-----BEGIN CERTIFICATE-----"));
        assertEquals("DATOS-0001", OpenVPNService.sessionUsername);
        assertEquals(prefs.getString("password", null), OpenVPNService.sessionPassword);
        assertFalse(OpenVPNService.sessionPassword.isEmpty());
        assertTrue(OpenVPNService.sessionAllowedApps.contains("io.cordova.coppel"));

        // A second session asks no more: the notice was accepted once.
        OpenVPNService.sessionRunning = false;
        // Sliding to 5 again must start the session with no dialog and no consent in between.
        slide(5);
        assertTrue(OpenVPNService.sessionRunning);
    }

    @Test
    public void alarmTenMinutesLaterStopsSessionAndSwitch() {
        Application app = RuntimeEnvironment.getApplication();
        // A real OpenVPNService is bound for the START_SERVICE intent, so the app's bind reaches
        // this instance and its stop takes effect.
        OpenVPNService vpn = Robolectric.buildService(OpenVPNService.class).create().get();
        Intent bind = new Intent(app, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, OpenVPNService.class), vpn.onBind(bind));
        switchOn();
        assertTrue(OpenVPNService.sessionRunning);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The alarm must fire 600_000 ms, that is ten minutes, after the start time in
        // "miliseconds".
        assertEquals(prefs.getLong("miliseconds", 0) + 600_000, alarm.getTriggerAtMs());
        // The clock moves on first, so that time has passed when the alarm is fired.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10));
        alarms.fireAlarm(alarm);

        Slider slider = main.findViewById(R.id.slider);
        // Both the session and the slider must reset; waitUntil polls for up to 20 until they do.
        assertTrue(waitUntil(20, () -> !OpenVPNService.sessionRunning && slider.getValue() == 0f));
    }

    @Test
    public void menuScreensOpenInCampaignColours() throws Exception {
        click(main, R.id.tutorialButton);
        TutorialActivity tutorial = follow(TutorialActivity.class, 5);
        assertTrue(screenText(tutorial).contains("Haz click aquí para continuar"));
        // The tutorial's back link opens the switch tutorial rather than going home.
        click(tutorial, R.id.backTextView);
        SwitchTutorialActivity switchTutorial = follow(SwitchTutorialActivity.class, 5);
        assertTrue(screenText(switchTutorial).contains("Has click aquí para cerrar"));
        // Each menu screen is opened from main again, not from the screen before it.
        click(main, R.id.faqsButton);
        FaqsActivity faqs = follow(FaqsActivity.class, 5);
        assertColours(faqs.findViewById(R.id.phone_confirmation), faqs.findViewById(R.id.contact_name));
        // The FAQ list has exactly 20 groups.
        assertEquals(20, ((ExpandableListView) faqs.findViewById(R.id.faqs_list)).getExpandableListAdapter().getGroupCount());
        click(main, R.id.termsButton);
        TermsCondsActivity terms = follow(TermsCondsActivity.class, 5);
        assertColours(terms.findViewById(R.id.phone_confirmation), terms.findViewById(R.id.terms_complete));
        assertTrue(screenText(terms).contains("Cupón personal e intransferible"));
        click(main, R.id.aboutButton);
        AboutActivity about = follow(AboutActivity.class, 5);
        assertColours(about.findViewById(R.id.card), about.findViewById(R.id.app_version_textview));
    }

    @Test
    public void tutorialClosedWithoutTheSwitchStepStopsItsTimer() throws Exception {
        ActivityController<TutorialActivity> tutorial = Robolectric.buildActivity(TutorialActivity.class).setup();
        click(tutorial.get(), R.id.backTextView);
        tutorial.pause().stop().destroy();
        // The private static timer is read by reflection; java.util.Timer.schedule throws
        // IllegalStateException once the timer has been cancelled, so the assertion proves that
        // destroying the tutorial cancelled it.
        Field field = TutorialActivity.class.getDeclaredField("timer");
        field.setAccessible(true);
        Timer timer = (Timer) field.get(null);
        assertThrows("timer still running", IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 60_000));
    }

    private static void assertColours(CardView card, TextView text) {
        assertEquals(CAMPAIGN_BACKGROUND, card.getCardBackgroundColor().getDefaultColor());
        assertEquals(CAMPAIGN_TEXT, text.getCurrentTextColor());
    }

    @Test
    public void couponRunningOutWhileOpenBlocksTheSwitchAndLogsOut() throws Exception {
        switchOn();
        Slider slider = main.findViewById(R.id.slider);
        // The assertion that follows shows this expiry is still ahead after one second of idling.
        prefs.edit().putString("couponExpireDate", DashboardTest.expiryIn(3_000)).apply();
        Host.idle(Duration.ofSeconds(1));
        assertTrue("still in time", slider.isEnabled() && slider.getValue() == 5f && !main.isFinishing());

        // When the coupon runs out, the app leaves for ActCoppelCode; follow waits up to 20 for
        // it.
        follow(ActCoppelCode.class, 20);
        assertEquals(0f, slider.getValue(), 0f);
        assertFalse(slider.isEnabled());
        assertTrue(main.isFinishing());
        // Logout empties the coupon strings, sets couponType to -1 and isLinked to false, and
        // leaves an "expiró" message in expiredTime.
        assertEquals("", prefs.getString("couponExpireDate", null));
        assertEquals("", prefs.getString("jsonResponse", null));
        assertEquals(-1, prefs.getInt("couponType", 0));
        assertEquals("", prefs.getString("username", null));
        assertFalse(prefs.getBoolean("isLinked", true));
        assertTrue(prefs.getString("expiredTime", ""), prefs.getString("expiredTime", "").contains("expiró"));
    }
}
