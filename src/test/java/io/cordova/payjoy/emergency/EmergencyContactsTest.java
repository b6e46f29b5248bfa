/*
 * Tests the emergency-contact screens. Most tests seed a redeemed coupon with
 * PanicButtonTest.redeemed, pick rows from the phone's contacts and save them. They then read both
 * the emergencyContacts JSON in MyPrefsFile and the phone list that the status backend reports for
 * the coupon id. row scrolls the list until a named row is laid out, and pick clicks that row's
 * icon and then lets a second pass. The class-wide shadow replaces BitmapFactory.decodeStream so
 * that contacts without photos load. The last tests drive the list adapter directly and the remove
 * menu.
 */
package io.cordova.payjoy.emergency;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solravo.emergencyContact.ActSelectContacts;
import com.solravo.emergencyContact.AddContactEmActivity;
import com.solravo.emergencyContact.EmergencyContactActivity;
import com.solravo.emergencyContact.SliderEmergency;
import com.solravo.emergencyContact.emergencyActivity;
import com.solravo.emergencyContact.ListAdapters.ListFavoriteContactsAdapter;
import com.solravo.emergencyContact.Models.FavoriteContact;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.HostContacts;
import io.cordova.payjoy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import solravo.Utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Emergency contacts: the onboarding slider, picking from the phone's contacts, saving, removing. */
@Config(shadows = EmergencyContactsTest.DeviceBitmapFactory.class)
public class EmergencyContactsTest extends AppTest {

