/*
 * Reads the device contacts off the UI thread and hands back a list of ContactModel entries, each
 * with a name, an optional photo and typed phone numbers. doInBackground walks the contacts
 * provider sorted by display name and runs one phone query for each contact that reports a number.
 * It folds those phone rows into models, and getPhoneType turns each row's numeric type into a
 * label. onPostExecute then passes the list to the delegate on the UI thread, so the delegate has
 * to be set before the task finishes.
 */
package solravo.voz;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

import solravo.voz.Model.ContactModel;
import solravo.voz.Model.MobileNumberModel;

/**
 * Runs as an AsyncTask: doInBackground runs on a worker thread, then onPostExecute runs on the UI
 * thread with the list that doInBackground returned.
 */
public class AsyncContactQuery extends AsyncTask<AsyncContactQuery.AsyncContactParams, Void, ArrayList<ContactModel>> {

    private final String TAG = "AsyncContactQuery";
    private Context context;

    //This interface helps us when this async return the query result, calling the method onFinishContactQuery.
    public interface ContactResponse {
        void onFinishContactQuery(ArrayList<ContactModel> result);
    }

    /**
     * Set by the caller before execute; if it is left null, onPostExecute drops the result.
     */
    public ContactResponse delegate = null;

    /**
     * Holds the input handed to execute; doInBackground takes the first element of its varargs and
     * uses its context to reach the ContentResolver for the contact, phone and photo queries.
     */
    public static class AsyncContactParams {

        public Context context;
        public String selection;
        public String selectionArgs;
    }

    private final String[] mCursorProjection = new String[]{
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.HAS_PHONE_NUMBER
    };

    private final String[] mCursorInfoProjection = new String[]{
            ContactsContract.CommonDataKinds.Phone.NUMBER
    };

    /**
     * Builds one ContactModel per contact that has phone rows, in the order the contacts cursor
     * returns them. For example, a contact Ana with two phone rows gets one model holding both
     * numbers, while a contact whose HAS_PHONE_NUMBER is 0 is skipped without a phone query.
     * Models are only created while reading a phone row, so every returned model has at least one
     * number, which the adapter's first-number lookup depends on.
     */
    @Override
    protected ArrayList<ContactModel> doInBackground(AsyncContactParams... asyncContactParams) {

        ArrayList<ContactModel> contactResult = new ArrayList<>();

        ContentResolver contentResolver = asyncContactParams[0].context.getContentResolver();
        // Sorts on the display_name column, the one behind Contacts.DISPLAY_NAME, so the list
        // comes back in the provider's alphabetical order of names.
        String sortOrder = "display_name ASC";

        // A null projection returns every column, including the _ID, DISPLAY_NAME and
        // HAS_PHONE_NUMBER values read below.
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, sortOrder);

        if(cursor.getCount() > 0){ //If we get at least one contact.

            while(cursor.moveToNext()){

                //Get the contact id
                final String contactId = cursor.getString(
                        cursor.getColumnIndex(ContactsContract.Contacts._ID));

                //Check if the contact has at least one number
                int hasMobileNumber = cursor.getInt(
                        cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                // A contact flagged as having numbers but with no matching phone rows still yields
                // no model, because the inner loop never runs for it.
                if(hasMobileNumber > 0) {
                    //Query the contact mobile numbers
                    Cursor contactInfoCursor = contentResolver.query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +
                                    " = ?",
                            new String[]{contactId},
                            null
                    );

                    // The id string is parsed to a long to build the contact URI; the stream is
                    // null when the contact has no photo, which leaves photo null.
                    InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(asyncContactParams[0].context.getContentResolver(),
                            ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, new Long(contactId)));
                    // Decoded once per contact and given only to the model created for its first
                    // phone row; a stream that cannot be decoded also leaves it null.
                    Bitmap photo = null;
                    if (inputStream != null) {
                        photo = BitmapFactory.decodeStream(inputStream);
                    }

                    //We obtain the info from the contact
                    while(contactInfoCursor.moveToNext()){

                        //If we used this saved contact at least once
                        if(contactResult.size() != 0){
                            //If the contact exists in the list
                            if(contactId == contactResult.get(contactResult.size()-1).id){
                                //Adding the phone number to the existing contact
                                contactResult.get(contactResult.size() - 1).mobileNumber.add(
                                        new MobileNumberModel(
                                                contactInfoCursor.getString(contactInfoCursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.Phone.NUMBER)),
                                                getPhoneType(contactInfoCursor)
                                        )
                                );
                            }else{ //If the contact doesn't exists in the list
                                //Adding a new contact in the list
                                ContactModel contactModel = new ContactModel();
                                // Only the last model is checked, because all phone rows of one
                                // contact are read together. The == test there compares references
                                // and holds for this contact's later rows, since this assignment
                                // gives the model this same contactId object.
                                contactModel.id = contactId;
                                // The name comes from the outer cursor, which is still on this
                                // contact's row.
                                contactModel.name = cursor.getString(
                                        cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                                contactModel.photo = photo;
                                contactModel.mobileNumber.add(
                                        new MobileNumberModel(
                                                contactInfoCursor.getString(contactInfoCursor.getColumnIndex(
                                                        ContactsContract.CommonDataKinds.Phone.NUMBER)
                                                ),
                                                getPhoneType(contactInfoCursor)
                                        )
                                );
                                contactResult.add(contactModel);
                            }
                        }else{ //Add the first contact into the list
                            // Same construction as the branch above, for the first phone row read
                            // while the list is still empty.
                            ContactModel contactModel = new ContactModel();
                            contactModel.id = contactId;
                            contactModel.name = cursor.getString(
                                    cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                            contactModel.photo = photo;
                            contactModel.mobileNumber.add(
                                    new MobileNumberModel(
                                            contactInfoCursor.getString(contactInfoCursor.getColumnIndex(
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER)
                                            ),
                                            getPhoneType(contactInfoCursor)
                                    )
                            );
                            contactResult.add(contactModel);
                        }
                    }

                    //Once we looked up the contact number, we free up the memory
                    contactInfoCursor.close();
                }
            }

            //Once we looked up the agenda, we free up the memory
            cursor.close();
        }

        return contactResult;
    }

    /**
     * Runs on the UI thread after doInBackground returns, so the delegate can update views
     * directly.
     */
    @Override
    protected void onPostExecute(ArrayList<ContactModel> result) {
        super.onPostExecute(result);
        if (delegate != null) {
            delegate.onFinishContactQuery(result);
        }
    }

    //Returns the phone type in String
    public String getPhoneType(Cursor cursor) {
        // Expects the cursor on a phone row that includes the TYPE column. TYPE_CUSTOM returns a
        // fixed label without reading the row's own custom label, and types not listed, such as
        // TYPE_PAGER, leave the empty string.
        String phonetype = "";
        switch( cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)) )
        {
            case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
                phonetype = "Personalizado";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME:
                phonetype = "Fax Casa";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
                phonetype = "Fax Trabajo";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                phonetype = "Casa";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN:
                phonetype = "Principal";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                phonetype = "Movil";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER:
                phonetype = "Otro";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER_FAX:
                phonetype = "Fax Otro";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                phonetype = "Trabajo";
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_ASSISTANT:
                phonetype = "Asistente";
                break;
        }
        return phonetype;
    }
}
