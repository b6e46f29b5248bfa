/*
 * Robolectric tests that drive coupon redemption through the app's screens. The route runs from a
 * typed or linked code in InsertCodeActivity, to the check in ExtendedValidationActivity, the
 * phone and package cards, ValidateActivity with its GPS_Service, and finally the activity that
 * SuccessActivity's start button launches. The helpers chain in that order: check() returns the
 * check screen, phone() fills its phone card, validate() starts the location service by hand and
 * returns the success screen, and home() reports which class comes next. Tests assert on the
 * "com.solravo" preferences read through prefs(). They use reflection through field() for handler
 * and runnable state that no view shows.
 */
package io.cordova.payjoy.redeem;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solravo.ActTerminosCondiciones;
import com.solravo.ConnectionWarningActivity;
import com.solravo.ExtendedValidationActivity;
import com.solravo.InsertCodeActivity;
import com.solravo.MainActivity;
import com.solravo.SplashActivity;
import com.solravo.SuccessActivity;
import com.solravo.TutorialSliderActivity;
import com.solravo.ValidateActivity;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.publifon3.RedemptionSelectionActivity;
import com.solravo.voz.VozActivity;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.Host;
import io.cordova.payjoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import solravo.DataBase.DataBaseHelper;
import solravo.Utils.Utils;
import solravo.service.GPS_Service;
import solravo.service.VerifyCouponTypeRequest;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Coupon redemption: from the code (or a link) through the check, phone, package and redeem to the home screen. */
public class RedeemTest extends AppTest {

    /** Types the code in InsertCodeActivity and goes on to the coupon check. */
    private static ExtendedValidationActivity check(String code) throws Exception {
        InsertCodeActivity insert = open(InsertCodeActivity.class);
        type(insert, R.id.answerEditText, code);
        click(insert, R.id.nextButton);
        // follow returns once the check screen has started, not once the coupon reply has arrived,
        // so each caller waits for the reply's effects itself, such as the phone card being shown
        // or the screen finishing.
        return follow(ExtendedValidationActivity.class, 20);
    }

    /** The phone step: number, then its confirmation. */
    public static void phone(ExtendedValidationActivity check, String number) {
        // All lookups go through card so that answerEditText and nextButton resolve inside this
        // include rather than anywhere in the activity.
        View card = check.findViewById(R.id.request_phone_number_include);
        assertTrue("phone step not shown", waitUntil(20, card::isShown));
        ((TextView) card.findViewById(R.id.answerEditText)).setText(number);
        // The same nextButton is clicked twice: once after the number and again after its
        // confirmation, so both fields are filled with the same number.
        card.findViewById(R.id.nextButton).performClick();
        ((TextView) card.findViewById(R.id.confirmEditText)).setText(number);
        card.findViewById(R.id.nextButton).performClick();
    }

