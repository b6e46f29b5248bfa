/*
 * Serves a fixed in-memory contacts table through a content provider. PHONES holds the rows, reset
 * refills it with three defaults, and query builds a MatrixCursor for the phone-data and contacts
 * URIs; any other URI gets an empty cursor. PHONES is static, so rows persist between tests until
 * reset runs, and insert, update and delete change nothing.
 */
package io.cordova.payjoy;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts, as the host's contacts provider serves them under Robolectric. */
public class HostContacts extends ContentProvider {
    /** Rows of {contact id, name, number}; one row per number. */
    public static final List<String[]> PHONES = new ArrayList<>();

    public static void reset() {
        PHONES.clear();
        add("1", "Ana López", "+52 55-1234-5678");
        add("2", "Bruno Díaz", "5587654321");
        add("3", "Carla Ruiz", "55 1111 2222");
    }

    public static void add(String id, String name, String number) {
        PHONES.add(new String[]{id, name, number});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String path = uri.getPath() == null ? "" : uri.getPath();
        boolean phones = path.startsWith("/data/phones");
        boolean contacts = path.equals("/contacts");
        // With no projection, the cursor gets these eight columns; any requested column the switch
        // below does not know comes back null.
        String[] columns = projection != null ? projection : new String[]{"_id", "contact_id", "display_name",
                "data1", "data2", "has_phone_number", "photo_uri", "photo_thumb_uri"};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!phones && !contacts) {
            return cursor;
        }
        List<String> seen = new ArrayList<>();
        List<String[]> rows = new ArrayList<>(PHONES);
        // Rows are copied and then sorted by name, so results come in name order whatever order
        // add was called in, and PHONES itself stays unsorted.
        rows.sort((a, b) -> a[1].compareTo(b[1]));
        for (String[] row : rows) {
            // For the contacts URI, an id already seen is skipped, giving one row per contact. For
            // phone data, a selection mentioning contact_id keeps only rows whose id equals the
            // first argument, so args {"2"} yields just the row with id 2.
            if (contacts && seen.contains(row[0])) continue;
            if (phones && selection != null && selection.contains("contact_id") && args != null && !args[0].equals(row[0])) continue;
            seen.add(row[0]);
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                switch (columns[i]) {
                    case "_id": values[i] = row[0]; break;
                    case "contact_id": values[i] = row[0]; break;
                    case "display_name": values[i] = row[1]; break;
                    case "data1": values[i] = row[2]; break;
                    case "data2": values[i] = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE; break;
                    case "has_phone_number": values[i] = 1; break;
                    default: values[i] = null;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
