/*
 * Tests the panic screen of a redeemed emergency coupon. redeemed writes the preference state that
 * this screen reads; each test then opens the screen, holds the button with real touch events, and
 * reads both the UI and the status backend's remaining_attempts for the coupon id. hold advances
 * the main looper between finger down and finger up, so timed press handling runs during the hold.
 * Other tests run the status and services API classes against a local HttpServer, and cover the
 * tutorial flag, the bottom bar and the second-link warning.
 */
package io.cordova.payjoy.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.SplashActivity;
import com.solravo.coppel.app.ui.ActCoppelCode;
import com.solravo.emergencyContact.ActSelectContacts;
import com.solravo.emergencyContact.ActSendEmergencyLottie;
import com.solravo.emergencyContact.ActTutorialEmergency;
import com.solravo.emergencyContact.AddContactEmActivity;
import com.solravo.emergencyContact.SliderEmergency;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.emergencyContact.api.EmergencyServicesAPI;
import com.solravo.emergencyContact.api.StatusBEAPI;
import com.sun.net.httpserver.HttpServer;

import de.blinkt.publifon_datos.ActBlockPhoneData;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.R;
import io.cordova.payjoy.redeem.RedeemTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import solravo.Utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The panic screen of a redeemed emergency coupon: alert, cooldown, remaining uses, 911, bottom bar, tutorial. */
public class PanicButtonTest extends AppTest {

    /** The state ExtendedValidationActivity, InsertCodeActivity and ValidateActivity leave for a redeemed coupon. */
    static void redeemed(String code, String id, boolean contacts) {
        // Writes the code into CUPON, and into com.solravo together with isLinked.
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("CUPON", 0).edit().putString("cupon", code).commit();
        app.getSharedPreferences("com.solravo", 0).edit().putString("couponCode", code).putBoolean("isLinked", true).commit();
        // In MyPrefsFile: the coupon id, redeem_type, a one-hour hours_activate, and the
        // tutorial-seen flag, so the tutorial does not open.
        SharedPreferences.Editor my = app.getSharedPreferences("MyPrefsFile", 0).edit()
                .putString("idCoupon", id).putString("redeem_type", "boton_emergencia").putInt("hours_activate", 1)
                .putBoolean("ActTutorialEmergency", true);
        // Only when contacts is true are saveContact and one contact stored.
        if (contacts) {
            my.putBoolean("saveContact", true).putString("emergencyContacts",
                    "[{\"name\":\"Ana López\",\"number\":\"5512345678\",\"color\":\"#64BC90\",\"favorite\":true}]");
        }
        // commit rather than apply, so the values are written before the next screen reads them.
        my.commit();
    }

    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    /** Holds the panic button down for the given time, as a finger would, then lifts it. */
    private static void hold(View button, long millis) {
        // Both events share the same down time. The up event's time is read after idleFor, so it
        // lands millis later.
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // idleFor runs main-looper tasks that fall due during the hold, such as delayed press
        // callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if there is no dialog or it has been dismissed, before the child view is looked
        // up.
        assertTrue("no dialog shown", dialog != null && dialog.isShowing());
        return dialog.findViewById(id);
    }