    /** ValidateActivity with the device's location (the GPS service it starts), up to the success screen. */
    public static SuccessActivity validate() throws Exception {
        follow(ValidateActivity.class, 20);
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric records started services without running them, so the test takes the intent
        // ValidateActivity sent and builds, creates and starts GPS_Service itself with startId 1.
        Intent service = shadowOf(app).getNextStartedService();
        // This also checks that no other service was queued before GPS_Service, since
        // getNextStartedService returns the oldest one not yet taken.
        assertEquals(GPS_Service.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(GPS_Service.class, service).create().startCommand(0, 1);
        // The limit is longer here than for the earlier steps because the location must arrive and
        // the redemption must be answered before SuccessActivity starts.
        return follow(SuccessActivity.class, 30);
    }

    private static Class<?> home(SuccessActivity success) {
        click(success, R.id.startButton);
        // The class is read from the recorded intent, because Robolectric does not launch the
        // started activity.
        return classOf(nextStarted());
    }

    /**
     * Turns the intent's component into a Class so tests can compare it with assertEquals. A class
     * name that cannot be loaded fails the test as an AssertionError instead of a checked
     * exception.
     */
    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the object (or, given a class, a static field), for state that no view shows. */
    private static Object field(Object of, String name) throws Exception {
        // getDeclaredField searches only this exact class, so a field declared in a superclass
        // gives NoSuchFieldException.
        Class<?> type = of instanceof Class ? (Class<?>) of : of.getClass();
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        // When a Class is given, the field is read with a null instance, which works only for
        // static fields.
        return f.get(of instanceof Class ? null : of);
    }

    /** Whether the screen's handler still has its runnable (a lock or watchdog loop) pending. */
    private static boolean loopPending(Object screen) throws Exception {
        // Both names must be private fields of the screen's own class. This is true when the
        // runnable is still posted on that same handler and not yet run or removed.
        return ((Handler) field(screen, "handler")).hasCallbacks((Runnable) field(screen, "runnable"));
    }

    private static android.content.SharedPreferences prefs() {
        // This is the preferences file where these tests seed and read the redemption state:
        // isLinked, phoneNumber, couponType, deviceToken and the suspension flags.
        return RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
    }

    @Test
    public void dataCouponRedeemedToMainActivityAndRefusedAsEnUsoOnNextCheck() throws Exception {
        ExtendedValidationActivity check = check("DATOS-0001");
        phone(check, "5512345678");
        View pager = check.findViewById(R.id.select_package_include);
        assertTrue("package pager not shown", waitUntil(20, () -> screenText(check).contains("Redes sociales")));
        // The forward arrow moves the package pager one page. The accept button is then pressed
        // twice: the first press picks the package and the second confirms it.
        pager.findViewById(R.id.forwardArrowImageView).performClick();
        pager.findViewById(R.id.select_package_accept).performClick();
        pager.findViewById(R.id.select_package_accept).performClick();
        // After the confirmation, the screen's handler must no longer hold its runnable. A loop
        // still pending would keep running behind the next screen.
        assertFalse("pager lock kept running after the confirmation", loopPending(check));
        SuccessActivity success = validate();
        assertTrue(screenText(success).contains("Spotify"));
        assertTrue(prefs().getBoolean("isLinked", false));
        assertEquals("5512345678", prefs().getString("phoneNumber", null));
        assertEquals(MainActivity.class, home(success));

        // The same code checked a second time must be refused as already used, which shows that
        // the redemption above was recorded.
        ExtendedValidationActivity again = check("DATOS-0001");
        assertTrue(waitUntil(20, again::isFinishing));
        assertEquals("Este cupón ya fue utilizado previamente", toast());
    }

    @Test
    public void voiceCouponRedeemedToVozActivity() throws Exception {
        phone(check("VOZ-0001"), "5587654321");
        SuccessActivity success = validate();
        assertTrue(screenText(success).contains("Llamadas Gratis"));
        // couponType is stored as the enum's ordinal. The default of -1 keeps a missing key from
        // matching ordinal 0.
        assertEquals(ExtendedValidationActivity.CouponType.VOZ.ordinal(), prefs().getInt("couponType", -1));
        // The pattern accepts exactly 32 lowercase hex digits, so any other text stored as the
        // token fails, for example an object's default toString.
        assertTrue("installation token, not a Task's text", prefs().getString("deviceToken", "").matches("[0-9a-f]{32}"));
        assertEquals(VozActivity.class, home(success));
    }

    @Test
    public void comboCouponRedeemedToMainActivity() throws Exception {
        phone(check("COMBO-0001"), "5511223344");
        SuccessActivity success = validate();
        assertTrue(screenText(success).contains("llamadas gratis"));
        assertEquals(ExtendedValidationActivity.CouponType.COMBO.ordinal(), prefs().getInt("couponType", -1));
        assertEquals(MainActivity.class, home(success));
    }

    @Test
    public void refusedCouponsShowTheirReason() throws Exception {
        // Each pair holds a code and the toast expected for it: used, expired, suspended, or
        // unknown.
        String[][] cases = {{"DATOS-0003", "Este cupón ya fue utilizado previamente"},
                {"DATOS-0005", "Este cupón ya ha expirado"}, {"DATOS-0004", "Este cupón ya fue suspendido"},
                {"NO-EXISTE-9", "El cupón no existe, favor de verificarlo"}};
        for (String[] c : cases) {
            // Each case opens a fresh InsertCodeActivity, and the code serves as the assertion
            // message so a failure names its case.
            ExtendedValidationActivity check = check(c[0]);
            assertTrue(c[0], waitUntil(20, check::isFinishing));
            assertEquals(c[0], c[1], toast());
        }
        // This code is accepted but offers no packages, so the screen asks through a dialog. Only
        // its positive button closes the check screen.
        ExtendedValidationActivity noPackages = check("NUEVA-0001");
        assertTrue(waitUntil(20, () -> dialogText().contains("no es válido para esta versión")));
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(waitUntil(5, noPackages::isFinishing));
    }

    @Test
    public void phoneNumberMustHaveTenDigitsAndMatchItsConfirmation() throws Exception {
        ExtendedValidationActivity check = check("DATOS-0002");
        View card = check.findViewById(R.id.request_phone_number_include);
        assertTrue(waitUntil(20, card::isShown));
        ((TextView) card.findViewById(R.id.answerEditText)).setText("5512345678");
        card.findViewById(R.id.nextButton).performClick();
        ((TextView) card.findViewById(R.id.confirmEditText)).setText("5512345679");
        card.findViewById(R.id.nextButton).performClick();
        assertEquals(check.getString(R.string.phone_match_error), toast());
        // After the mismatch the flow stays on the phone card, so the package card must not be
        // shown.
        assertFalse(check.findViewById(R.id.select_package_include).isShown());
        // phone() fills both fields with the same five digits, so this time only the ten-digit
        // length rule can fail, and it is reported in a dialog rather than a toast.
        phone(check, "55123");
        assertTrue(dialogText().contains(check.getString(R.string.phone_length_error)));
    }

    @Test
    public void returningUserIsSentToTheCouponsHome() throws Exception {
        // This seeds a linked user with couponType VOZ. In the second preferences file,
        // redeem_type "cupon" routes the user on to the coupons home.
        prefs().edit().putBoolean("isLinked", true).putBoolean("hasAPIExpiration", true)
                .putInt("couponType", ExtendedValidationActivity.CouponType.VOZ.ordinal()).apply();
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("redeem_type", "cupon").apply();
        open(SplashActivity.class);
        follow(InsertCodeActivity.class, 20);
        // From the splash screen, a linked user passes through InsertCodeActivity, which then
        // starts the home for the stored type: VozActivity for VOZ.
        assertEquals(VozActivity.class, classOf(nextStarted()));

        prefs().edit().putInt("couponType", ExtendedValidationActivity.CouponType.COMBO.ordinal()).apply();
        open(InsertCodeActivity.class);
        // With COMBO stored, the same screen starts MainActivity instead.
        assertEquals(MainActivity.class, classOf(nextStarted()));

        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("redeem_type", "boton_emergencia").apply();
        open(InsertCodeActivity.class);
        assertEquals(emergencyActivity.class, classOf(nextStarted()));
    }

    @Test
    public void couponWaitingForSuspensionIsSuspendedAndUnlinked() throws Exception {
        // jsonResponse holds the stored check reply. Its data_vpn username is the coupon code that
        // is waiting to be suspended.
        prefs().edit().putBoolean("isWaitingForSuspension", true).putBoolean("isLinked", true)
                .putString("jsonResponse", "{\"status\":\"true\",\"message\":\"\",\"data_vpn\":{\"username\":\"DATOS-0003\",\"password\":\"x\"}}")
                .apply();
        open(InsertCodeActivity.class);
        // The default of true means a missing key never passes. The flag must be written
        // explicitly as false.
        assertTrue(waitUntil(20, () -> !prefs().getBoolean("isWaitingForSuspension", true)));
        // The default of true likewise requires isLinked to be stored as false, not merely
        // removed.
        assertFalse(prefs().getBoolean("isLinked", true));
        ExtendedValidationActivity check = check("DATOS-0003");
        assertTrue(waitUntil(20, check::isFinishing));
        // Checking the same code afterwards must be refused as suspended.
        assertEquals("Este cupón ya fue suspendido", toast());
    }

    @Test
    public void validationWithoutLocationPermissionStopsItsTimers() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ValidateActivity validate = open(ValidateActivity.class, new Intent().putExtra("couponType", 0)
                .putExtra("couponCode", "DATOS-0001").putExtra("group_id", 11));
        // Without ACCESS_FINE_LOCATION, the screen finishes during creation.
        assertTrue(validate.isFinishing());
        // Running the main looper 45 s ahead fires any delayed callbacks the screen posted. The
        // last toast must still be the permission message, so none of them showed another message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertEquals("No se han encontrado permisos para hacer uso del GPS.", toast());
    }

