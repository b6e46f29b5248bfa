/*
 * Drives four screens through the test host and checks their toasts, started intents, stored
 * preferences, dialogs and the stub backend's data. The WhatsApp test runs first with no app able
 * to take the link, then registers one through the shadow package manager. The emergency-contact
 * tests count the cursors the contacts provider hands out, and read the saved numbers back from
 * the backend.
 */
package io.cordova.payjoy.coppel;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solravo.coppel.app.ui.ActContactCoppel;
import com.solravo.coppel.app.ui.ActCoppelDashboard;
import com.solravo.coppel.app.ui.ActCoppelEmergencyContact;
import com.solravo.coppel.app.ui.ActCoppelNumber;
import com.solravo.coppel.app.ui.dashboard.ActMobileAssist;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.HostContacts;
import io.cordova.payjoy.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import solravo.Utils.Utils;

import static io.cordova.payjoy.coppel.PayJoyFlowTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The PayJoy screens outside the sign-up: the WhatsApp link, emergency contacts, Mobile Assist, number confirmation. */
public class CoppelScreensTest extends AppTest {

    @Test
    public void whatsAppLinkOpensTheChatOrSaysItIsMissing() throws Exception {
        ActContactCoppel contact = open(ActContactCoppel.class);
        click(contact, R.id.btnCallMobileAssist);
        // With nothing registered for the https link yet, the click only shows a toast and starts
        // no activity.
        assertEquals("only WhatsApp may take the link", "WhatsApp no está instalado", toast());
        assertNull(nextStarted());

        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(whatsApp);
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addDataScheme("https");
        // The filter matches VIEW with https links to the chat host, so the next click resolves to
        // the activity just registered.
        links.addDataAuthority("api.whatsapp.com", null);
        pm.addIntentFilterForActivity(whatsApp, links);
        click(contact, R.id.btnCallMobileAssist);
        Intent chat = nextStarted();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        assertEquals("https://api.whatsapp.com/send?phone=+525500000000", chat.getDataString());

        click(contact, R.id.ivReturn);
        assertTrue(contact.isFinishing());
    }

    @Test
    public void emergencyContactsListTheSavedOnePickedAndSaveAtTheBackend() throws Exception {
        CountedContacts.CURSORS.clear();
        // Registered after AppTest's setup under the same authority, so the cursors the screen
        // opens are recorded in CURSORS.
        Robolectric.setupContentProvider(CountedContacts.class, ContactsContract.AUTHORITY);
        // The stored favorite's number is the first default contact's ten digits, without country
        // code or separators.
        prefs("MyPrefsFile").edit().putString("idCoupon", "403")
                .putString("emergencyContacts", "[{\"name\":\"Ana López\",\"number\":\"5512345678\"}]").apply();
        ActCoppelEmergencyContact screen = open(ActCoppelEmergencyContact.class);
        RecyclerView list = screen.findViewById(R.id.rvContacts);
        // A count of three means the stored favorite is not listed a second time next to its phone
        // contact; the first row is the first name in sorted order.
        assertTrue(waitUntil(20, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3 && list.getChildCount() > 0));
        assertEquals("Ana López", name(list, 0));
        // The screen must have queried the provider at least once and closed every cursor it
        // received.
        assertTrue("contacts cursor left open", !CountedContacts.CURSORS.isEmpty() && CountedContacts.CURSORS.stream().allMatch(Cursor::isClosed));

        ((TextView) screen.findViewById(R.id.etSearch)).setText("carla");
        // The lowercase query still matches, and only the third default contact remains on screen.
        assertTrue(waitUntil(5, () -> list.getChildCount() == 1 && name(list, 0).equals("Carla Ruiz")));
        list.getChildAt(0).findViewById(R.id.ivFavorite).performClick();
        assertTrue(waitUntil(5, () -> list.getAdapter().getItemCount() == 3));

        click(screen, R.id.tvSave);
        follow(ActCoppelDashboard.class, 20);
        String stored = prefs("MyPrefsFile").getString("emergencyContacts", "");
        // Stored numbers are digits only: both marked contacts are kept, and the unmarked second
        // contact is absent.
        assertTrue(stored, stored.contains("5512345678") && stored.contains("5511112222") && !stored.contains("5587654321"));
        assertTrue(prefs("MyPrefsFile").getBoolean("saveContact", false));
        String backend = phonesAtBackend("403");
        // Either order of the two numbers is accepted, since the check only looks for the
        // two-element array.
        assertTrue(backend, backend.contains("[\"5512345678\",\"5511112222\"]") || backend.contains("[\"5511112222\",\"5512345678\"]"));
    }

