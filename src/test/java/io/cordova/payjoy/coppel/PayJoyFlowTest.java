/*
 * Walks the sign-up screens in order by typing into fields, clicking buttons and following each
 * started activity, then checks what every step wrote to shared preferences. The static prefs
 * accessor is shared with the other tests in this package, so they all seed and read the same
 * files. Some tests seed preferences before open so that a screen starts part-way through the
 * flow. redeem hands a finished validation screen's result back to the code screen by hand,
 * because Robolectric does not deliver activity results on its own.
 */
package io.cordova.payjoy.coppel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.solravo.ExtendedValidationActivity;
import com.solravo.SuccessActivity;
import com.solravo.ValidateActivity;
import com.solravo.coppel.app.ui.ActCoppelCode;
import com.solravo.coppel.app.ui.ActCoppelDashboard;
import com.solravo.coppel.app.ui.ActCoppelPhone;
import com.solravo.coppel.app.ui.ActCoppelRegister;
import com.solravo.coppel.app.ui.ActCoppelSplash;
import com.solravo.coppel.app.ui.ActCoppelTag;
import com.solravo.coppel.app.ui.dashboard.ActCuponera;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.Host;
import io.cordova.payjoy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PayJoy sign-up: splash, phone, tag, dispatched coupon, redemption; registration and coupon codes. */
public class PayJoyFlowTest extends AppTest {
    static SharedPreferences prefs(String name) {
        // Mode 0 is Context.MODE_PRIVATE; every test in the package seeds and reads state through
        // this accessor.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    @Test
    public void newUserFromSplashRedeemsDispatchedCouponAndReachesDashboard() throws Exception {
        ActCoppelSplash splash = open(ActCoppelSplash.class);
        click(splash, R.id.btnStart);
        ActCoppelPhone phone = follow(ActCoppelPhone.class, 5);
        // The number and its confirmation must match. After continue, the number is stored under
        // phonePayJoy before the tag screen opens.
        type(phone, R.id.inputPhone, "5523456789");
        type(phone, R.id.InputPhoneConfimr, "5523456789");
        click(phone, R.id.btnContinue);
        ActCoppelTag tag = follow(ActCoppelTag.class, 20);
        assertEquals("5523456789", prefs("PayJoy").getString("phonePayJoy", ""));
        // A tag this device has not seen before: the coupon it dispatches arrives in the
        // validation screen's intent extras.
        type(tag, R.id.inputCode, "DNUEVO");
        click(tag, R.id.btnContinue);

        ExtendedValidationActivity ev = follow(ExtendedValidationActivity.class, 30);
        assertEquals("COPPEL-0001", ev.getIntent().getStringExtra("couponValue"));
        assertTrue(ev.getIntent().getBooleanExtra("isFromCoppel", false));
        // The tag is recorded both as its own boolean key and as devicetag. The id is read with
        // default 0, so a missing id fails the > 0 check.
        assertTrue(prefs("DEVICE_TAG").getBoolean("DNUEVO", false));
        assertEquals("DNUEVO", prefs("DEVICE_TAG").getString("devicetag", ""));
        assertTrue(prefs("PayJoy").getInt("idPayJoy", 0) > 0);

        View card = ev.findViewById(R.id.request_phone_number_include_coppel);
        // The phone card inside the validation screen is polled until shown, and only then filled
        // in.
        assertTrue(waitUntil(20, card::isShown));
        ((TextView) card.findViewById(R.id.inputNumber)).setText("5523456789");
        ((TextView) card.findViewById(R.id.inputConfirmNumber)).setText("5523456789");
        card.findViewById(R.id.btnContinue).performClick();
        follow(ValidateActivity.class, 20);
        follow(SuccessActivity.class, 40);
        // A completed redemption links the device and stores the dispatched coupon code.
        assertTrue(prefs("com.solravo").getBoolean("isLinked", false));
        assertEquals("COPPEL-0001", prefs("com.solravo").getString("couponCode", ""));

        // The next start goes to the dashboard; within 23 hours of the activation a tile opens directly.
        open(ActCoppelSplash.class);
        // Because the activation was moments ago, the tile must skip the tag check. The validating
        // dialog is matched by the fragment lidando tag.
        ActCoppelDashboard dashboard = follow(ActCoppelDashboard.class, 5);
        click(dashboard, R.id.ivCuponera);
        assertFalse(dialogText().contains("lidando tag"));
        follow(ActCuponera.class, 5);
    }

    @Test
    public void blacklistedPhoneAndMalformedTagAreRefused() throws Exception {
        ActCoppelPhone phone = open(ActCoppelPhone.class);
        type(phone, R.id.inputPhone, "5500000000");
        type(phone, R.id.InputPhoneConfimr, "5500000000");
        click(phone, R.id.btnContinue);
        // The refusal dialog names the number. The default null in the next line means even an
        // empty stored value would fail.
        assertTrue(waitUntil(20, () -> dialogText().contains("El número 5500000000 no puede recibir este servicio")));
        assertNull(prefs("PayJoy").getString("phonePayJoy", null));
        // The phone screen stays open after the refusal.
        assertFalse(phone.isFinishing());

        ActCoppelTag tag = open(ActCoppelTag.class);
        // The assert runs straight after the click with no wait, so this malformed tag is refused
        // by the screen itself, and nothing is written to DEVICE_TAG.
        type(tag, R.id.inputCode, "DAB1");
        click(tag, R.id.btnContinue);
        assertTrue(dialogText().contains("El tag no existe"));
        assertTrue(prefs("DEVICE_TAG").getAll().isEmpty());
    }

    @Test
    public void tagRecordedHereThatTheBackendRefusesShowsItsMessage() throws Exception {
        prefs("PayJoy").edit().putString("phonePayJoy", "5523456789").apply();
        // With the phone stored and the tag's own key already set, continue reaches the backend.
        // The backend refuses, and its Dispositivo bloqueado message is shown.
        prefs("DEVICE_TAG").edit().putBoolean("DBLOQUEO", true).apply();
        ActCoppelTag tag = open(ActCoppelTag.class);
        type(tag, R.id.inputCode, "DBLOQUEO");
        click(tag, R.id.btnContinue);
        assertTrue(waitUntil(20, () -> dialogText().contains("Dispositivo bloqueado")));
    }

    @Test
    public void createRegisterClearsNameAndStoresTheNewOne() throws Exception {
        prefs("PayJoy").edit().putString("FullName", "María López").apply();
        ActCoppelCode code = open(ActCoppelCode.class);
        // The welcome line is built from FullName. After create-register the key must be gone
        // entirely, which is checked with contains rather than by comparing to an empty value.
        assertEquals("Bienvenido María López", ((TextView) code.findViewById(R.id.tvName)).getText().toString());
        click(code, R.id.tvCreateRegister);
        assertFalse(prefs("PayJoy").contains("FullName"));

        ActCoppelRegister register = follow(ActCoppelRegister.class, 5);
        click(register, R.id.btnContinue);
        // Continue with an empty name sets the field error and stays on the register screen.
        assertEquals("Campo obligatorio", ((TextView) register.findViewById(R.id.inputFullName)).getError().toString());
        type(register, R.id.inputFullName, "Ana Torres");
        click(register, R.id.inputFechaNacimiento);
        // The date picker is the latest dialog. Its DatePicker is found by walking the dialog's
        // decor view.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a zero-based month, so 2 is the third month. After the positive button,
        // the field shows it as 05/03 in day/month order.
        datePicker(picker.getWindow().getDecorView()).updateDate(1990, 2, 5);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Host.idle is given 300 ms before the field is read.
        Host.idle(Duration.ofMillis(300));
        assertEquals("05/03/1990", ((TextView) register.findViewById(R.id.inputFechaNacimiento)).getText().toString());
        click(register, R.id.rbFemenino);
        click(register, R.id.btnContinue);

        follow(ActCoppelPhone.class, 5);
        assertEquals("Ana Torres", prefs("PayJoy").getString("FullName", ""));
        // The birthday is stored reordered as year-month-day, and rbFemenino is stored as
        // gender_id 2.
        assertEquals("1990-03-05", prefs("PayJoy").getString("birthday", ""));
        assertEquals(2, prefs("PayJoy").getInt("gender_id", 0));
    }

    @Test
    public void typedCodeInUseOrUnknownIsShown() throws Exception {
        ActCoppelCode code = open(ActCoppelCode.class);
        // One code already used and one unknown; each is checked against the dialog text that
        // redeem returns.
        assertTrue(redeem(code, "DATOS-0003").contains("El código ya fue utilizado"));
        assertTrue(redeem(code, "NOEXISTE-01").contains("El código no existe"));
    }

    private static DatePicker datePicker(View view) {
        // Depth-first search: returns the view itself if it is a DatePicker, null for any other
        // leaf, and otherwise the first match among its children in order.
        if (view instanceof DatePicker) return (DatePicker) view;
        if (!(view instanceof android.view.ViewGroup)) return null;
        for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            DatePicker found = datePicker(((android.view.ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** Types the code, lets ExtendedValidationActivity answer, hands its result back; the dialog shown. */
    private static String redeem(ActCoppelCode code, String coupon) throws Exception {
        type(code, R.id.inputCode, coupon);
        click(code, R.id.btnContinue);
        ExtendedValidationActivity ev = follow(ExtendedValidationActivity.class, 5);
        // The typed code is stored under cupon in the CUPON file before the validation screen does
        // its work.
        assertEquals(coupon, prefs("CUPON").getString("cupon", ""));
        assertTrue(waitUntil(20, ev::isFinishing));
        // receiveResult feeds the finished screen's result code and intent into the code screen.
        // The text of the dialog this produces is then returned.
        shadowOf(code).receiveResult(ev.getIntent(), shadowOf(ev).getResultCode(), shadowOf(ev).getResultIntent());
        return dialogText();
    }
}
