/*
 * Starts the system contact picker and afterwards reads the chosen phone number. pickContact must
 * come first. The Uri that arrives in the activity's result for REQUEST_CODE is then passed to
 * getPhoneNumber, which queries just the NUMBER column of that row.
 */
package com.norvefen.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Picks a phone number from the contacts. The picker lists phone entries, so the returned Uri is
 * a phone data row.
 */
public class ContactPicker {
    /**
     * Callers compare this value with the request code in onActivityResult to recognise the
     * picker's result.
     */
    public static final int REQUEST_CODE = 0x1c0;

    public static void pickContact(@NonNull Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The number of the picked entry, or null if there is none. */
    @Nullable
    public static String getPhoneNumber(@NonNull Activity activity, @Nullable Uri contact) {
        if (contact == null) {
            return null;
        }
        Cursor cursor = activity.getContentResolver().query(contact,
                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // The projection has one column, so index 0 is NUMBER. An empty cursor gives null, and
            // the finally block closes the cursor on every path.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