    @Test
    public void emergencyContactsSaveTappedBeforeTheListLoadsSendsNothing() {
        // Only create runs, with no looper time given, so save is clicked before the list has
        // loaded, and the screen must stay open.
        ActCoppelEmergencyContact screen = Robolectric.buildActivity(ActCoppelEmergencyContact.class).create().get();
        screen.findViewById(R.id.tvSave).performClick();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emergencyContactsRefusedAtTheBackendAreNotStored() throws Exception {
        // An id the backend refuses: saving must leave the preferences untouched and keep the
        // screen open.
        prefs("MyPrefsFile").edit().putString("idCoupon", "999999").apply();
        ActCoppelEmergencyContact screen = open(ActCoppelEmergencyContact.class);
        RecyclerView list = screen.findViewById(R.id.rvContacts);
        assertTrue(waitUntil(20, () -> list.getAdapter() != null && list.getChildCount() > 0));
        list.getChildAt(0).findViewById(R.id.ivFavorite).performClick();
        click(screen, R.id.tvSave);
        assertFalse(waitUntil(5, () -> prefs("MyPrefsFile").getBoolean("saveContact", false)));
        assertEquals("", prefs("MyPrefsFile").getString("emergencyContacts", ""));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void mobileAssistCallsThroughTheVoiceService() throws Exception {
        prefs("com.solravo").edit().putString("couponCode", "VOZ-0003").apply();
        ActMobileAssist assist = open(ActMobileAssist.class);
        click(assist, R.id.btnCallMobileAssist);
        assertTrue(dialogText().contains("Mobile Assist"));
        ShadowDialog.getLatestDialog().findViewById(R.id.txtLlamar).performClick();
        // waitUntil keeps the looper and background work running until the confirmation text
        // appears, for at most 20 seconds.
        assertTrue(waitUntil(20, () -> dialogText().contains("En unos segundos recibirás una llamada")));
    }

    @Test
    public void numberConfirmationNeedsTenDigitsTwice() throws Exception {
        ActCoppelNumber screen = open(ActCoppelNumber.class);
        TextView number = screen.findViewById(R.id.inputNumber), confirm = screen.findViewById(R.id.inputConfirmNumber);
        // Five digits fail the first field's check and set the error on it alone.
        type(screen, R.id.inputNumber, "55123");
        click(screen, R.id.btnContinue);
        assertEquals("Número inválido", String.valueOf(number.getError()));
        type(screen, R.id.inputNumber, "5512345678");
        // Ten digits that differ only in the last digit clear the first field's error and put the
        // mismatch error on the second field.
        type(screen, R.id.inputConfirmNumber, "5512345679");
        click(screen, R.id.btnContinue);
        assertNull(number.getError());
        assertEquals("Número no coincide", String.valueOf(confirm.getError()));
        type(screen, R.id.inputConfirmNumber, "5512345678");
        click(screen, R.id.btnContinue);
        assertNull(number.getError());
        assertNull(confirm.getError());
        // With both fields valid, the screen still starts nothing and stays open within the
        // click's 300 ms wait.
        assertNull(nextStarted());
        assertFalse(screen.isFinishing());
    }

    /** The phone's contacts, keeping each cursor handed out. */
    public static class CountedContacts extends HostContacts {
        /**
         * Static, so cursors from every provider instance are kept; the test that reads this list
         * clears it first.
         */
        static final List<Cursor> CURSORS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            Cursor cursor = super.query(uri, projection, selection, args, sort);
            CURSORS.add(cursor);
            return cursor;
        }
    }

    private static String name(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        // row is a child index, so only rows already laid out on screen can be read.
        return ((TextView) child.findViewById(R.id.favoriteContactName)).getText().toString();
    }

    private static String phonesAtBackend(String id) throws Exception {
        // Reads STATUS_BE plus the coupon id with a plain GET, and strips spaces so callers can
        // match JSON arrays whatever the reply's spacing.
        try (InputStream in = new URL(Utils.STATUS_BE + id).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(" ", "");
        }
    }
}