    /** The phone's contacts have no photos: on a device decodeStream(null) gives null, Robolectric's shadow throws. */
    @Implements(BitmapFactory.class)
    public static class DeviceBitmapFactory extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream is) {
            // A null stream gives null; any other stream goes to the stock shadow's three-argument
            // decodeStream.
            return is == null ? null : ShadowBitmapFactory.decodeStream(is, null, null);
        }
    }

    private static String stored() {
        // The raw JSON list of saved contacts, or an empty string when none has been saved.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).getString("emergencyContacts", "");
    }

    private static String phonesAtBackend(String id) throws Exception {
        try (InputStream in = new URL(Utils.STATUS_BE + id).openStream()) {
            String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // Returns the body from the "phones" key onward. If the key is absent, indexOf gives
            // -1 and substring throws.
            return body.substring(body.indexOf("\"phones\""));
        }
    }

    /** The row of the list showing the given name, scrolling the list as a user does until it shows it. */
    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rvContacts);
        View[] found = new View[1];
        // Each poll checks the laid-out children for the name. On a miss it scrolls down half a
        // list height, or jumps back to the top at the end, so repeated polls cycle through the
        // whole list.
        String missing = (waitUntil(20, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View child = list.getChildAt(i);
                if (name.equals(((TextView) child.findViewById(R.id.favoriteContactName)).getText().toString())) {
                    // The one-element array lets the lambda hand the found view out.
                    found[0] = child;
                    return true;
                }
            }
            if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
            else list.scrollToPosition(0);
            return false;
        }) ? "" : "no row " + name + " in " + names(list));
        // On a miss, the message lists the adapter count, the list height and the visible names,
        // and the comparison with "" fails with that message.
        assertEquals("", missing);
        return found[0];
    }

    private static String names(RecyclerView list) {
        StringBuilder b = new StringBuilder(list.getAdapter() == null ? "no adapter" : "items " + list.getAdapter().getItemCount() + " h" + list.getHeight());
        for (int i = 0; i < list.getChildCount(); i++)
            b.append(", ").append(((TextView) list.getChildAt(i).findViewById(R.id.favoriteContactName)).getText());
        return b.toString();
    }

    static void pick(Activity activity, String name) {
        row(activity, name).findViewById(R.id.ivFavorite).performClick();
        // The condition is never true, so this only spends one second, letting the click's work
        // finish before the next pick.
        waitUntil(1, () -> false);
    }

    @Test
    public void sliderPagesThenContactsPickedAndSaved() throws Exception {
        // Coupon id 403 with no contacts saved yet.
        PanicButtonTest.redeemed("BOTON-0003", "403", false);
        SliderEmergency slider = open(SliderEmergency.class);
        String[] pages = {slider.getString(R.string.slider_emergency_page1), slider.getString(R.string.slider_emergency_page2),
                slider.getString(R.string.slider_emergency_page3), slider.getString(R.string.slider_emergency_page4)};
        for (int page = 0; page < 4; page++) {
            assertEquals(page, ((ViewPager) slider.findViewById(R.id.slide_view_pager)).getCurrentItem());
            assertTrue(screenText(slider).contains(pages[page]));
            // Next is clicked only on pages 0 to 2, so the loop ends on the last page, where next
            // is hidden and finish is used instead.
            if (page < 3) click(slider, R.id.txtNext);
        }
        assertFalse(slider.findViewById(R.id.txtNext).isShown());
        click(slider, R.id.txtFinish);

        ActSelectContacts select = follow(ActSelectContacts.class, 20);
        // tvDespues must be visible when the picker is reached from the slider.
        assertTrue(select.findViewById(R.id.tvDespues).isShown());
        pick(select, "Ana López");
        pick(select, "Carla Ruiz");
        click(select, R.id.tvSave);
        follow(emergencyActivity.class, 20);
        // Both picked numbers are stored and the unpicked one is not.
        assertTrue(stored().contains("5512345678") && stored().contains("5511112222") && !stored().contains("5587654321"));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).getBoolean("saveContact", false));
        String phones = phonesAtBackend("403");
        // The backend list for 403 must hold a picked number and not the other number checked.
        assertTrue(phones, phones.contains("5511112222") && !phones.contains("5598765432"));
    }

    @Test
    public void contactAddedFromTheContactsScreen() throws Exception {
        PanicButtonTest.redeemed("BOTON-0003", "403", false);
        AddContactEmActivity intro = open(AddContactEmActivity.class);
        click(intro, R.id.btnAddContact);
        EmergencyContactActivity manage = follow(EmergencyContactActivity.class, 20);
        click(manage, R.id.llAddContacts);
        ActSelectContacts select = follow(ActSelectContacts.class, 20);
        // Typing into the search narrows the list before the pick.
        type(select, R.id.etSearch, "bru");
        pick(select, "Bruno Díaz");
        click(select, R.id.tvSave);
        assertTrue(waitUntil(20, select::isFinishing));

        // Robolectric does not route select's result to the screen that started it. So the request
        // is taken from manage's started-for-result queue and delivered with receiveResult.
        Intent request = shadowOf(manage).getNextStartedActivityForResult().intent;
        shadowOf(manage).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // A freshly opened manage screen must show the new row, and the backend list must hold
        // only that number.
        row(open(EmergencyContactActivity.class), "Bruno Díaz");
        assertTrue(stored().contains("5587654321"));
        assertTrue(phonesAtBackend("403").contains("[\"5587654321\"]"));
    }

    @Test
    public void atMostFiveContactsPicked() throws Exception {
        PanicButtonTest.redeemed("BOTON-0003", "403", false);
        // These three extra contacts make six contacts in all.
        HostContacts.add("4", "Diego Mora", "5544443333");
        HostContacts.add("5", "Elena Paz", "5555556666");
        HostContacts.add("6", "Fabián Gil", "5577778888");
        ActSelectContacts select = open(ActSelectContacts.class, new Intent().putExtra("showButtonDespues", true));
        for (String name : new String[]{"Ana López", "Bruno Díaz", "Carla Ruiz", "Diego Mora", "Elena Paz", "Fabián Gil"}) {
            pick(select, name);
        }
        click(select, R.id.tvSave);
        follow(emergencyActivity.class, 20);
        // Only five picks are kept: the fifth pick's number is stored and the sixth's is not.
        assertTrue(stored().contains("5544443333") && !stored().contains("5577778888"));
    }

    @Test
    public void saveRefusedByBackendClosesItsDialog() throws Exception {
        // Id 999 is the coupon whose save this test expects the backend to refuse.
        PanicButtonTest.redeemed("BOTON-0003", "999", false);
        ActSelectContacts select = open(ActSelectContacts.class);
        pick(select, "Ana López");
        click(select, R.id.tvSave);
        // Polls until the latest dialog is the Guardando contactos progress dialog and it is no
        // longer showing.
        assertTrue(waitUntil(20, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.findViewById(R.id.tvTitle) != null && !dialog.isShowing()
                    && "Guardando contactos".equals(((TextView) dialog.findViewById(R.id.tvTitle)).getText().toString());
        }));
        // After the refusal, the picker stays open and nothing is stored.
        assertFalse(select.isFinishing());
        assertEquals("", stored());
    }

    @Test
    public void contactPickedWithNoEmergencyListGiven() throws Exception {
        Activity activity = open(AddContactEmActivity.class);
        List<FavoriteContact> contacts = new ArrayList<>();
        contacts.add(new FavoriteContact("Ana López", "5512345678", null, "#64BC90", false));
        // Built and bound by hand, with null for the emergency list and the two other references.
        ListFavoriteContactsAdapter adapter = new ListFavoriteContactsAdapter(activity, null, null, contacts, true, false, false);
        ListFavoriteContactsAdapter.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        holder.itemView.findViewById(R.id.ivFavorite).performClick();
        // The click records the contact in getFavoriteContact, keyed by number.
        assertEquals("Ana López", adapter.getFavoriteContact().get("5512345678"));
        // The list passed in ends up empty, while getItemCount still reports one.
        assertTrue(contacts.isEmpty() && adapter.getItemCount() == 1);
    }

    @Test
    public void removingKeepsTheLastContact() throws Exception {
        PanicButtonTest.redeemed("BOTON-0003", "403", true);
        // Two saved contacts are committed so they are on disk before the screen reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefsFile", 0).edit().putString("emergencyContacts",
                "[{\"name\":\"Ana López\",\"number\":\"5512345678\",\"color\":\"#64BC90\",\"favorite\":true},"
                        + "{\"name\":\"Bruno Díaz\",\"number\":\"5587654321\",\"color\":\"#5772FC\",\"favorite\":true}]").commit();
        EmergencyContactActivity manage = open(EmergencyContactActivity.class);
        for (String name : new String[]{"Ana López", "Bruno Díaz"}) {
            // Each row's icon opens a popup whose first item is Quitar. Its listener is called
            // directly, and two seconds pass between removals.
            row(manage, name).findViewById(R.id.ivFavorite).performClick();
            PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
            MenuItem quitar = popup.getMenu().getItem(0);
            assertEquals("Quitar", quitar.getTitle().toString());
            shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(quitar);
            waitUntil(2, () -> false);
        }
        // The first removal succeeds. Removing the last contact is refused with this toast, so
        // only the second number remains, both locally and at the backend.
        assertEquals("Tienes que tener al menos 1 contacto de emergencia.", toast());
        assertTrue(stored().contains("5587654321") && !stored().contains("5512345678"));
        assertTrue(phonesAtBackend("403").contains("[\"5587654321\"]"));
    }
}
