/*
 * Drives the QR registration flow under Robolectric: a scanned or linked code leads to the
 * six-page pager activity, and the pager ends on the coupon redemption screen. Each page is filled
 * by typing into its answer or confirm field and clicking its next button, so answers must come in
 * page order. A rejected answer leaves the same page showing, and the next answer retries it. The
 * tests share app state through the static QRActivity.infoModel and the "com.solravo" shared
 * preferences. Location comes from GPS_Service, which the tests run by hand each time the app
 * starts it.
 */
package io.cordova.payjoy.qr;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solravo.ActTerminosCondiciones;
import com.solravo.ExtendedValidationActivity;
import com.solravo.SuccessActivity;
import com.solravo.ValidateActivity;
import com.solravo.publifon3.QRActivity;
import com.solravo.publifon3.QRFragmentsActivity;
import com.solravo.publifon3.QRTutorialActivity;
import com.solravo.publifon3.adapters.SectionsStatePagerAdapter;
import com.solravo.publifon3.models.QRInfoModel;
import com.solravo.publifon3.utils.Publfon3Utils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.Host;
import io.cordova.payjoy.R;
import solravo.service.GPS_Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A registration QR code: scanned, checked, the six pages of the pager, and the coupon it gives. */
public class QrRegistrationTest extends AppTest {

