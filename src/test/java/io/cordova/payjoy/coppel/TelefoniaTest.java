/*
 * Opens the telephony screen with a voice coupon seeded, switches its ViewPager to the contacts
 * page or the keypad page, and checks that placing a call ends in the dialog text held in CALLING.
 * page switches the pager and then searches the fragment manager for a fragment of the wanted
 * class, so a test gets the live fragment without knowing its tag. The @Before seed runs before
 * each test, so both tests start from the same coupon code.
 */
package io.cordova.payjoy.coppel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solravo.coppel.app.ui.dashboard.ActTelefonia;
import com.solravo.coppel.app.ui.dashboard.FrgMarcar;
import com.solravo.coppel.app.ui.dashboard.FrgTelefonia;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.Host;
import io.cordova.payjoy.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static io.cordova.payjoy.coppel.PayJoyFlowTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Calls from the telephony screen: the phone's contacts and the keypad, through the voice service. */
public class TelefoniaTest extends AppTest {
    /**
     * The dialog text both tests wait for once a call request goes out.
     */
    private static final String CALLING = "En unos segundos recibirás una llamada";

    @Before
    public void voiceCouponInUse() {
        // Stored as the current couponCode before every test.
        prefs("com.solravo").edit().putString("couponCode", "VOZ-0003").apply();
    }

    private static <T extends Fragment> T page(ActTelefonia screen, int index, Class<T> type) {
        ((ViewPager) screen.findViewById(R.id.vpTelefonia)).setCurrentItem(index);
        // Host.idle is given 500 ms after the page switch, before the fragments are searched.
        Host.idle(Duration.ofMillis(500));
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        // No fragment of the wanted class after the switch fails the test, naming that class.
        throw new AssertionError("page not shown: " + type.getSimpleName());
    }

    @Test
    public void callFromContactListsEachContactOnceAndKeepsItInRecents() throws Exception {
        ActTelefonia screen = open(ActTelefonia.class);
        // Page 0 holds the contact list, which is expected to show three contacts.
        RecyclerView list = page(screen, 0, FrgTelefonia.class).requireView().findViewById(R.id.rvContacts);
        assertTrue(waitUntil(20, () -> list.getAdapter() != null && list.getChildCount() > 0));
        assertEquals(3, list.getAdapter().getItemCount());
        View bruno = null;
        // Only rows already laid out are searched, matched by their name field.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.favoriteContactName);
            if (name.getText().toString().equals("Bruno Díaz")) bruno = list.getChildAt(i);
        }
        ImageView call = bruno.findViewById(R.id.ivFavorite);
        // The call icon must be visible and have a drawable, not merely exist.
        assertTrue("call button not shown", call.isShown() && call.getDrawable() != null);
        tap(call);
        assertTrue(dialogText().contains("Bruno Díaz"));
        // txtLlamar confirms the call in the dialog that names the contact. The number is then
        // expected in RecentContacts.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtLlamar).performClick();
        assertTrue(waitUntil(20, () -> dialogText().contains(CALLING)));
        assertTrue(prefs("com.solravo").getString("RecentContacts", "").contains("5587654321"));
    }

    @Test
    public void callFromKeypadFiltersContactsAndCalls() throws Exception {
        ActTelefonia screen = open(ActTelefonia.class);
        // The keypad matches against contacts saved under dataContacts, so the test waits until
        // that key exists before typing.
        assertTrue(waitUntil(20, () -> prefs("contacts").contains("dataContacts")));
        View keypad = page(screen, 2, FrgMarcar.class).requireView();
        int[] keys = {R.id.tv0, R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7, R.id.tv8, R.id.tv9};
        // digit - '0' turns each character into an index: '5' clicks keys[5], which is R.id.tv5.
        for (char digit : "5512345678".toCharArray()) keypad.findViewById(keys[digit - '0']).performClick();
        assertEquals("5512345678", ((TextView) keypad.findViewById(R.id.EditTextPhone)).getText().toString());
        RecyclerView matches = keypad.findViewById(R.id.recyclerviewCallContacts);
        // Exactly one saved contact matches the full typed number.
        assertEquals(1, matches.getAdapter().getItemCount());
        keypad.findViewById(R.id.btnMarcar).performClick();
        assertTrue(waitUntil(20, () -> dialogText().contains(CALLING)));
    }
}
