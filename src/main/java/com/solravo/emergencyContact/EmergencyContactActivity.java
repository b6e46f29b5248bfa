/*
 * Lists the user's emergency contacts, which are kept as a JSON array under emergencyContacts in
 * the shared preferences file, and lets the user add or remove them. getEmergencyContacts reloads
 * that list on every start, restart and resume, shows it through ListFavoriteContactsAdapter, and
 * hides the add row once there are five contacts. Contacts picked in ActSelectContacts come back
 * through onActivityResult and replace the stored list. Removal goes through the adapter's
 * showPopupMenu callback, which saves the shortened list and sends the remaining numbers, with the
 * stored coupon id, to EmergencyContactsAPI. That API's callbacks show a loading dialog, then
 * dismiss it and reload the list on success.
 */
package com.solravo.emergencyContact;

import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.Random;

public class EmergencyContactActivity extends AppCompatActivity implements ListFavoriteContactsAdapter.CallBack, EmergencyContactsAPI.OnEmergencyContactsResult {
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    private LinearLayout llAddContacts;
    /**
     * Holds the last list read from preferences; showPopupMenu filters this copy, so it must match
     * what is on screen.
     */
    private List<FavoriteContact> contacts = new ArrayList<>();
    private AlertDialog alert;
    private Boolean suspendCoupon;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_contact);
        llAddContacts = findViewById(R.id.llAddContacts);
        // Request code 100 opens the picker, and onActivityResult stores whatever list the picker
        // returns.
        findViewById(R.id.llAddContacts).setOnClickListener(view -> startActivityForResult(new Intent(EmergencyContactActivity.this,ActSelectContacts.class), 100));
        findViewById(R.id.imageButton).setOnClickListener(view ->    finish());
    }

    private void getEmergencyContacts(){
        SharedPreferences prefs = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE);
        Gson gson = new Gson();
        // An empty default means nothing has been saved yet; in that case the add row stays
        // visible and the list view is left untouched.
        String json = prefs.getString("emergencyContacts", "");
        Log.e("jsonnnnnnnnnnnnnn","aaa"+json);
        if(json.isEmpty()){
            llAddContacts.setVisibility(View.VISIBLE);
        }else {
            Type type = new TypeToken<List<FavoriteContact>>() {
            }.getType();
            // Replaces the field with the decoded list, so later removals work against what was
            // just loaded.
            contacts = gson.fromJson(json, type);

            // Five is the cap: with 5 or more contacts the add row disappears, and with 0 to 4 it
            // stays.
            if (contacts.size() >= 5) {
                llAddContacts.setVisibility(View.GONE);
            } else {
                llAddContacts.setVisibility(View.VISIBLE);
            }
            RecyclerView recyclerView = findViewById(R.id.rvContacts);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // A new adapter is built on each reload rather than updating an existing one.
            ListFavoriteContactsAdapter adpContacts = new ListFavoriteContactsAdapter(this, this, null, contacts, false, false, false);
            recyclerView.setAdapter(adpContacts);
        }

    }

    /**
     * Picks one of eight fixed colors with equal odds: nextInt(8) returns 0 to 7, and 7 falls
     * through to the default case.
     */
    private String getRandomColor(){
        Random rand = new Random();
        switch (rand.nextInt(8)) {
            case 0:
                return "#64BC90";
            case 1:
                return "#FA8475";
            case 2:
                return  "#FB637A";
            case 3:
                return  "#B766C3";
            case 4:
                return "#5772FC";
            case 5:
                return  "#3AB15C";
            case 6:
                return  "#D9DB31";
            default:
                return  "#2D9DDD";
        }
    }

    /**
     * Reads the contact's photo from the contacts provider and returns its stored bytes as a
     * stream. It returns null when the query gives no cursor, no row exists or the photo column is
     * empty.
     */
    public InputStream openPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        Cursor cursor = this.getContentResolver().query(photoUri,
                new String[] {ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    return new ByteArrayInputStream(data);
                }
            }
        } finally {
            // Closed in finally so the cursor is released on every path, including the one that
            // returns the stream.
            cursor.close();
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            ArrayList<FavoriteContact> favoriteContacts = (ArrayList<FavoriteContact>) data.getSerializableExtra("favoriteContacts");
            SharedPreferences.Editor editor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
            // saveContact is true only when at least one contact was picked; an empty pick still
            // overwrites the stored list with [].
            editor.putBoolean("saveContact", !favoriteContacts.isEmpty());
            Gson gson = new Gson();
            String json = gson.toJson(favoriteContacts);
            editor.putString("emergencyContacts", json);
            editor.apply();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart and onResume both run on each return to the screen, so the list is re-read each
        // time, including right after onActivityResult has saved new picks.
        getEmergencyContacts();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        getEmergencyContacts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getEmergencyContacts();
    }

    @Override
    public void notifyDataSetChanged() {

    }


    @Override
    public void showPopupMenu(View view, String phone) {
        PopupMenu popup = new PopupMenu(this, view);
        popup.getMenu().add("Quitar");

        // Keeps every entry whose number differs from the tapped one, so all duplicates of that
        // number go. The kept numbers are joined as quoted, comma-separated values.
        popup.setOnMenuItemClickListener(item -> {
            String phones = "";
            List<FavoriteContact> newFavoriteContacts = new ArrayList<>();
            for (FavoriteContact contact: contacts){
                if(!contact.getNumber().equals(phone)) {
                    newFavoriteContacts.add(contact);
                    phones += "\""+contact.getNumber()+"\",";
                }
            }

            // At least one contact must remain; if none would, nothing is saved or sent and only a
            // message is shown.
            if(newFavoriteContacts.isEmpty()){
                Toast.makeText(this, "Tienes que tener al menos 1 contacto de emergencia.", Toast.LENGTH_SHORT).show();
            }else {
                SharedPreferences.Editor editor = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).edit();
                Gson gson = new Gson();
                String json = gson.toJson(newFavoriteContacts);
                editor.putString("emergencyContacts", json);
                // The shortened list is saved before the server call, so it stays removed locally
                // whatever that call returns.
                editor.apply();

                String cupon_id = getSharedPreferences(MY_SHARED_PREFRENCE, MODE_PRIVATE).getString("idCoupon", "");
                // Cuts the trailing comma: with numbers A and B kept, "A","B", becomes "A","B".
                // phones cannot be empty here, because the check above guarantees at least one
                // number was appended.
                EmergencyContactsAPI emergencyContactsAPI = new EmergencyContactsAPI(cupon_id, phones.substring(0, phones.length() - 1));
                // Routes the API's doInBackground and processQRCheckResult callbacks back to this
                // screen.
                emergencyContactsAPI.delegate = EmergencyContactActivity.this;
                emergencyContactsAPI.execute();
            }

            return true;
        });
        popup.show();
    }


    @Override
    public void call(FavoriteContact contact) {

    }

    @Override
    public void doInBackground() {
        // The dialog is built here but created and shown through runOnUiThread, so showing it
        // works whichever thread calls this method.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertCustomDialogTheme);
        builder.setCancelable(false);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.layout_loading_dialog, null, false);
        ((TextView) dialogLayout.findViewById(R.id.tvTitle)).setText("Guardando contactos");
        ((TextView) dialogLayout.findViewById(R.id.tvDesc)).setText("Espere un momento por favor...");
        builder.setView(dialogLayout);
        runOnUiThread(() -> {
            alert = builder.create();
            alert.show();
        });
    }

    @Override
    public void processQRCheckResult(Boolean success, String message) {
        // alert is still null if doInBackground never showed the dialog.
        if(alert != null){
            alert.dismiss();
        }
        if(success){
            // On success the list is re-read from preferences; on failure the dialog just closes.
            getEmergencyContacts();
        }
    }
}