    /**
     * The postal code "123" and the eleven-digit age are each rejected with a toast, so "06600"
     * and "30" land on the same pages that rejected them.
     */
    @Test
    public void scannedQrCodeThroughPagerGivesCoupon() throws Exception {
        QRActivity scanner = open(QRActivity.class);
        scanner.handleResult(new Result("QR-REGISTRO-01", null, null, BarcodeFormat.QR_CODE));
        QRFragmentsActivity pager = follow(QRFragmentsActivity.class, 20);
        // The scan starts the location service, and running it here is what lets the later
        // latitude check see 19.4326.
        runStartedGpsService();

        answer(pager, "  Ana   María ");
        answer(pager, "López Ruiz");
        answer(pager, "123");
        assertEquals("Ingresa un código postal valido", toast());
        answer(pager, "06600");
        answer(pager, "12345678901");
        assertEquals("Ingresa una edad valida", toast());
        answer(pager, "30");
        answer(pager, "ana@correo.mx");
        // The e-mail and phone pages each take two calls: the answer first, then the same text in
        // the confirmation field.
        confirm(pager, "ana@correo.mx");
        answer(pager, "5544332211");
        confirm(pager, "5544332211");
        // The positive button of this dialog, which repeats the phone number, sends the
        // registration.
        assertTrue(dialogText().contains("5544332211"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        ExtendedValidationActivity redeem = follow(ExtendedValidationActivity.class, 20);
        Intent shown = redeem.getIntent();
        assertEquals("QRNUTRI-0001", shown.getStringExtra("couponValue"));
        assertTrue(shown.getBooleanExtra("isQrCoupon", false));
        assertEquals("5544332211", shown.getStringExtra("phoneNumber"));
        // Leading, trailing and doubled spaces of "  Ana   María " are gone in the stored name.
        assertEquals("Ana María", QRActivity.infoModel.getUserNames());
        // The postal code reaches saved user data asynchronously, so it is polled rather than read
        // once.
        assertTrue(waitUntil(20, () -> Publfon3Utils.getUserData(pager).getPostalCode().equals("06600")));
        assertEquals(19.4326, QRActivity.infoModel.getLatitude(), 1e-6);
        assertEquals("QRNUTRI-0001", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getString("hasCoupon", ""));

        // The validation step starts the location service again, and the success screen is only
        // reached after it runs.
        follow(ValidateActivity.class, 20);
        runStartedGpsService();
        SuccessActivity success = follow(SuccessActivity.class, 30);
        assertTrue(screenText(success).contains("WhatsApp"));
        assertEquals("5544332211", RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.solravo", Context.MODE_PRIVATE).getString("phoneNumber", ""));
    }

    /** A saved user without an age gets a coupon; Continuar again redeems that coupon at once, asking for none. */
    @Test
    public void savedUserWithoutAgeGetsCouponThatContinueKeeps() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        QRInfoModel saved = new QRInfoModel();
        saved.setUserNames("Ana María");
        saved.setUserLastNames("López Ruiz");
        saved.setUserEmail("ana@correo.mx");
        saved.setPhoneNumber(5544332211L);
        saved.setPostalCode("06600");
        // User data is read once before the save, and the saved names are then polled because the
        // save completes asynchronously.
        Publfon3Utils.getUserData(app);
        Publfon3Utils.saveUserData(saved, app);
        assertTrue(waitUntil(20, () -> !Publfon3Utils.getUserData(app).getUserNames().isEmpty()));

        // With names, e-mail and postal code already saved, the pager's first answer goes to the
        // phone page.
        open(QRActivity.class).handleResult(new Result("QR-REGISTRO-01", null, null, BarcodeFormat.QR_CODE));
        QRFragmentsActivity pager = follow(QRFragmentsActivity.class, 20);
        answer(pager, "5544332211");
        confirm(pager, "5544332211");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The one-element array lets the polling lambda keep the intent it took from the
        // started-activity queue.
        Intent[] redeem = new Intent[1];
        assertTrue(waitUntil(20, () -> (redeem[0] = nextStarted()) != null));
        assertEquals("QRNUTRI-0001", redeem[0].getStringExtra("couponValue"));

        // A second confirmation on the same pager redeems the coupon already given, with no new
        // request awaited.
        confirm(pager, "5544332211");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the click posted before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent again = nextStarted();
        assertNotNull(again);
        assertEquals(ExtendedValidationActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("QRNUTRI-0001", again.getStringExtra("couponValue"));
    }

    /**
     * A code passed as the "dynamic" extra goes through the tutorial and the terms screen before
     * the pager.
     */
    @Test
    public void linkedQrCodeShowsTutorialThenTermsThenPager() throws Exception {
        open(QRActivity.class, new Intent().putExtra("dynamic", "QR-NUTRI-2026"));
        follow(QRTutorialActivity.class, 20);
        ActTerminosCondiciones terms = follow(ActTerminosCondiciones.class, 20);
        // With the terms box unchecked, the return icon leaves the screen open.
        tap(terms.findViewById(R.id.ImgReturn));
        assertFalse("the return icon waits for the box", terms.isFinishing());
        ((CheckBox) terms.findViewById(R.id.terms_cond)).setChecked(true);
        tap(terms.findViewById(R.id.ImgReturn));
        QRFragmentsActivity pager = follow(QRFragmentsActivity.class, 20);
        // The pager opens at step one of six once the terms are accepted.
        assertTrue(screenText(pager).contains("Paso 1/6"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE)
                .getBoolean("hasAcceptedTerms", false));
    }

    /**
     * Reporting low memory makes the tutorial hand over to the terms screen within a short wait.
     */
    @Test
    public void tutorialOnLowMemoryMovesOnToTerms() throws Exception {
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setMemoryInfo(low);
        open(QRTutorialActivity.class);
        follow(ActTerminosCondiciones.class, 5);
    }

    /** The system runs the location service that the app started. */
    private static void runStartedGpsService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent started;
        // Drains every queued started-service intent, but only runs the ones aimed at GPS_Service.
        // Others are dropped with no effect.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(GPS_Service.class.getName())) {
                // Creating the service and calling startCommand with flags 0 and start id 1 stands
                // in for the system starting it.
                Robolectric.buildService(GPS_Service.class, started).create().startCommand(0, 1);
            }
        }
    }

    /**
     * Returns the view of the fragment shown at the pager's current item. requireView throws if
     * that fragment has no view yet.
     */
    private static View page(QRFragmentsActivity pager) {
        ViewPager viewPager = pager.findViewById(R.id.containerViewPager);
        return ((SectionsStatePagerAdapter) viewPager.getAdapter()).getItem(viewPager.getCurrentItem()).requireView();
    }

    /** Types into the current page's answer field and taps its next button. */
    private static void answer(QRFragmentsActivity pager, String text) {
        enter(pager, R.id.answerEditText, text);
    }

    private static void confirm(QRFragmentsActivity pager, String text) {
        enter(pager, R.id.confirmEditText, text);
    }

    /**
     * Types into the given field of the current page, clicks next and idles the host for 300 ms,
     * so the next call finds the page the click leads to.
     */
    private static void enter(QRFragmentsActivity pager, int field, String text) {
        View page = page(pager);
        ((TextView) page.findViewById(field)).setText(text);
        page.findViewById(R.id.nextButton).performClick();
        Host.idle(Duration.ofMillis(300));
    }
}