    @Test
    public void holdSendsAlertThenCooldownAndOneUseLess() throws Exception {
        redeemed("BOTON-0003", "403", true);
        emergencyActivity panic = open(emergencyActivity.class);
        assertTrue(waitUntil(20, () -> shown(panic, R.id.txtnumIntentos)));
        // Coupon 403 starts with three uses.
        assertEquals("3 usos disponibles", text(panic, R.id.txtnumIntentos));

        // A 2100 ms hold sends the alert: the sent screen opens, the send time is stored under
        // time, and the backend reports two attempts left.
        hold(panic.findViewById(R.id.txtbtnPanic), 2100);
        ActSendEmergencyLottie sent = follow(ActSendEmergencyLottie.class, 20);
        assertTrue(prefs("MyPrefsFile").getLong("time", 0) > 0);
        try (InputStream in = new URL(Utils.STATUS_BE + "403").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"remaining_attempts\":2"));
        }

        click(sent, R.id.btnReturnEmergency);
        emergencyActivity back = follow(emergencyActivity.class, 20);
        assertEquals(panic.getString(R.string.act_send_emergency_active), text(back, R.id.txtPressButton));
        // The cooldown text carries the one-hour hours_activate from redeemed. The button is
        // hidden, and the counter drops to two.
        assertTrue(text(back, R.id.txtAviso).contains("esperar 1 horas"));
        assertFalse(shown(back, R.id.txtbtnPanic));
        assertTrue(waitUntil(20, () -> "2 usos disponibles".equals(text(back, R.id.txtnumIntentos))));
    }

    @Test
    @Config(shadows = EmergencyContactsTest.DeviceBitmapFactory.class)
    public void couponRedeemedFromItsLinkSendsItsAlert() throws Exception {
        // Starts from a link that carries the coupon in its query. The RedeemTest helpers enter
        // the phone number and validate it.
        open(SplashActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.example/?publifonCoupon=BOTON-0001")));
        RedeemTest.phone(follow(ExtendedValidationActivity.class, 20), "5511223344");
        click(RedeemTest.validate(), R.id.startButton);
        SliderEmergency slider = follow(SliderEmergency.class, 20);
        // Three clicks on next reach the last slider page.
        for (int page = 0; page < 3; page++) click(slider, R.id.txtNext);
        click(slider, R.id.txtFinish);
        ActSelectContacts select = follow(ActSelectContacts.class, 20);
        EmergencyContactsTest.pick(select, "Ana López");
        click(select, R.id.tvSave);
        emergencyActivity panic = follow(emergencyActivity.class, 20);
        assertTrue(waitUntil(20, () -> "3 usos disponibles".equals(text(panic, R.id.txtnumIntentos))));

        hold(panic.findViewById(R.id.txtbtnPanic), 2100);
        follow(ActSendEmergencyLottie.class, 20);
        // The coupon from the link is checked under id 401, where one use has now been spent.
        try (InputStream in = new URL(Utils.STATUS_BE + "401").openStream()) {
            String status = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(status, status.contains("\"remaining_attempts\":2"));
        }
    }

    @Test
    public void cancelledHoldSendsNothing() throws Exception {
        redeemed("BOTON-0003", "403", true);
        emergencyActivity panic = open(emergencyActivity.class);
        View button = panic.findViewById(R.id.txtbtnPanic);
        long down = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // The cancel comes 500 ms after down. The looper then runs 2100 ms, plus two seconds more.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_CANCEL, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        waitUntil(2, () -> false);
        // No alert fires: the service layout stays shown and the backend still reports three
        // attempts.
        assertTrue(shown(panic, R.id.layoutService));
        try (InputStream in = new URL(Utils.STATUS_BE + "403").openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"remaining_attempts\":3"));
        }
    }

    @Test
    public void backClosesTheSentScreen() throws Exception {
        redeemed("BOTON-0003", "403", true);
        ActSendEmergencyLottie sent = open(ActSendEmergencyLottie.class);
        // Back finishes the sent screen and leaves SendEmergency true.
        sent.onBackPressed();
        assertTrue(sent.isFinishing());
        assertTrue(prefs("MyPrefsFile").getBoolean("SendEmergency", false));
    }

    /** The status reply handed to the delegate, and whether it came on the main thread. */
    private static Object[] status(String base, String id) {
        Object[] got = new Object[2];
        // Built with a base URL and a freshly set-up activity.
        StatusBEAPI api = new StatusBEAPI(base, Robolectric.buildActivity(Activity.class).setup().get());
        // The delegate stores the reply and whether it ran on the main looper; the wait is on slot
        // 0.
        api.delegate = response -> { got[0] = response; got[1] = Looper.myLooper() == Looper.getMainLooper(); };
        api.execute(id);
        assertTrue(waitUntil(20, () -> got[0] != null));
        return got;
    }

    @Test
    public void statusReplyReadAsSentAndFailureOnTheMainThread() throws Exception {
        // answering serves this fixed body. The status class and the services class must both
        // parse it with the phone number unchanged.
        HttpServer server = answering("{\"success\":true,\"message\":\"\",\"data\":{\"remaining_attempts\":3,\"phones\":[\"+525512345678\"]}}");
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/status/";
            JSONObject reply = (JSONObject) status(base, "403")[0];
            assertEquals("+525512345678", reply.getJSONObject("data").getJSONArray("phones").getString(0));
            JSONObject[] services = new JSONObject[1];
            EmergencyServicesAPI api = new EmergencyServicesAPI(base, Robolectric.buildActivity(Activity.class).setup().get());
            api.delegate = response -> services[0] = response;
            api.execute("4");
            assertTrue(waitUntil(20, () -> services[0] != null));
            assertEquals("+525512345678", services[0].getJSONObject("data").getJSONArray("phones").getString(0));
        } finally {
            // Stopped in finally, so a failed assert does not leave the port bound.
            server.stop(0);
        }
        // An empty id against the status base must come back as a JSON object with status timeout,
        // delivered on the main thread.
        Object[] failed = status(Utils.STATUS_BE, "");
        assertEquals("timeout", ((JSONObject) failed[0]).getString("status"));
        assertTrue((Boolean) failed[1]);
    }

    @Test
    public void noUsesLeftSwapsTheButton() throws Exception {
        redeemed("BOTON-0004", "404", true);
        emergencyActivity panic = open(emergencyActivity.class);
        // Coupon 404 has no uses left: the disabled layout shows, and the normal button layout and
        // the counter are hidden.
        assertTrue(waitUntil(20, () -> shown(panic, R.id.LayoutDisableButton)));
        assertFalse(shown(panic, R.id.linearLayout3));
        assertFalse(shown(panic, R.id.txtnumIntentos));
    }

    @Test
    public void holdWithoutContactsLeadsToAddContact() throws Exception {
        redeemed("BOTON-0003", "403", false);
        emergencyActivity panic = open(emergencyActivity.class);
        // With no saved contacts, a hold shows the add-contact prompt instead of sending, and
        // confirming it opens the add-contact screen.
        hold(panic.findViewById(R.id.txtbtnPanic), 2100);
        assertTrue(dialogText().contains(panic.getString(R.string.layout_custom_contact)));
        dialogView(R.id.txtLlamar).performClick();
        follow(AddContactEmActivity.class, 20);
    }

    @Test
    public void call911AfterConfirming() throws Exception {
        redeemed("BOTON-0003", "403", true);
        emergencyActivity panic = open(emergencyActivity.class);
        click(panic, R.id.iv911);
        // The 911 icon asks for confirmation first; confirming leads to the incoming-call text.
        assertTrue(dialogText().contains("911"));
        dialogView(R.id.txtLlamar).performClick();
        assertTrue(waitUntil(20, () -> dialogText().contains(panic.getString(R.string.incoming_call))));
    }

    @Test
    public void secondLinkSuspendsTheActiveCoupon() throws Exception {
        redeemed("BOTON-0003", "403", true);
        // secondDynamic makes the panic screen warn as soon as it opens.
        prefs("CuponEnableDis").edit().putBoolean("secondDynamic", true).commit();
        emergencyActivity panic = open(emergencyActivity.class);
        assertTrue(dialogText().contains(panic.getString(R.string.emergency_active_coupon_warning)));
        dialogView(R.id.acceptUnlinkUserButton).performClick();
        follow(ActCoppelCode.class, 20);
        // Each read's default is the opposite of the expected value, so a key that was removed
        // rather than written fails.
        assertFalse(prefs("MyPrefsFile").getBoolean("saveContact", true));
        assertEquals("", prefs("MyPrefsFile").getString("emergencyContacts", "?"));
        assertFalse(prefs("CuponEnableDis").getBoolean("CuponEnableDis", true));
        assertTrue(prefs("MyPrefsFile").getBoolean("suspendCoupom", false));
    }

    @Test
    public void bottomBarGoesThroughTheBlockScreen() throws Exception {
        redeemed("BOTON-0003", "403", true);
        emergencyActivity panic = open(emergencyActivity.class);
        // Each bottom-bar item stores which one was chosen under PhoneData, then opens the block
        // screen.
        click(panic, R.id.mobile_data);
        assertEquals("Data", prefs("MyPrefsFile").getString("PhoneData", ""));
        follow(ActBlockPhoneData.class, 20);
        click(panic, R.id.phone);
        assertEquals("Phone", prefs("MyPrefsFile").getString("PhoneData", ""));
        follow(ActBlockPhoneData.class, 20);
    }

    @Test
    public void tutorialShownOnce() throws Exception {
        redeemed("BOTON-0003", "403", true);
        // The flag is cleared so that the first open starts the tutorial.
        prefs("MyPrefsFile").edit().putBoolean("ActTutorialEmergency", false).commit();
        open(emergencyActivity.class);
        ActTutorialEmergency tutorial = follow(ActTutorialEmergency.class, 20);
        click(tutorial, R.id.btnClose);
        assertTrue(tutorial.isFinishing());
        open(emergencyActivity.class);
        Intent intent;
        // After the tutorial is closed, a second open must start no tutorial. The loop takes every
        // started intent and fails on any tutorial intent.
        while ((intent = nextStarted()) != null) {
            assertFalse(intent.getComponent().getClassName().equals(ActTutorialEmergency.class.getName()));
        }
    }

    @Test
    public void closedTutorialStopsPulsing() {
        ActivityController<ActTutorialEmergency> tutorial = Robolectric.buildActivity(ActTutorialEmergency.class).setup();
        View[] arrows = {tutorial.get().findViewById(R.id.arrow_emergency), tutorial.get().findViewById(R.id.arrow_nav_comunication),
                tutorial.get().findViewById(R.id.arrow_btnemergency), tutorial.get().findViewById(R.id.arrow_em)};
        // The arrows' animations are cleared after destroy and then four seconds pass, so any
        // animation that appears afterwards must have started after destroy.
        tutorial.pause().stop().destroy();
        for (View arrow : arrows) shadowOf(arrow).clearAnimations();
        waitUntil(4, () -> false);
        for (View arrow : arrows) assertTrue(shadowOf(arrow).getAnimations().isEmpty());
    }
}
