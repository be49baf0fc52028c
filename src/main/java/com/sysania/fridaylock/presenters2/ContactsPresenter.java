/*
 * Keeps the list of contacts chosen in a picker and a chip text field, and enables the view's
 * action once at least one is chosen. A cursor loader yields contacts that feed a ContactAdapter.
 * Tapping a row adds its phone, name, avatar bitmap and photo URI. The chip field filters that
 * adapter as text changes and, on submit, normalizes the text and adds it as a bare number. Every
 * addition first calls view.savePhoto and is stored only when that returns true; removing a chip
 * drops the matching entry, and getContacts turns the chosen list into Contact objects with first
 * and last names.
 */
package com.sysania.fridaylock.presenters2;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.models.Contact;
import com.sysania.fridaylock.models.ContactModel;
import com.sysania.fridaylock.models.CountryModel;
import com.sysania.fridaylock.contracts.PhotoCallbacks;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.ContactLoader;
import com.sysania.fridaylock.utils.PhoneUtils;
import com.sysania.fridaylock.views.adapters.ContactAdapter;
import com.sysania.fridaylock.views.widgets.ChipEditText;

import java.util.ArrayList;
import java.util.List;

public class ContactsPresenter extends BasePresenter {

    /**
     * Chosen contacts in the order they were added; only entries whose savePhoto call returned
     * true are stored here.
     */
    private final List<ContactModel> contacts = new ArrayList<>();
    /**
     * Reused output buffer of getContacts, cleared and refilled on each call, so a list returned
     * earlier changes with later calls.
     */
    private final ArrayList<Contact> resolvedContacts = new ArrayList<>();
    private PhotoCallbacks view;
    /**
     * Built only once a loader returns a non-empty cursor and null until then, which is why the
     * filter and removal paths check it.
     */
    private ContactAdapter chipAdapter;
    private Context context;

    private ContactsPresenter(Context context, PhotoCallbacks view) {
        this.context = context;
        this.view = view;
    }

    public static ContactsPresenter create(Context context, PhotoCallbacks view){
        return new ContactsPresenter(context, view);
    }

    public LoaderManager.LoaderCallbacks<Cursor> createLoaderCallbacks() {
        return new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                return new ContactLoader(context);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
                handleCursor(loader, cursor);
            }