    @Test
    public void couponTypeChoiceWaitsForTheUsersPick() throws Exception {
        ExtendedValidationActivity check = check("DATOS-0002");
        assertTrue(waitUntil(20, check.findViewById(R.id.request_phone_number)::isShown));
        Field voz = ExtendedValidationActivity.class.getDeclaredField("vozInfo");
        voz.setAccessible(true);
        // vozInfo is set through reflection so that the selection dialog has a voice offer to show
        // alongside data.
        voz.set(check, "24");
        check.showCouponSelectionDialog();
        assertFalse(check.isFinishing());
        // Opening the dialog alone must neither close the screen nor start any activity. Only the
        // user's pick continues the flow.
        assertEquals(null, nextStarted());
        click(check, R.id.datosButton);
        assertEquals(ValidateActivity.class, classOf(nextStarted()));
        // Picking data records SELECCION_DATOS as the coupon type before ValidateActivity starts.
        assertEquals(ExtendedValidationActivity.CouponType.SELECCION_DATOS, check.couponType);
    }

    @Test
    public void voiceCouponWithContactsDeniedForGoodStopsAsking() throws Exception {
        ExtendedValidationActivity check = check("VOZ-0001");
        // The permission is denied after the check has loaded but before the phone step, which is
        // when a voice coupon asks for contacts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        phone(check, "5587654321");
        ShadowActivity.PermissionsRequest asked = shadowOf(check).getLastRequestedPermission();
        assertNotNull(asked);
        check.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // assertSame on the same request object shows that no new permission request followed the
        // denial.
        assertSame("asked again", asked, shadowOf(check).getLastRequestedPermission());
        assertTrue(check.isFinishing());
    }

