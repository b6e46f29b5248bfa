/*
 * Drives the dashboard under Robolectric by seeding shared preferences, opening the screen,
 * clicking tiles and then checking which screen, dialog or stored value follows. The seeding
 * helpers have to run before open, because each test depends on the state they write: a tag
 * activated long ago, a linked device, or a coupon code with an expiry. The refused-tag tests
 * share retypeTag to reach the retry dialog. blacklistAnswer asks the backend directly, to confirm
 * an effect that the UI does not show. codeScreenAgain watches the started-activity queue to prove
 * that a logout happened only once.
 */
package io.cordova.payjoy.coppel;

import android.app.Dialog;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.MainActivity;
import com.solravo.coppel.app.ui.ActCoppelCode;
import com.solravo.coppel.app.ui.ActCoppelDashboard;
import com.solravo.coppel.app.ui.dashboard.ActCuponera;
import com.solravo.coppel.app.ui.dashboard.ActCuponeraDetail;

import dagger.hilt.internal.GeneratedComponentManagerHolder;
import de.blinkt.publifon_datos.core.ICSOpenVPNApplication_HiltComponents;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static io.cordova.payjoy.coppel.PayJoyFlowTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The dashboard: tiles gated by the device tag, the coupon book, the coupon's expiry. */
public class DashboardTest extends AppTest {
    /** A tag activated two days ago: every gated tile asks the backend first. */
    private static void tagActivatedLongAgo(String tag) {
        // Stores the tag twice: once as devicetag and once as a boolean key named after the tag
        // itself. date_active_tag is written in yyyyMMdd_HHmm form. 48 * 3600_000L is 172,800,000
        // ms, which is two days back. That puts the activation well outside the 23-hour
        // direct-open window that the sign-up test relies on, so a gated tile has to ask the
        // backend first.
        prefs("DEVICE_TAG").edit().putString("devicetag", tag).putBoolean(tag, true)
                .putString("date_active_tag", new SimpleDateFormat("yyyyMMdd_HHmm", Locale.ENGLISH)
                        .format(new Date(System.currentTimeMillis() - 48 * 3600_000L))).apply();
        // Sets isLinked next to the tag; the sign-up test checks this same flag after a coupon is
        // redeemed.
        prefs("com.solravo").edit().putBoolean("isLinked", true).apply();
    }

    /** The coupon's expiry date, as the app stores it, the given milliseconds from now. */
    public static String expiryIn(long millis) {
        // Uses the d-MMMM-yyyy HH:mm:ss pattern in the Spanish locale, so the month is spelled out
        // in Spanish. A negative argument gives a moment already past: expiryIn(-60_000) is one
        // minute ago.
        return new SimpleDateFormat("d-MMMM-yyyy HH:mm:ss", new Locale("es", "ES")).format(new Date(System.currentTimeMillis() + millis));
    }

    /** Whether the app opens the code screen again within the given seconds. */
    private static boolean codeScreenAgain(int seconds) {
        // Polls for the given number of seconds and returns true as soon as a polled started
        // intent names the code screen. A false result means no code-screen start appeared in that
        // span.
        return waitUntil(seconds, () -> {
            android.content.Intent next = nextStarted();
            return next != null && ActCoppelCode.class.getName().equals(next.getComponent().getClassName());
        });
    }

