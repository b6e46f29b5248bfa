/*
 * Robolectric tests for the voice-coupon screens: the VozActivity tabs, the keypad, the contacts
 * and call dialog, the recent calls, expiry logout, the side menu, and the web-service replies.
 * redeemed() seeds the "com.solravo" preferences with a VOZ coupon valid 72 h from a given
 * redemption time, and every screen test calls it first. openTab() and dial() act as the user
 * would. rows() binds every adapter position into a new holder and gathers its texts, so lists can
 * be checked without depending on layout. Some tests hold AsyncTask work or run a local HttpServer
 * through answering().
 */
package io.cordova.payjoy.voz;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.solravo.ExtendedValidationActivity.CouponType;
import com.solravo.coppel.app.ui.ActCoppelCode;
import com.solravo.voz.CallDialogActivity;
import com.solravo.voz.ContactFragment;
import com.solravo.voz.DialFragment;
import com.solravo.voz.VozActivity;
import com.solravo.voz.VozTutorialActivity;

import com.sun.net.httpserver.HttpServer;

import io.cordova.payjoy.AppTest;
import io.cordova.payjoy.HostContacts;
import io.cordova.payjoy.R;

import solravo.voz.ContactRecyclerViewAdapter;
import solravo.voz.DialActivity.DialRecyclerViewAdapter;
import solravo.voz.DialActivity.MobileNumberRecyclerViewAdapter;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;
import solravo.voz.RecentCallsModel;
import solravo.voz.WebServices.PostCall;
import solravo.voz.WebServices.VozCheckCoupon;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The voice coupon's screens: home, keypad, contacts, the call and its replies, side menu. Graphics as on a device
 * (a contact without photo decodes to no bitmap).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VozTest extends AppTest {
    /**
     * One hour in milliseconds: 3600 s × 1000.
     */
    private static final long HOUR = 3600_000L;

    /** Stores a redeemed voice coupon as ValidateActivity does (saveVozData + saveGeneralData) for a VOZ coupon. */
    private static SharedPreferences redeemed(String code, long redeemedAt) {
        // commit() writes synchronously, so every value is in place before the test opens a
        // screen.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.solravo", Context.MODE_PRIVATE);
        prefs.edit().putInt("Hours_Valid", 72).putString("HomeUrl", "campana2_home.jpg").putString("EndingDate", "2030-12-31")
                .putString("campaignId", "2").putBoolean("isLinked", true).putString("phoneNumber", "5512345678")
                .putString("couponCode", code).putString("deviceToken", "token-1").putInt("couponType", CouponType.VOZ.ordinal())
                .putLong("redemptionTimestamp", redeemedAt).commit();
        return prefs;
    }

    private static VozActivity openTab(int tab) throws Exception {
        VozActivity voz = open(VozActivity.class);
        ((TabLayout) voz.findViewById(R.id.tabs)).getTabAt(tab).select();
        // The condition never holds, so the helper runs to its full limit. This works as a fixed
        // pause that lets the selected tab's fragment load; the result is ignored on purpose.
        waitUntil(2, () -> false);
        return voz;
    }

    /** Taps the keypad keys, as the user does. */
    private static void dial(VozActivity voz, String keys) {
        GridView grid = voz.findViewById(R.id.numbersGrid);
        for (char key : keys.toCharArray()) {
            // Each key is found by label: a fresh cell is built per position only to read its
            // number text. A key with no matching cell is skipped silently.
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View cell = grid.getAdapter().getView(i, null, grid);
                if (((TextView) cell.findViewById(R.id.number)).getText().toString().equals(String.valueOf(key))) {
                    // The cell is passed with position i and id i, as AdapterView would for this
                    // item.
                    grid.performItemClick(cell, i, i);
                    break;
                }
            }
        }
    }

    private static String rows(RecyclerView list) {
        StringBuilder texts = new StringBuilder();
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // A null adapter yields an empty string instead of a failure.
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            // A new holder per position covers every item, including those a laid-out list would
            // not have created.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            bind(adapter, holder, i);
            collect(holder.itemView, texts);
        }
        return texts.toString();
    }

    /**
     * The unchecked cast lets a wildcard adapter take a plain ViewHolder. It holds because the
     * holder came from the same adapter's createViewHolder.
     */
    @SuppressWarnings("unchecked")
    private static <VH extends RecyclerView.ViewHolder> void bind(RecyclerView.Adapter<VH> adapter, RecyclerView.ViewHolder holder, int i) {
        adapter.onBindViewHolder((VH) holder, i);
    }

    /**
     * Walks the tree depth first and appends each TextView's text (buttons included), each
     * followed by a newline.
     */
    private static void collect(View view, StringBuilder texts) {
        if (view instanceof TextView) texts.append(((TextView) view).getText()).append('\n');
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) collect(((android.view.ViewGroup) view).getChildAt(i), texts);
    }

    @Test
    public void voiceHomeShowsTabsImageAndExpiry() throws Exception {
        long redeemedAt = System.currentTimeMillis() - HOUR;
        SharedPreferences prefs = redeemed("VOZ-0003", redeemedAt);
        VozActivity voz = open(VozActivity.class);
        TabLayout tabs = voz.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Inicio Marcar Contactos", tabs.getTabAt(0).getText() + " " + tabs.getTabAt(1).getText() + " " + tabs.getTabAt(2).getText());
        ImageView image = voz.findViewById(R.id.homeImage);
        assertTrue("campaign image", waitUntil(20, () -> image.getDrawable() != null));
        // The expected time is redemption plus 72 h, in the default locale's format. Redeemed an
        // hour ago, that is 71 h from now.
        String expiry = new SimpleDateFormat("dd/MMM/yy HH:mm:ss").format(new Date(redeemedAt + 72 * HOUR));
        assertEquals("Cupón válido hasta el " + expiry, ((TextView) voz.findViewById(R.id.expiration_date)).getText().toString());
        // A default of -1 means the daily image check must have stored a positive value.
        assertTrue("daily image check", waitUntil(20, () -> prefs.getInt("LastImageUpdate", -1) > 0));
        assertEquals("campana2_home.jpg", prefs.getString("HomeUrl", ""));
    }

    @Test
    public void callDialledOnKeypadShowsInRecentCalls() throws Exception {
        redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        VozActivity voz = openTab(1);
        dial(voz, "5587654321");
        assertEquals("5587654321", ((TextView) voz.findViewById(R.id.phoneNumber)).getText().toString());
        assertEquals("Sugerencias", ((TextView) voz.findViewById(R.id.dial_recycler_title)).getText().toString());
        RecyclerView suggestions = voz.findViewById(R.id.contactRecyclerInclude);
        // The rows are unchanged by removing "Ana" only when no suggestion contains it. The
        // dialled number must match Bruno Díaz and not Ana.
        assertTrue(rows(suggestions), waitUntil(20, () -> rows(suggestions).equals(rows(suggestions).replace("Ana", "")) && rows(suggestions).contains("Bruno Díaz")));
        click(voz, R.id.callFloatingButton);
        String incoming = voz.getString(R.string.incoming_call);
        assertTrue(dialogText(), waitUntil(20, () -> dialogText().contains(incoming)));
        // A long press on backspace clears the whole number, which switches the list from
        // suggestions to recent calls.
        voz.findViewById(R.id.dialBackspace).performLongClick();
        assertEquals("Recientes", ((TextView) voz.findViewById(R.id.dial_recycler_title)).getText().toString());
        RecyclerView recent = voz.findViewById(R.id.callsRecycler);
        // The logged number is the dialled ten digits with 521 in front.
        assertTrue(rows(recent), waitUntil(20, () -> rows(recent).contains("5215587654321")));
    }

    /** Finds Bruno Díaz in the contacts tab and calls his first number from his call dialog. */
    private static CallDialogActivity callBruno() throws Exception {
        VozActivity voz = openTab(2);
        RecyclerView contacts = voz.findViewById(R.id.contactRecycler);
        // The contacts tab lists three contacts before the search narrows them.
        assertTrue(waitUntil(20, () -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() == 3));
        ((androidx.appcompat.widget.SearchView) voz.findViewById(R.id.contactSearch)).setQuery("bru", false);
        assertTrue(waitUntil(20, () -> contacts.getAdapter().getItemCount() == 1));
        // RecyclerView creates child views only during layout. Without measure and layout,
        // getChildAt(0) would be null.
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        View row = contacts.getChildAt(0).findViewById(R.id.item_contact);
        row.performClick();
        CallDialogActivity dialog = follow(CallDialogActivity.class, 20);
        assertEquals("Bruno Díaz", ((TextView) dialog.findViewById(R.id.contact_name)).getText().toString());
        RecyclerView numbers = dialog.findViewById(R.id.phone_numbers);
        // The number list in the dialog needs the same layout before its first row can be clicked.
        numbers.measure(0, 0);
        numbers.layout(0, 0, 1000, 1000);
        numbers.getChildAt(0).performClick();
        click(dialog, R.id.call_button);
        return dialog;
    }

    @Test
    public void callPlacedFromContactShowsInRecentCalls() throws Exception {
        redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        CallDialogActivity dialog = callBruno();
        String incoming = dialog.getString(R.string.incoming_call);
        assertTrue(dialogText(), waitUntil(20, () -> dialogText().contains(incoming)));
        // The call dialog closes on its own after the call reply.
        assertTrue("dialog closes", waitUntil(30, dialog::isFinishing));

        // A new VozActivity reads the recent calls back, so the call from the contact was stored,
        // not just shown.
        VozActivity again = openTab(1);
        RecyclerView recent = again.findViewById(R.id.callsRecycler);
        assertTrue(rows(recent), waitUntil(20, () -> rows(recent).contains("Bruno Díaz")));
    }

    @Test
    public void tooShortNumbersAreRefusedWithTheirMessages() throws Exception {
        redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        VozActivity voz = openTab(1);
        // Two digits are too short. The long press in between clears the number so that each case
        // starts empty.
        dial(voz, "12");
        click(voz, R.id.callFloatingButton);
        assertEquals("El número ingresado es muy corto.", toast());
        voz.findViewById(R.id.dialBackspace).performLongClick();
        // Symbols alone count as too short, just like two digits.
        dial(voz, "*#");
        click(voz, R.id.callFloatingButton);
        assertEquals("El número ingresado es muy corto.", toast());
        voz.findViewById(R.id.dialBackspace).performLongClick();
        // Seven digits pass the short check but fail the ten-digit rule.
        dial(voz, "5512345");
        click(voz, R.id.callFloatingButton);
        assertTrue(toast(), toast().contains("10 dígitos"));
        assertFalse(voz.isFinishing());
    }

    @Test
    public void expiredCouponIsLoggedOut() throws Exception {
        SharedPreferences prefs = redeemed("VOZ-0004", System.currentTimeMillis() - HOUR);
        CallDialogActivity dialog = callBruno();
        // VOZ-0004 is refused as expired at call time, although the local 72 h window has not yet
        // passed.
        assertTrue(dialogText(), waitUntil(20, () -> dialogText().contains("Tu cupón expiró el ")));
        // The dialog must stay open while the expiry message is shown, so the user can read it.
        assertFalse("message stays readable", dialog.isFinishing());
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ActCoppelCode code = follow(ActCoppelCode.class, 20);
        // A new task with the old session's screens (VozActivity below the dialog) cleared: Back can't return to them.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags ignores any other flags, and the equality requires both to be
        // set.
        assertEquals(newTask, code.getIntent().getFlags() & newTask);
        assertTrue(dialog.isFinishing());
        // Logging out removes the stored coupon code.
        assertFalse(prefs.contains("couponCode"));

        // The coupon's own life, checked on opening: 100 h after redemption with 72 h valid.
        redeemed("VOZ-0004", System.currentTimeMillis() - 100 * HOUR);
        // As on a device, a screen that starts another in onResume is never shown (no layout, no tabs built).
        VozActivity late = Robolectric.buildActivity(VozActivity.class).create().start().resume().get();
        follow(ActCoppelCode.class, 20);
        assertTrue(late.isFinishing());
        assertFalse(prefs.contains("couponCode"));
    }

    @Test
    public void sideMenuTutorialDetailsAndUnlink() throws Exception {
        SharedPreferences prefs = redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        VozActivity voz = open(VozActivity.class);
        click(voz, R.id.hamburgerMenu);
        NavigationView menu = voz.findViewById(R.id.navigationViewMenu);
        // This menu has no terms item.
        assertTrue(menu.getMenu().findItem(R.id.terms_cond) == null);
        menu.getMenu().performIdentifierAction(R.id.tutorial, 0);
        VozTutorialActivity tutorial = follow(VozTutorialActivity.class, 20);
        click(tutorial, R.id.dial_rules_title);
        // Tapping the dial rules title shows the dialling image.
        assertTrue(tutorial.findViewById(R.id.how_to_dial_image).isShown());
        click(tutorial, R.id.vozBackTextView);
        assertTrue(tutorial.isFinishing());

        menu.getMenu().performIdentifierAction(R.id.couponDetails, 0);
        waitUntil(1, () -> false);
        // The details dialog shows the stored coupon code.
        assertTrue(dialogText(), dialogText().contains("VOZ-0003"));
        clickInDialog(R.id.acceptUserButton);
        menu.getMenu().performIdentifierAction(R.id.unlinkCoupon, 0);
        waitUntil(1, () -> false);
        // Confirming the unlink leads to the code-entry screen and removes the stored code, just
        // as expiry does.
        clickInDialog(R.id.acceptUnlinkUserButton);
        follow(ActCoppelCode.class, 20);
        assertTrue(voz.isFinishing());
        assertFalse(prefs.contains("couponCode"));
    }

    @Test
    public void contactsFirstLoadEndsAfterLeavingAndKeepsOnlyDigits() throws Exception {
        redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        // A fourth contact whose number has brackets, a space and a dot, to check that only its
        // digits are stored.
        HostContacts.add("4", "Dora Paz", "(55) 3333.4444");
        ActivityController<VozActivity> voz = Robolectric.buildActivity(VozActivity.class).setup();
        waitUntil(2, () -> false);
        List<Runnable> held = new ArrayList<>();
        // The executor only collects the task instead of running it, so the first contacts load
        // can be held back until after the screen is gone.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        ((TabLayout) voz.get().findViewById(R.id.tabs)).getTabAt(2).select();
        waitUntil(1, () -> false);
        // Passing null restores the normal executor, so later AsyncTasks run again.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Selecting the contacts tab must queue exactly one load.
        assertEquals(1, held.size());
        // The user leaves while the first load is still to run.
        voz.pause().stop().destroy();
        // The held load runs only after destroy. It must still finish and cache the contacts
        // without a live screen.
        held.forEach(Runnable::run);
        waitUntil(1, () -> false);
        String cached = RuntimeEnvironment.getApplication().getSharedPreferences(ContactFragment.MY_SHARED_PREFRENCE, Context.MODE_PRIVATE)
                .getString("myContacts", "");
        // "(55) 3333.4444" must be cached as the ten digits 5533334444.
        assertTrue(cached, cached.contains("\"5533334444\""));
    }

    /** The voice lists with no coupon type stored, and the recent calls built without a screen. */
    @Test
    public void voiceListsNeedNoStoredCouponType() throws Exception {
        SharedPreferences prefs = redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        VozActivity voz = open(VozActivity.class);
        // couponType is removed after the activity opens, so the fragment and adapters below run
        // without it.
        prefs.edit().remove("couponType").commit();
        voz.getSupportFragmentManager().beginTransaction().add(DialFragment.newInstance(), "dial").commitNow();
        // An empty list with a null listener gives a count of zero without failing.
        assertEquals(0, new ContactRecyclerViewAdapter(new ArrayList<>(), null, voz).getItemCount());

        RecentCallsModel.Call call = new RecentCallsModel.Call();
        call.contactName = "Bruno Díaz";
        call.number = "5215587654321";
        RecyclerView recent = new RecyclerView(voz);
        recent.setLayoutManager(new LinearLayoutManager(voz));
        // Both listeners are null: the adapter must still bind a row without a screen or
        // callbacks.
        recent.setAdapter(new DialRecyclerViewAdapter(new ArrayList<>(Arrays.asList(call)), null, null));
        assertTrue(rows(recent), rows(recent).contains("Bruno Díaz"));
    }

    /** Rows reused for another position show that position's photo and choice. */
    @Test
    public void reusedRowsShowTheirOwnPhotoAndChoice() throws Exception {
        redeemed("VOZ-0003", System.currentTimeMillis() - HOUR);
        VozActivity voz = open(VozActivity.class);
        ArrayList<ContactModel> contacts = new ArrayList<>();
        for (String name : new String[]{"Ana López", "Bruno Díaz"}) {
            ContactModel contact = new ContactModel();
            contact.setName(name);
            contact.mobileNumber.add(new MobileNumberModel("5512345678", "Movil"));
            contacts.add(contact);
        }
        // Only the second contact has a photo. A 4×4 bitmap is enough.
        contacts.get(1).photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ContactRecyclerViewAdapter adapter = new ContactRecyclerViewAdapter(contacts, null, voz);
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(voz), 0);
        // The holder is bound first to the contact without a photo, then reused for the one with a
        // photo, whose image must be visible.
        bind(adapter, row, 0);
        bind(adapter, row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.contactImage).getVisibility());

        List<String> picked = new ArrayList<>();
        List<MobileNumberModel> numbers = Arrays.asList(new MobileNumberModel("5511111111", "Movil"),
                new MobileNumberModel("5522222222", "Casa"), new MobileNumberModel("5533333333", "Trabajo"));
        MobileNumberRecyclerViewAdapter choices = new MobileNumberRecyclerViewAdapter(numbers, (number, type) -> picked.add(number), null);
        RecyclerView.ViewHolder choice = choices.createViewHolder(new FrameLayout(voz), 0);
        bind(choices, choice, 0);
        RadioButton radio = choice.itemView.findViewById(R.id.radio_button);
        // Checking position 0 by hand reports its number once through the listener.
        radio.setChecked(true);
        // Rebinding the same holder to position 2 and back to 0 must leave position 0 checked. It
        // must not report another number, so picked keeps only the first.
        bind(choices, choice, 2);
        bind(choices, choice, 0);
        assertTrue(radio.isChecked());
        assertEquals(Arrays.asList("5511111111"), picked);
    }

    @Test
    public void voiceRepliesArePassedOnAsSentAndFailuresReported() throws Exception {
        HttpServer server = answering("{\"Valid\":true,\"message\":\"50% + IVA\"}");
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        List<JSONObject> replies = new ArrayList<>();
        PostCall post = new PostCall(url);
        post.delegate = new PostCall.PostResponse() {
            @Override
            public void onPostJSONResponse(JSONObject result) {
                replies.add(result);
            }

            @Override
            public void onPostStringResponse(String result) {
            }
        };
        // The server gives both requests the same reply, and each must pass on its message
        // unchanged.
        post.execute(new PostCall.KeyValue("coupon", "VOZ-0003"));
        VozCheckCoupon check = new VozCheckCoupon(url);
        check.delegate = replies::add;
        check.execute("VOZ-0003");
        assertTrue(waitUntil(20, () -> replies.size() == 2));
        // After the server stops, the next check cannot connect, so its result must be a reported
        // failure.
        server.stop(0);
        assertEquals("50% + IVA 50% + IVA", replies.get(0).getString("message") + " " + replies.get(1).getString("message"));

        VozCheckCoupon refused = new VozCheckCoupon(url);
        refused.delegate = replies::add;
        refused.execute("VOZ-0003");
        assertTrue("failure reported", waitUntil(20, () -> replies.size() == 3));
        // The failure arrives as a JSON object whose Valid is false, not as a missing reply.
        assertFalse(replies.get(2).getBoolean("Valid"));
    }

    @Test
    public void closedTutorialStopsBlinking() {
        // Threads present before setup are removed from the list taken after it, which leaves only
        // those that the tutorial started.
        List<Thread> timers = new ArrayList<>(Thread.getAllStackTraces().keySet());
        ActivityController<VozTutorialActivity> tutorial = Robolectric.buildActivity(VozTutorialActivity.class).setup();
        List<Thread> started = new ArrayList<>(Thread.getAllStackTraces().keySet());
        started.removeAll(timers);
        // java.util.Timer names its threads "Timer-" followed by a number, so this keeps the
        // tutorial's timer threads.
        started.removeIf(thread -> !thread.getName().startsWith("Timer"));
        assertEquals(1, started.size());
        tutorial.pause().stop().destroy();
        // Destroying the tutorial must cancel its timer, and the thread must end within the limit.
        assertTrue("blinking timer ends", waitUntil(3, () -> !started.get(0).isAlive()));
    }

    private static void clickInDialog(int id) {
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        // The view must exist in the latest dialog and be shown, so a click on a hidden button
        // cannot pass.
        assertTrue(view != null && view.isShown());
        view.performClick();
        // A fixed pause, since the condition never holds, lets the click's work run before the
        // next step.
        waitUntil(1, () -> false);
    }
}