    private static Intent validation() {
        // These extras are the minimum ValidateActivity reads for a data coupon: type ordinal 0,
        // code, phone and group_id 11.
        return new Intent().putExtra("couponType", 0).putExtra("couponCode", "DATOS-0001")
                .putExtra("phoneNumber", "5512345678").putExtra("group_id", 11);
    }

    @Test
    public void smallDeviceSendsItsDeviceToken() throws Exception {
        // The manufacturer and model are static Build values set for this test, making the device
        // one of the small ones ValidateActivity checks for.
        ShadowBuild.setManufacturer("Micromax");
        ShadowBuild.setModel("Q301");
        ValidateActivity validate = open(ValidateActivity.class, validation().putExtra("isFromCoppel", true));
        // The request is built only after the location has arrived, so the test waits until the
        // field is no longer null.
        assertTrue(waitUntil(20, () -> validate.couponValidationRequest != null));
        // A PayJoy redemption's device token is the time in seconds, set in onCreate.
        assertTrue(String.valueOf(field(validate.couponValidationRequest, "deviceToken")).matches("[0-9]{10}"));
    }

    @Test
    public void validationWithoutAReplyGivesUpAfterTwentySeconds() throws Exception {
        String redeem = Utils.REDEEM_BASE_URL;
        // Port 0 picks a free port. The socket never accepts, so a connection can sit in its
        // backlog of 1 but gets no reply, and the request hangs until its own timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Utils.REDEEM_BASE_URL = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            ValidateActivity validate = open(ValidateActivity.class, validation());
            Robolectric.buildService(GPS_Service.class, shadowOf(RuntimeEnvironment.getApplication())
                    .getNextStartedService()).create().startCommand(0, 1);
            assertTrue(waitUntil(20, () -> validate.couponValidationRequest != null));
            // 21 s is one second past the twenty-second limit, so the timeout has certainly fired.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            assertTrue(validate.isFinishing());
            assertEquals("Verifica que tu GPS este encendido o prueba en un espacio abierto", toast());
        } finally {
            // REDEEM_BASE_URL is static, so it is restored even on failure to keep other tests
            // from calling the silent port.
            Utils.REDEEM_BASE_URL = redeem;
        }
    }

    @Test
    public void couponCheckReplyReadAsSentAndFailureOnTheMainThread() throws Exception {
        InsertCodeActivity insert = open(InsertCodeActivity.class);
        Thread[] reported = new Thread[1];
        // Replacing "check/" with "nada/" points the request at a path that yields a failure, so
        // the delegate reports an error result.
        VerifyCouponTypeRequest request = new VerifyCouponTypeRequest(Utils.VERIFY_COUPON_TYPE_URL.replace("check/", "nada/"), insert);
        request.delegate = result -> reported[0] = Thread.currentThread();
        request.execute("DATOS-0001");
        assertTrue(waitUntil(20, () -> reported[0] != null));
        // The delegate must run on the main looper's thread even on failure, because it may touch
        // views.
        assertEquals(Looper.getMainLooper().getThread(), reported[0]);

        // The % and + in the message would be altered by any URL decoding of the reply, so an
        // equal string shows that the reply was read exactly as sent.
        HttpServer server = answering("{\"status\":\"true\",\"message\":\"50% + IVA\"}");
        try {
            String[] message = new String[1];
            VerifyCouponTypeRequest check = new VerifyCouponTypeRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/check/", insert);
            check.delegate = result -> message[0] = result.optString("message");
            check.execute("DATOS-0001");
            assertTrue(waitUntil(20, () -> message[0] != null));
            assertEquals("50% + IVA", message[0]);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void pendingSuspensionStopsAskingWhenTheScreenCloses() throws Exception {
        // The stored username is a code that does not exist, so the suspension cannot finish and
        // the screen keeps asking.
        prefs().edit().putBoolean("isWaitingForSuspension", true)
                .putString("jsonResponse", "{\"status\":\"true\",\"message\":\"\",\"data_vpn\":{\"username\":\"NO-EXISTE-9\",\"password\":\"x\"}}")
                .apply();
        ActivityController<InsertCodeActivity> insert = Robolectric.buildActivity(InsertCodeActivity.class).setup();
        Host.idle(Duration.ofSeconds(4));
        // After 4 s of idling the flag is still set, which means the retry loop is still active at
        // the moment the screen closes.
        assertTrue(prefs().getBoolean("isWaitingForSuspension", false));
        insert.pause().stop().destroy();
        // Once the screen is destroyed, its handler must have dropped the runnable so that it
        // stops asking.
        assertFalse(loopPending(insert.get()));
    }

    @Test
    public void upgradingTheDatabaseRebuildsTheUserTable() {
        DataBaseHelper helper = new DataBaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        // Going from version 1 to 2 must leave a qrUserInfo table that can be queried and is
        // empty.
        helper.onUpgrade(db, 1, 2);
        assertEquals(0, db.query("qrUserInfo", null, null, null, null, null, null).getCount());
    }

    @Test
    public void couponLinkShowsThePackagesOverThePhoneCard() throws Exception {
        // An ACTION_VIEW link whose query carries publifonCoupon goes straight to the check,
        // skipping InsertCodeActivity.
        Activity splash = open(SplashActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://links.example/?publifonCoupon=DATOS-0001")));
        ExtendedValidationActivity check = follow(ExtendedValidationActivity.class, 20);
        assertTrue(splash.isFinishing());
        // The code from the link reaches the check screen as the couponValue extra.
        assertEquals("DATOS-0001", check.getIntent().getStringExtra("couponValue"));
        phone(check, "5512345678");
        View packages = check.findViewById(R.id.select_package_card);
        assertTrue("package pager not shown", waitUntil(20, () -> screenText(check).contains("Redes sociales")));
        // This path keeps the phone cards shown; the package card, drawn after them at the same elevation, lies on top.
        ViewGroup screen = (ViewGroup) packages.getParent();
        for (int phoneCard : new int[]{R.id.request_phone_number, R.id.request_phone_number_coppel}) {
            // A higher child index means the view is drawn later. Both phone cards must come
            // before the package card in its parent.
            assertTrue(screen.indexOfChild(packages) > screen.indexOfChild(check.findViewById(phoneCard)));
        }
        // As in the typed-code test, the accept button is pressed once to pick a package and once
        // to confirm it.
        packages.findViewById(R.id.select_package_accept).performClick();
        packages.findViewById(R.id.select_package_accept).performClick();
        validate();
        assertEquals("5512345678", prefs().getString("phoneNumber", null));
    }

    @Test
    public void firstRunGoesFromTutorialToRedemptionSelection() throws Exception {
        open(SplashActivity.class);
        TutorialSliderActivity tutorial = follow(TutorialSliderActivity.class, 20);
        click(tutorial, R.id.tutorialSkipTextView);
        RedemptionSelectionActivity selection = follow(RedemptionSelectionActivity.class, 20);
        // The terms screen opens from the selection screen and closes itself with its return
        // image, leaving the selection screen to continue.
        click(selection, R.id.ver_terminos_ycondi_button);
        ActTerminosCondiciones terms = follow(ActTerminosCondiciones.class, 20);
        tap(terms.findViewById(R.id.ImgReturn));
        assertTrue(terms.isFinishing());
        click(selection, R.id.tengo_un_cupon_button);
        follow(InsertCodeActivity.class, 20);
    }

    @Test
    public void insertCodeChecksCodeAndConnectivity() throws Exception {
        InsertCodeActivity insert = open(InsertCodeActivity.class);
        // With an empty code field, the screen refuses the code with a toast and starts nothing.
        click(insert, R.id.nextButton);
        assertEquals("Debes introducir un cupón válido", toast());

        type(insert, R.id.answerEditText, "DATOS-0001");
        // Airplane mode is checked before data. The warning screen gets an isAirplaneModeOn extra
        // and shows the matching text.
        ShadowSettings.setAirplaneMode(true);
        click(insert, R.id.nextButton);
        ConnectionWarningActivity warning = follow(ConnectionWarningActivity.class, 5);
        assertTrue(warning.getIntent().getBooleanExtra("isAirplaneModeOn", false));
        assertTrue(screenText(warning).contains("No actives el modo avión"));

        ShadowSettings.setAirplaneMode(false);
        shadowOf(insert.getSystemService(TelephonyManager.class)).setDataEnabled(false);
        click(insert, R.id.nextButton);
        warning = follow(ConnectionWarningActivity.class, 5);
        // The default of true means this passes only when the extra is present and false.
        assertFalse(warning.getIntent().getBooleanExtra("isCellularDataEnabled", true));
        assertTrue(screenText(warning).contains("Revisa que cuentes con señal telefónica"));
        // After both warnings, no further activity is queued, so the coupon check never started
        // while offline.
        assertEquals(null, nextStarted());
    }
}