    @Test
    public void couponBookThroughCheckedTagAndOneCouponsDetail() throws Exception {
        // Checks that the application exposes a Hilt-generated component of the SingletonC type
        // before any screen is opened.
        assertTrue(((GeneratedComponentManagerHolder) RuntimeEnvironment.getApplication()).generatedComponent()
                instanceof ICSOpenVPNApplication_HiltComponents.SingletonC);
        // With this tag, the coupon tile is expected to pass the backend check and lead to the
        // coupon book.
        tagActivatedLongAgo("DACTIVO");
        ActCoppelDashboard dashboard = open(ActCoppelDashboard.class);
        click(dashboard, R.id.ivCuponera);
        ActCuponera book = follow(ActCuponera.class, 20);
        RecyclerView list = book.findViewById(R.id.rvCuponera);
        // The list is filled some time after the screen opens, so the test polls up to 20 seconds
        // for an adapter and at least one laid-out row before it counts three items.
        assertTrue(waitUntil(20, () -> list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals(3, list.getAdapter().getItemCount());
        // The collected screen text is passed as the assert message, so a failure shows what was
        // actually on screen.
        String row = screenText(book);
        assertTrue(row, row.contains("Café La Esquina") && row.contains("Cafetería de especialidad en el centro.")
                && row.contains("2x1 en café americano"));

        // The detail opens through the first row's own button, not through a click on the row.
        list.getChildAt(0).findViewById(R.id.btnVerMas).performClick();
        ActCuponeraDetail detail = follow(ActCuponeraDetail.class, 5);
        String shown = screenText(detail);
        // The detail repeats the name and the offer, and adds the expiry date (Spanish month name)
        // and the terms text.
        assertTrue(shown, shown.contains("Café La Esquina") && shown.contains("2x1 en café americano")
                && shown.contains("31-diciembre-2027") && shown.contains("Válido de lunes a viernes. Un cupón por visita."));
    }

    /** Opens a tile behind a refused tag and types the given tag into the retry dialog. */
    private static void retypeTag(ActCoppelDashboard dashboard, int tile, String tag) {
        // The tile's backend check fails for the seeded tag. A retry dialog with a tag field
        // appears, and txtUpdate submits whatever is typed there.
        click(dashboard, tile);
        // Polls rather than asserting at once, because the refusal dialog appears only after the
        // tile's check has run.
        assertTrue(waitUntil(20, () -> dialogText().contains("No pudimos validar tu tag")));
        Dialog retry = ShadowDialog.getLatestDialog();
        ((TextView) retry.findViewById(R.id.editDeviceTag)).setText(tag);
        retry.findViewById(R.id.txtUpdate).performClick();
    }

    @Test
    public void tileBehindRefusedTagAsksAgainThenBlocksThePhoneAndWipesTheDevice() throws Exception {
        tagActivatedLongAgo("DBLOQUEO");
        // The stored phone number is the one blacklistAnswer checks below.
        prefs("PayJoy").edit().putString("phonePayJoy", "5587654321").apply();
        ActCoppelDashboard dashboard = open(ActCoppelDashboard.class);
        // Retyping the same refused tag makes the second check fail as well, which leads to the
        // blocked dialog.
        retypeTag(dashboard, R.id.ivSos, "DBLOQUEO");
        assertTrue(waitUntil(20, () -> dialogText().contains("Equipo bloqueado")));
        // blacklistAnswer strips spaces from the reply, so matching "result":true does not depend
        // on how the JSON is spaced.
        assertTrue(waitUntil(20, () -> blacklistAnswer("5587654321").contains("\"result\":true")));

        // Closing the blocked dialog must leave all five preference files with no entries and
        // finish the dashboard. Each file's name is the assert message, so a failure names the
        // file that still holds data.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtClose).performClick();
        for (String file : new String[]{"DEVICE_TAG", "com.solravo", "PayJoy", "MyPrefsFile", "contacts"}) {
            assertTrue(file, prefs(file).getAll().isEmpty());
        }
        assertTrue(dashboard.isFinishing());
    }

    @Test
    public void tagRetypedRightInTheRetryIsKeptForTheNextTile() throws Exception {
        // The tag is seeded as DBLOQUEO, but DACTIVO is typed into the retry dialog.
        tagActivatedLongAgo("DBLOQUEO");
        ActCoppelDashboard dashboard = open(ActCoppelDashboard.class);
        retypeTag(dashboard, R.id.ivCuponera, "DACTIVO");
        follow(ActCuponera.class, 20);
        // After the book opens, devicetag holds the retyped value, and a second click on the same
        // tile must reach the coupon book again.
        assertEquals("DACTIVO", prefs("DEVICE_TAG").getString("devicetag", ""));
        click(dashboard, R.id.ivCuponera);
        follow(ActCuponera.class, 20);
    }

    @Test
    public void expiredCouponLogsOutOnce() throws Exception {
        // One minute in the past, so the coupon is already expired when the dashboard opens; no
        // tag is seeded here.
        String past = expiryIn(-60_000);
        prefs("com.solravo").edit().putBoolean("isLinked", true).putString("couponCode", "COPPEL-0001")
                .putString("couponExpireDate", past).apply();
        ActCoppelDashboard dashboard = open(ActCoppelDashboard.class);
        follow(ActCoppelCode.class, 20);
        assertTrue(dashboard.isFinishing());
        // isLinked is read with default true and couponCode with default null. The asserts pass
        // only if the values were overwritten with false and an empty string, not removed.
        assertFalse(prefs("com.solravo").getBoolean("isLinked", true));
        assertEquals("", prefs("com.solravo").getString("couponCode", null));
        // Five more seconds with no new code-screen start shows that the logout ran once.
        assertFalse(codeScreenAgain(5));
    }

    @Test
    public void couponRunningOutUnderTheDataHomeLogsOutOnce() throws Exception {
        tagActivatedLongAgo("DACTIVO");
        // An eight-second expiry leaves time for the tag check and for the data home to open; the
        // coupon then runs out while that screen is in front.
        prefs("com.solravo").edit().putString("couponCode", "COPPEL-0001").putString("couponExpireDate", expiryIn(8_000)).apply();
        // In time while the dashboard checks the tag and opens the data home over it.
        ActCoppelDashboard dashboard = open(ActCoppelDashboard.class);
        // This tile leads to MainActivity, the data home.
        click(dashboard, R.id.ivWhatsApp);
        MainActivity data = follow(MainActivity.class, 20);
        assertTrue("opened in time", data.findViewById(R.id.slider).isEnabled());
        follow(ActCoppelCode.class, 20);
        // On expiry the data home finishes and the code screen opens. Six quiet seconds afterwards
        // rule out a second logout.
        assertTrue(data.isFinishing());
        assertFalse("logged out twice", codeScreenAgain(6));
    }

    /** What the backend now answers for the number's blacklist check. */
    private static String blacklistAnswer(String number) {
        // setDoOutput makes HttpURLConnection send the JSON body as a POST. The reply is read as
        // UTF-8 with spaces removed.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("https://crm.service.example/api/payjoy/validate/service").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("content-type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(("{\"number\":\"" + number + "\"}").getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
            }
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, comes back
            // as the exception text. The caller's contains check then fails, and waitUntil keeps
            // polling.
            return e.toString();
        }
    }
}
