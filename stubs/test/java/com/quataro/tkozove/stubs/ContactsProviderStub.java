/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * does not have: it answers PhoneLookup filter queries from the rows it holds, matching numbers
 * with PhoneNumberUtils.compare, with the columns asked for: _ID and DISPLAY_NAME, and the photo
 * columns empty, as for a contact without a photo. The start and the tests register it with Robolectric.setupContentProvider.
 */
package com.quataro.tkozove.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStub extends ContentProvider {

    private final List<String[]> rows = new ArrayList<>();

    public void add(String number, String name) {
        rows.add(new String[]{number, name});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        String number = uri.getLastPathSegment();
        for (int i = 0; i < rows.size(); i++) {
            String[] row = rows.get(i);
            if (PhoneNumberUtils.compare(number, row[0])) {
                cursor.newRow().add(PhoneLookup._ID, i + 1).add(PhoneLookup.DISPLAY_NAME, row[1]);
            }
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
