/*
 * Lets the user choose emergency contacts from the device's phone contacts and submit them.
 * onCreate either rebuilds two lists, the chosen emergencyContacts and the remaining contacts,
 * from JSON cached in the MyPrefsFile preferences, or fills them with the ContactList task, which
 * also builds the adapter and writes that cache; pull-to-refresh reruns the task. Save collects
 * the adapter's selection and sends its phones with the stored coupon id through
 * EmergencyContactsAPI, which calls back into doInBackground and processQRCheckResult. Both
 * loading dialogs share the alert field, and a successful save either persists the selection or
 * returns it to the calling activity.
 */
package com.solravo.emergencyContact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solravo.emergencyContact.ListAdapters.ListFavoriteContactsAdapter;
import com.solravo.emergencyContact.Models.FavoriteContact;
import com.solravo.emergencyContact.api.EmergencyContactsAPI;

import io.cordova.payjoy.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ActSelectContacts extends AppCompatActivity implements EmergencyContactsAPI.OnEmergencyContactsResult,  ListFavoriteContactsAdapter.CallBack {


    /**
     * Preferences file name, also opened by ActSendEmergencyLottie as a literal. The keys used
     * here are myContacts, emergencyContacts, idCoupon and saveContact.
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";

    private EditText etSearch;

    private RecyclerView recyclerView;
    /**
     * Built when save is pressed and read later by processQRCheckResult, so it stays null until
     * then.
     */
    private ArrayList<FavoriteContact> favoriteContacts;

    private ListFavoriteContactsAdapter adpContacts;
    /**
     * Both lists are handed to the adapter by reference. Pull-to-refresh swaps in new empty lists
     * before the task refills them, so old rows are not duplicated.
     */
    private List<FavoriteContact> emergencyContacts = new ArrayList<>();
    private List<FavoriteContact> contacts = new ArrayList<>();


    /**
     * Only fromOnBoarding gets an initial value. onCreate overwrites it from the intent extra, and
     * it decides where a successful save leads.
     */
    private Boolean suspendCoupon,fromOnBoarding = false;

    /**
     * Single slot for whichever loading dialog is showing. onPreExecute and doInBackground set it;
     * onPostExecute and processQRCheckResult dismiss it.
     */
    private AlertDialog alert;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_contacts);

        Intent intent = getIntent();
        fromOnBoarding = intent.getBooleanExtra("showButtonDespues",false);

        // When opened from onboarding, the skip text is shown and the back button hidden, so the
        // user leaves either by skipping or by saving.
        if(fromOnBoarding)
        {
            findViewById(R.id.tvDespues).setVisibility(View.VISIBLE);
            findViewById(R.id.imageButton).setVisibility(View.GONE);
        }

        etSearch = findViewById(R.id.etSearch);
        recyclerView = findViewById(R.id.rvContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        SharedPreferences sp = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        // An empty myContacts cache means the device contacts were never read, so they are queried
        // in the background. Otherwise both lists are rebuilt from JSON without touching the
        // contacts provider.
        if(sp.getString("myContacts","").isEmpty()){
            ContactList contactList = new ContactList(this);
            contactList.execute();
        } else {
            Gson gson = new Gson();
            Type lisOfDataObject = new TypeToken<List<FavoriteContact>>() {}.getType();
            String lastContacts = sp.getString("emergencyContacts", "");
            String myContacts = sp.getString("myContacts", "");
            // An empty string under emergencyContacts maps to an empty list, so the adapter always
            // receives a list.
            if(lastContacts.isEmpty()) {
                emergencyContacts = new ArrayList<>();
            } else {
                emergencyContacts = gson.fromJson(lastContacts, lisOfDataObject);
            }
            // onPostExecute wrote this cache with null photos, so this path shows no contact
            // images.
            contacts = gson.fromJson(myContacts, lisOfDataObject);
            adpContacts = new ListFavoriteContactsAdapter(ActSelectContacts.this,
                    ActSelectContacts.this, emergencyContacts, contacts, true, false, false);
            recyclerView.setAdapter(adpContacts);
        }

        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.pullToRefresh);
        // Both lists are reset first because doInBackground appends to them. The spinner stops at
        // once, and the task's own loading dialog shows progress instead.
        pullToRefresh.setOnRefreshListener(() -> {
            emergencyContacts = new ArrayList<>();
            contacts = new ArrayList<>();
            ContactList contactList = new ContactList(ActSelectContacts.this);
            contactList.execute();

            pullToRefresh.setRefreshing(false);
        });

        findViewById(R.id.imageButton).setOnClickListener(view -> finish());
        etSearch.addTextChangedListener(new TextWatcher()
        {
            @Override public void afterTextChanged(Editable s) {}
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // adpContacts stays null on first launch until onPostExecute builds it, so typing
                // before then is ignored.
                if(adpContacts != null)
                    adpContacts.getFilter().filter(s);
            }
        });

        findViewById(R.id.tvDespues).setOnClickListener(view -> {
            Intent emergencyIntent = new Intent(this, emergencyActivity.class);
            startActivity(emergencyIntent);
            finish();
        });

        findViewById(R.id.tvSave).setOnClickListener(view -> {
            favoriteContacts = new ArrayList<>();
            String phones = "";
            // The adapter's map is keyed by phone with the name as value, matching
            // FavoriteContact's name-then-number arguments. Each phone is quoted and followed by a
            // comma; for example, picks 5512345678 and 5587654321 give "5512345678","5587654321",
            // with a trailing comma.
            for (Map.Entry<String, String> pair : adpContacts.getFavoriteContact().entrySet()) {
                favoriteContacts.add(new FavoriteContact(pair.getValue().toString(), pair.getKey().toString(), null, getRandomColor(), true));
                phones += "\"" + pair.getKey().toString() + "\",";
            }
            // With no selection a prompt is shown and nothing is sent. Only a non-empty selection
            // reaches the substring call that drops the trailing comma, so it never runs on an
            // empty string.
            if(favoriteContacts.isEmpty()) {
                dialogContact();
            } else {
                // If the idCoupon key is missing, an empty coupon id is sent.
                String cupon_id = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).getString("idCoupon", "");
                EmergencyContactsAPI emergencyContactsAPI = new
                        EmergencyContactsAPI(cupon_id, phones.substring(0, phones.length() - 1));
                // The delegate must be set before execute so that doInBackground and
                // processQRCheckResult land on this activity.
                emergencyContactsAPI.delegate = ActSelectContacts.this;
                emergencyContactsAPI.execute();
            } });
    }

    /**
     * Asks for at least one contact. txtLlamar only closes the dialog so the user can keep
     * choosing; txtCancelar closes it and opens AddContactEmActivity. Because setCancelable(false)
     * is set, these buttons are the only way out.
     */
    private void dialogContact() {
        AlertDialog.Builder builder = new AlertDialog
                .Builder(this, R.style.AlertDialogTheme)
                .setCancelable(false);
        View view = LayoutInflater.from(this).inflate(
                R.layout.layout_custom_alert,
                findViewById(R.id.layoutcustomalert)
        );

        builder.setView(view);
        ((ImageView)view.findViewById(R.id.ivCustomAlertIcon)).setImageResource(R.drawable.ic_contact_emergency);
        ((TextView)view.findViewById(R.id.tvCustomAlertTitle)).setText("Agrega al menos un contacto de emergencia");
        ((TextView)view.findViewById(R.id.tvCustomAlertDesc)).setText(getString(R.string.layout_custom_contact_desc));
        ((TextView)view.findViewById(R.id.txtLlamar)).setText(getString(R.string.layout_custom_now));
        ((TextView)view.findViewById(R.id.txtCancelar)).setText(getString(R.string.layout_custom_next));

        final AlertDialog alertDialog = builder.create();
        view.findViewById(R.id.txtLlamar).setOnClickListener(v -> alertDialog.dismiss());
        view.findViewById(R.id.txtCancelar).setOnClickListener(v -> {
            alertDialog.dismiss();
            Intent addContactIntent = new Intent(ActSelectContacts.this, AddContactEmActivity.class);
            startActivity(addContactIntent);
        });

        // A transparent window background means only the inflated layout's own shape is drawn.
        if (alertDialog.getWindow() != null) {
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        alertDialog.show();
    }

    /**
     * Picks one of eight fixed colors. nextInt(8) yields 0 to 7: cases 0 to 6 map directly and 7
     * falls to default. A new Random is made on each call.
     */
    private String getRandomColor() {
        Random rand = new Random();
        int value = rand.nextInt(8);
        switch (value) {
            case 0:
                return "#64BC90";
            case 1:
                return "#FA8475";
            case 2:
                return "#FB637A";
            case 3:
                return "#B766C3";
            case 4:
                return "#5772FC";
            case 5:
                return "#3AB15C";
            case 6:
                return "#D9DB31";
            default:
                return"#2D9DDD";
        }
    }

    /**
     * Returns an InputStream of the contact's photo, or null if it has none.
     */
    public InputStream openPhoto(long contactId) {
        // Builds the URI of the contact's photo subdirectory from its id and reads the PHOTO blob
        // of the first row.
        Uri contactUri = ContentUris.withAppendedId(
                ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO},  null, null, null);
        if (cursor == null)
            return null;
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null){
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            // The blob is already a separate byte array held by the stream, so closing the cursor
            // here, even on the return path, leaves the stream readable.
            cursor.close();
        }

        return null;
    }

    /**
     * Callback from EmergencyContactsAPI. It inflates the saving dialog, posts its creation and
     * display through runOnUiThread, and stores it in alert so processQRCheckResult can dismiss
     * it.
     */
    @Override
    public void doInBackground() {
        AlertDialog.Builder alert = new AlertDialog.Builder(ActSelectContacts.this, R.style.AlertCustomDialogTheme);
        alert.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        final View view = inflater.inflate(R.layout.layout_loading_dialog, null, false);

        ((TextView)view.findViewById(R.id.tvTitle)).setText("Guardando contactos");
        ((TextView)view.findViewById(R.id.tvDesc)).setText("Espere un momento por favor...");
        alert.setView(view);
        runOnUiThread(() -> {

            ActSelectContacts.this.alert = alert.create();
            ActSelectContacts.this.alert.show();
            SharedPreferences.Editor prefrencesEditor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
            prefrencesEditor.putBoolean("saveContact", !favoriteContacts.isEmpty());
        });
    }

    /**
     * The loading dialog is dismissed in every case, and on failure the screen stays open with the
     * selection intact. On success from onboarding, the selection is saved as the
     * emergencyContacts JSON that onCreate and ContactList read back, and emergencyActivity opens.
     * Otherwise the selection goes back to the caller as the favoriteContacts extra with
     * RESULT_OK.
     */
    @Override
    public void processQRCheckResult(Boolean success, String message) {
        if(alert != null)
            alert.dismiss();

        if(success) {
            if(fromOnBoarding) {
                SharedPreferences.Editor prefrencesEditor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
                prefrencesEditor.putBoolean("saveContact", !favoriteContacts.isEmpty());
                Gson gson = new Gson();
                String json = gson.toJson(favoriteContacts);
                // ContactList later tests numbers against this text with a plain substring search.
                prefrencesEditor.putString("emergencyContacts", json);
                prefrencesEditor.apply();

                Intent emergencyIntent = new Intent(this, emergencyActivity.class);
                startActivity(emergencyIntent);
            } else {
                Intent intent = getIntent();
                intent.putExtra("favoriteContacts",favoriteContacts);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
    }

    /**
     * Adapter callback. The refresh is posted to the RecyclerView so it runs later on the UI
     * thread. Clearing the search text fires the TextWatcher, which refilters with an empty query
     * and shows the full list again.
     */
    @Override
    public void notifyDataSetChanged() {
        recyclerView.post(() ->
            ActSelectContacts.this.adpContacts.notifyDataSetChanged()
        );
        etSearch.setText("");
    }

    /**
     * This adapter callback and call below are left empty, so those adapter actions do nothing on
     * this screen.
     */
    @Override
    public void showPopupMenu(View view, String phone){
    }

    @Override
    public void call(FavoriteContact item) {
    }

    /**
     * Loads the device's phone contacts off the UI thread. onPreExecute shows a loading dialog,
     * doInBackground sorts each number into emergencyContacts or contacts, and onPostExecute
     * rebuilds the adapter and caches the plain contacts. The returned string is always empty.
     */
    public class ContactList extends AsyncTask<String, Void, String> {

        private Context context;

        public ContactList(Context context){
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AlertDialog.Builder alert = new AlertDialog
                    .Builder(context, R.style.AlertCustomDialogTheme)
                    .setCancelable(false);
            LayoutInflater inflater = LayoutInflater.from(context);
            final View view = inflater.inflate(R.layout.layout_loading_dialog,null, false);

            ((TextView) view.findViewById(R.id.tvTitle)).setText("Obteniendo contactos");
            ((TextView) view.findViewById(R.id.tvDesc)).setText("Espere un momento por favor...");
            alert.setView(view);
            runOnUiThread(() -> {
                ActSelectContacts.this.alert = alert.create();
                ActSelectContacts.this.alert.show();
            });
        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            // The saved emergency-contact JSON is searched as plain text: a number counts as
            // chosen if it appears anywhere in it.
            String phones = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).getString("emergencyContacts", "");

            String[] PROJECTION = new String[]{

                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER};

            ContentResolver cr = getContentResolver();
            // Rows come sorted by display name, and a contact with several numbers yields one row
            // per number.
            Cursor cur = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PROJECTION, null, null, "display_name ASC");

            String phonesAdded = "";

            // A null cursor skips the loop and leaves both lists empty.
            while (cur != null && cur.moveToNext()) {
                // This column is CONTACT_ID, which openPhoto needs to locate the photo.
                long idPhoto = cur.getLong(0);
                String name = cur.getString(1);
                // Only spaces, plus signs and dashes are stripped. For example, "+52 55-1234-5678"
                // becomes "525512345678" (12 characters), and the last-10 cut below makes it
                // "5512345678". Results shorter than 10 characters are dropped.
                String phoneNumber = cur.getString(2).replace(" ", "").replace("+","").replace("-","");
                InputStream img = openPhoto(idPhoto);

                if (phoneNumber.length() >= 10) {
                    // Keep only the last 10 digits and skip numbers already listed
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                    // Seen numbers are joined with commas, and this check is a substring search
                    // over that text.
                    if(!phonesAdded.contains(phoneNumber)) {
                        if(phones.contains(phoneNumber)) {
                            emergencyContacts.add(new FavoriteContact(name, phoneNumber, BitmapFactory.decodeStream(img), getRandomColor(), true));
                        } else {
                            contacts.add(new FavoriteContact(name, phoneNumber, BitmapFactory.decodeStream(img), getRandomColor(), false));
                        }
                    }
                    // Recorded for every number that reaches this point, whether it was added or
                    // not. Later rows with the same digits are skipped, so the first row in name
                    // order wins.
                    phonesAdded += phoneNumber + ",";
                }
            }

            if (cur != null) {
                cur.close();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Dismisses the fetching dialog shown by onPreExecute.
            if(alert != null)
                alert.dismiss();
            // A new adapter replaces any earlier one, so filtering and the save button work on the
            // freshly loaded lists.
            adpContacts = new ListFavoriteContactsAdapter(context,
                    ActSelectContacts.this, emergencyContacts, contacts, true, false, false);
            recyclerView.setAdapter(adpContacts);

            // Only the non-emergency contacts are cached, copied with null photos and fresh
            // colors. The emergency ones are restored in onCreate from their own emergencyContacts
            // key.
            List<FavoriteContact> myContacts = new ArrayList<>();
            for(FavoriteContact c : contacts) {
                myContacts.add(new FavoriteContact(c.getName(), c.getNumber(), null, getRandomColor(), false));
            }
            SharedPreferences.Editor prefrencesEditor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
            Gson gson = new Gson();
            String json = gson.toJson(myContacts);
            prefrencesEditor.putString("myContacts", json);
            prefrencesEditor.apply();
        }
    }
}