            // On a null or empty cursor no new adapter is made, so the view is handed the previous
            // adapter, or null before any load.
            public void handleCursor(Loader<Cursor> loader, Cursor cursor) {
                if (cursor != null && cursor.getCount() > 0) {
                    // Inside this lambda the name view is the clicked row, not the presenter's
                    // field, so the presenter is passed explicitly through the static
                    // onItemClicked.
                    chipAdapter = new ContactAdapter((view, position) -> onItemClicked(ContactsPresenter.this, view, position));
                    chipAdapter.setContacts(((ContactLoader) loader).getContacts());
                }
                view.setPhotoListener(chipAdapter);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {

            }
        };
    }

    static void onItemClicked(ContactsPresenter presenter, View view, int position) {
        presenter.addContactFromView(view, position);
    }

    /**
     * Precondition: chipAdapter is non-null, which holds because only its own click listener leads
     * here. A number already chosen is not added twice; the view is asked to showPhoto for it
     * instead. The avatar drawable must be a BitmapDrawable for the cast.
     */
    private void addContactFromView(View view, int pos) {
        final ContactModel contact = chipAdapter.getContact(pos);
        if (contact != null) {
            if (!containsPhone(contact.getPhoneNumber())) {
                final ImageView imgAvatar = (ImageView) view.findViewById(R.id.img_avatar);
                Bitmap bitmap = ((BitmapDrawable) imgAvatar.getDrawable()).getBitmap();
                addContact(contact.getPhoneNumber(), contact.getName(), bitmap, contact.getPhotoUri());
                chipAdapter.toggleSelection(view, contact);
            } else {
                this.view.showPhoto(contact.getPhoneNumber());
            }
        }
    }

    /**
     * The label falls back to the phone when name is null or empty, so a typed number is labelled
     * with itself. A failed save leaves contacts untouched and calls onPhotoStart; updateView runs
     * in both cases.
     */
    private void addContact(String phone, String name, Bitmap photo, String photoUrl) {
        final String label = TextUtils.isEmpty(name) ? phone : name;
        final boolean photoSaved = view.savePhoto(phone, label, photo);
        if (photoSaved) {
            contacts.add(new ContactModel(name, phone, photoUrl));
        } else {
            view.onPhotoStart();
        }
        updateView();
    }

    /**
     * Prefixes a number lacking '+' with the calling code, spaces stripped, that starts the
     * profile's own number; the loop does not break, so the last matching country wins. A null
     * profile number or no match returns the input unchanged. The result is capped at 13
     * characters by dropping leading digits: code "+49" and phone "0301234567890" give
     * completePhone of length 16, so substring from 3 keeps "1234567890" and returns
     * "+491234567890". phone must be non-null.
     */
    private String normalizePhone(String phone) {
        if (!phone.startsWith("+")) {
            ArrayList<CountryModel> countries = AppUtils.loadCountries(context);
            final String myPhone = getSettingsStore().getProfile().getPhoneNumber();
            String callingCode = null;
            for (CountryModel country : countries) {
                String code = country.getCallingCode().replace(" ", "");
                if (myPhone != null && myPhone.startsWith(code)) {
                    callingCode = code;
                }
            }
            if (!TextUtils.isEmpty(callingCode)) {
                String completePhone = callingCode + phone;
                if (completePhone.length() > 13) {
                    phone = callingCode + phone.substring(completePhone.length() - 13, phone.length());
                } else {
                    phone = completePhone;
                }
            }
        }
        return phone;
    }

    /**
     * Removes only the first entry with an equal phone and clears its selection in the adapter
     * without a row view; updateView runs even when nothing matched.
     */
    private void removeContact(String phone) {
        ContactModel target = null;
        for (ContactModel contact : contacts) {
            if (phone.equals(contact.getPhoneNumber())) {
                target = contact;
                break;
            }
        }
        if (target != null) {
            contacts.remove(target);
            if (chipAdapter != null) {
                chipAdapter.toggleSelection(null, target);
            }
        }
        updateView();
    }

    public void updateView() {
        view.setPhotoEnabled(contacts.size() > 0);
    }

    /**
     * Exact string equality, so "+491234" and "01234" count as different numbers.
     */
    private boolean containsPhone(String phone) {
        for (ContactModel contact : contacts) {
            if (phone.equals(contact.getPhoneNumber())) {
                return true;
            }
        }
        return false;
    }

    public ChipEditText.ChipListener createChipListener() {
        return new ChipEditText.ChipListener() {
            @Override
            public void onSearchTextChanged(String text, boolean submit) {
                // Submit path: only text that PhoneUtils accepts after normalizing is added, with
                // no name, bitmap or URI, and anything else calls onPhotoStop. Non-submit text
                // only filters the loaded list.
                if (submit) {
                    String phone = ContactsPresenter.this.normalizePhone(text);
                    if (PhoneUtils.isPhoneNumber(phone)) {
                        ContactsPresenter.this.addContact(phone, null, null, null);
                    } else {
                        ContactsPresenter.this.view.onPhotoStop();
                    }
                } else {
                    if (ContactsPresenter.this.chipAdapter != null) {
                        ContactsPresenter.this.chipAdapter.filter(text);
                    }
                }
            }

            @Override
            public void onChipRemoved(ChipEditText.Chip chip) {
                // The chip key is taken as the phone number stored in contacts.
                ContactsPresenter.this.removeContact(chip.getKey());
            }
        };
    }

    /**
     * Splits at the last space when the name has two or more whitespace-separated words: "Anna
     * Maria Smith" gives first "Anna Maria" and last "Smith". A null, empty or one-word name
     * becomes the first name with an empty last name.
     */
    public ArrayList<Contact>  getContacts(){

        if(resolvedContacts.size() !=0){
            resolvedContacts.clear();
        }

        for (ContactModel contact: contacts) {
            if (!TextUtils.isEmpty(contact.getName()) && contact.getName().split("\\s+").length > 1) {
                String firstName = contact.getName().substring(0, contact.getName().lastIndexOf(" "));
                String lastName = contact.getName().substring(contact.getName().lastIndexOf(" ") + 1);
                resolvedContacts.add(new Contact(contact.getPhoneNumber(), firstName, lastName));
            } else {
                resolvedContacts.add(new Contact(contact.getPhoneNumber(), contact.getName(), ""));
            }
        }
        return resolvedContacts;
    }
}
