/*
 * Background loader that reads every phone row from the contacts provider and builds ContactModel
 * entries with normalized numbers, ordered by each contact's primary sort key. Rows are keyed by
 * sort key plus raw number in a TreeMap, so the same number for the same contact appears once and
 * the values come out sorted. The cursor is still returned to the loader framework, while callers
 * read the built list through getContacts.
 */
package com.sysania.fridaylock.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.support.v4.content.CursorLoader;

import com.sysania.fridaylock.models.ContactModel;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

public class ContactLoader extends CursorLoader {

    /**
     * Filled by each loadInBackground and never cleared, so a second load appends again.
     */
    private final List<ContactModel> contacts = new ArrayList<>();

    public ContactLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        SortedMap<String, ContactModel> allContacts = new TreeMap<>();
        Cursor numberCursor = getContext().getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        if (numberCursor != null && numberCursor.getCount() > 0) {
            while (numberCursor.moveToNext()) {
                String sortKey = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.Contacts.SORT_KEY_PRIMARY));
                String phoneNumber = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                String photoThumbUrl = numberCursor.getString(numberCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

                allContacts.put(sortKey + phoneNumber, new ContactModel(sortKey, PhoneUtils.normalizePhone(phoneNumber), photoThumbUrl));
            }
        }

        contacts.addAll(allContacts.values());
        return numberCursor;
    }

    public List<ContactModel> getContacts() {
        return contacts;
    }
}
