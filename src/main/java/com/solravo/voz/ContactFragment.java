/*
 * Lists the device's contacts that have a phone number, filters them from a search box, and opens
 * CallDialogActivity for the one the user calls. On first use, when nothing is cached under
 * "myContacts", the ContactList task shows a non-cancelable loading dialog and reads every phone
 * row ordered by name. It reduces each number to its last 10 digits, drops short numbers and
 * repeats, and builds FavoriteContact entries with a photo and a random color. When the task
 * completes, it installs the adapter and saves a photo-less copy as JSON. Later view creations
 * deserialize that JSON instead of querying. The task and the view share the contacts,
 * adpContacts, alert and recyclerView fields, and the host activity must implement
 * OnContactInteractionListener.
 */
package com.solravo.voz;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solravo.emergencyContact.ListAdapters.ListFavoriteContactsAdapter;
import com.solravo.emergencyContact.Models.FavoriteContact;

import io.cordova.payjoy.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import solravo.voz.AsyncContactQuery;
import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ContactFragment.OnContactInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ContactFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactFragment extends Fragment implements AsyncContactQuery.ContactResponse, ListFavoriteContactsAdapter.CallBack {

    private final String TAG = "ContactFragment";
    RecyclerView recyclerView;
    SearchView contactSearchView;
    ProgressBar progressBar;
    private ListFavoriteContactsAdapter adpContacts;
    private OnContactInteractionListener mListener;
    ArrayList<ContactModel> mData = new ArrayList<>();
    private boolean LOADED_CONTACTS = false;
    /**
     * Name of the preferences file that caches the contact list as JSON under "myContacts".
     */
    public static final String MY_SHARED_PREFRENCE = "MyPrefsFile";
    /**
     * On first load, ContactList fills this list on its background thread. In the cached path it
     * is replaced wholesale by the deserialized list. Either way, the adapter is given this same
     * list object.
     */
    private List<FavoriteContact> contacts = new ArrayList<>();
    /**
     * Created and shown in ContactList.onPreExecute and dismissed in onPostExecute.
     */
    private AlertDialog alert;

    public ContactFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment ContactFragment.
     */
    public static ContactFragment newInstance() {
        ContactFragment fragment = new ContactFragment();


        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        contactSearchView = view.findViewById(R.id.contactSearch);
        // The search box is expanded and left un-iconified, then its focus is cleared, so it
        // appears open but unfocused when the view shows.
        contactSearchView.setActivated(true);
        contactSearchView.onActionViewExpanded();
        contactSearchView.setIconified(false);
        contactSearchView.clearFocus();
        progressBar = view.findViewById(R.id.contactProgress);
        Context context = view.getContext();
        recyclerView = view.findViewById(R.id.contactRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        SharedPreferences prefs = requireContext().getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);

        // A missing or empty "myContacts" value means nothing is cached yet. Once onPostExecute
        // has saved a list, this branch reads the cache every time and the device is not queried
        // again by this code.
        if (prefs.getString("myContacts", "").isEmpty()) {
            ContactList contactList = new ContactList(requireContext(), requireActivity());
            contactList.execute();
        } else {
            Gson gson = new Gson();
            Type type = new TypeToken<List<FavoriteContact>>() {
            }.getType();
            String jsonMyContacts = prefs.getString("myContacts", "");
            // Entries read here carry a null photo, because the copy saved in onPostExecute sets
            // the image to null.
            contacts = gson.fromJson(jsonMyContacts, type);
            adpContacts = new ListFavoriteContactsAdapter(requireContext(), this, null, contacts, false, true, false);
            recyclerView.setAdapter(adpContacts);
        }


        contactSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and every text change both run the adapter's filter; returning false
                // leaves the search view's own handling in place.
                adpContacts.getFilter().filter(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adpContacts.getFilter().filter(newText);
                return false;
            }
        });

        contactSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets the search view's default close behavior run.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails here with a RuntimeException at attach time.
        if (context instanceof OnContactInteractionListener) {
            mListener = (OnContactInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnContactInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Empty implementation required by the adapter's callback interface.
     */
    @Override
    public void notifyDataSetChanged() {

    }


    /**
     * Empty callback; the list shown here comes from ContactList or from the cache.
     */
    @Override
    public void onFinishContactQuery(ArrayList<ContactModel> result) {
    }

    /**
     * Empty callback, so no popup menu opens.
     */
    @Override
    public void showPopupMenu(View v, String number) {

    }

    @Override
    public void call(FavoriteContact contact) {
        // The chosen contact is wrapped in a ContactModel with its single number labeled "Movil",
        // so CallDialogActivity lists exactly one number; "contact" is the key that activity
        // reads.
        Intent intent = new Intent(requireActivity(), CallDialogActivity.class);

        ContactModel contactModel = new ContactModel();
        contactModel.setName(contact.getName());
        ArrayList<MobileNumberModel> numbers = new ArrayList<>();
        numbers.add(new MobileNumberModel(contact.getNumber(), "Movil"));
        contactModel.setMobileNumber(numbers);
        intent.putExtra("contact", contactModel);
        requireActivity().startActivity(intent);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnContactInteractionListener {
        void onContactInteraction();
    }

    /**
     * Returns the contact's photo as an in-memory stream, or null when there is no cursor, no row,
     * or no blob. The bytes are copied out before the cursor closes, so the stream stays usable
     * afterwards. It runs on the loading task's thread, so it reads through the task's resolver,
     * which stays usable after the fragment is detached.
     */
    public InputStream openPhoto(ContentResolver cr, long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        // Only the PHOTO column is requested, so the blob sits at index 0 of the first row.
        Cursor cursor = cr.query(photoUri, new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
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
            // Closing in finally covers both the early return with a stream and the fall-through
            // to null.
            cursor.close();
        }
        return null;
    }

    private String getRandomColor() {
        Random rand = new Random();
        // nextInt(8) gives 0 to 7. Values 0 to 6 pick a case, and 7 falls through to the last
        // string, so each of the eight strings is equally likely; for example, i = 7 returns
        // "#2D9DDD".
        int i = rand.nextInt(8);
        switch (i) {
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
        }
        return "#2D9DDD";
    }

    // [START AsyncListContactsTask]
    public class ContactList extends AsyncTask<String, Void, String> {
        /**
         * As an inner class, the task reads and writes the enclosing fragment's contacts, alert,
         * adpContacts and recyclerView fields, and calls its openPhoto and getRandomColor.
         */
        private Context context;
        private Activity activity;


        public ContactList(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Alerta
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertCustomDialogTheme);
            builder.setCancelable(false); // User can't cancel dialog

            // View
            LayoutInflater inflater = LayoutInflater.from(context);

            View viewInflated = inflater.inflate(R.layout.layout_loading_dialog, null, false);

            TextView tvTitle = viewInflated.findViewById(R.id.tvTitle);
            tvTitle.setText("Obteniendo contactos");

            TextView tvDesc = viewInflated.findViewById(R.id.tvDesc);
            tvDesc.setText("Espere un momento por favor...");

            builder.setView(viewInflated);

            // Show
            activity.runOnUiThread(() -> {
                // onPreExecute runs on the thread that called execute, here the main thread from
                // onCreateView, so this block runs at once and the dialog is showing before
                // doInBackground starts.
                alert = builder.create();
                alert.show();
            });
        }

        @Override
        protected String doInBackground(String... params) {
            // Column order matters: the loop below reads the contact ID, name and number by index
            // 0, 1 and 2.
            String[] projection = {ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER};
            ContentResolver cr = context.getContentResolver();

            // The phone table holds one row per number, so a contact with several numbers produces
            // several rows under the same name; the ascending name order decides which row keeps a
            // number that appears more than once.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            // Comma-separated record of every 10-digit number seen so far, checked with contains
            // before a contact is added.
            String phones = "";
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String contactName = cursor.getString(1);
                String contactNumber = cursor.getString(2);

                // Every character but the digits is removed. For example, "+52 55-1234-5678"
                // becomes "525512345678", and the last 10 digits give "5512345678".
                contactNumber = contactNumber.replaceAll("\\D", "");
                // The photo is opened for every row before the length check, so rows that are
                // skipped still cost one photo query.
                InputStream input = openPhoto(cr, id);

                // Numbers with fewer than 10 digits after stripping are skipped entirely.
                if (contactNumber.length() >= 10) {
                    contactNumber = contactNumber.substring(contactNumber.length() - 10);

                    // Every stored entry is exactly 10 digits, so a match here is an exact
                    // duplicate; the first contact in name order keeps the number.
                    if (!phones.contains(contactNumber)) {

                        // Chequear de no poner celulares repetidos
                        contacts.add(new FavoriteContact(
                                contactName,
                                contactNumber,
                                BitmapFactory.decodeStream(input),
                                getRandomColor(),
                                false
                        ));
                    }

                    // Separator keeps a number from matching across two stored numbers
                    phones += contactNumber + ",";
                }
            }

            // The cursor is closed only after the loop has read every row.
            if (cursor != null) {
                cursor.close();
            }

            // The result string is not used; onPostExecute works from the contacts field instead.
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Null when the dialog was never created.
            if (alert != null) {
                alert.dismiss();
            }

            // onPostExecute runs on the main thread after doInBackground, so the list filled in
            // the background is handed to a new adapter here.
            adpContacts = new ListFavoriteContactsAdapter(this.context, ContactFragment.this, null, contacts, true, true, false);
            recyclerView.setAdapter(adpContacts);

            // The cached copy stores a null image, so the JSON carries no bitmap data. Each entry
            // also gets a new random color, so colors after a restart need not match the ones
            // shown now.
            List<FavoriteContact> myContacts = new ArrayList<>();
            for (FavoriteContact contact : contacts) {

                myContacts.add(new FavoriteContact(
                        contact.getName(),
                        contact.getNumber(),
                        null,
                        getRandomColor(),
                        false
                ));
            }

            SharedPreferences prefs = this.context.getSharedPreferences(MY_SHARED_PREFRENCE, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Gson gson = new Gson();
            String myJson = gson.toJson(myContacts);
            editor.putString("myContacts", myJson);

            // apply commits the edit in memory at once and writes the file in the background.
            editor.apply();
        }
    }
    // [END AsyncListContactsTask]
}
