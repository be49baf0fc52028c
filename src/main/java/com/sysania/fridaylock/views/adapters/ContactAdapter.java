/*
 * Lists phone contacts with an avatar, name, number and checkbox, and filters them by a typed
 * query. setContacts stores the full list and a filtered copy. filter rebuilds the copy, writes
 * highlighted name or number text back onto each matching model, sorts the copy and refreshes.
 * Binding shows plain fields when the query is empty and the models' spannable fields otherwise.
 * Checked state is kept separately as a list of phone numbers, so it survives filtering and row
 * recycling.
 */
package com.sysania.fridaylock.views.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.App;
import com.sysania.fridaylock.core.callbacks.ItemClickListener;
import com.sysania.fridaylock.models.ContactModel;
import com.sysania.fridaylock.net.GlideHelper;
import com.sysania.fridaylock.views.widgets.CircleCropTransformation;
import com.sysania.fridaylock.views.widgets.CustomTextView;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactViewHolder> {
    private final ItemClickListener listener;
    private final List<ContactModel> filteredContacts = new ArrayList<>();
    /**
     * Selection is keyed by phone number, so two contacts with the same number are checked and
     * unchecked together.
     */
    private final List<String> selectedPhoneNumbers = new ArrayList<>();
    private List<ContactModel> contacts;
    /**
     * Taken from the parent in onCreateViewHolder, which runs before any bind, and used for image
     * loading.
     */
    private Context context;
    private boolean showAll = true;

    public ContactAdapter(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Expects search to be lowercased already. Accents are stripped and the text is lowercased
     * only for finding matches; spans go on the original text, with ends clamped to its length.
     * Example: searching "an" in "Anna" finds index 0, highlights 0 to 2, then searches again from
     * 2 and stops. With no match, the plain string is returned.
     */
    private static CharSequence highlightMatches(String search, String contact) {
        String lowerCase = Normalizer.normalize(contact, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        int index = lowerCase.indexOf(search);
        if (index < 0) return contact;
        Spannable spannable = new SpannableString(contact);
        while (index >= 0) {
            int highlightStart = Math.min(index, contact.length());
            int highlightEnd = Math.min(index + search.length(), contact.length());
            spannable.setSpan(
                    new BackgroundColorSpan(App.getInstance().getResources().getColor(R.color.selector_color)),
                    highlightStart,
                    highlightEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = lowerCase.indexOf(search, highlightEnd);
        }
        return spannable;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_contact, parent, false);
        return new ContactViewHolder(view);
    }

    /**
     * Indexes the filtered list, which is the list that click positions refer to, and returns null
     * past its end.
     */
    public ContactModel getContact(int index) {
        return filteredContacts.size() > index ? filteredContacts.get(index) : null;
    }

    public void setContacts(List<ContactModel> contacts) {
        this.contacts = contacts;
        // The filtered list starts as a full copy, so every contact shows until filter is called.
        filteredContacts.clear();
        filteredContacts.addAll(contacts);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(ContactViewHolder contactViewHolder, int i) {
        ContactModel contact = filteredContacts.get(i);
        contactViewHolder.nameView.setText(showAll ? contact.getName() : contact.getSpannableName());
        contactViewHolder.phoneView.setText(showAll ? contact.getPhoneNumber() : contact.getSpannablePhoneNumber());
        GlideHelper.withFragment(context).load(contact.getPhotoUri())
                .transform(new CircleCropTransformation(context)).placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar).into(contactViewHolder.avatar);
        contactViewHolder.checkBox.setChecked(selectedPhoneNumbers.contains(contact.getPhoneNumber()));
    }

    @Override
    public int getItemCount() {
        return filteredContacts.size();
    }

    /**
     * With a row view, the checkbox is flipped in place without rebinding. With null, the whole
     * list is redrawn from the selection.
     */
    public void toggleSelection(View view, ContactModel contact) {
        boolean hasSelection = selectedPhoneNumbers.contains(contact.getPhoneNumber());
        if (hasSelection) {
            selectedPhoneNumbers.remove(contact.getPhoneNumber());
        } else {
            selectedPhoneNumbers.add(contact.getPhoneNumber());
        }
        if (view != null) {
            ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(!hasSelection);
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * setContacts must have run first, since the full list is read here. The name is tried first,
     * so a contact that matches on both name and number gets only its name highlighted. The name
     * test is case-insensitive but not accent-insensitive, so highlightMatches may still find no
     * match and leave the name plain.
     */
    public void filter(String query) {
        filteredContacts.clear();
        query = query.trim();
        showAll = query.length() == 0;
        if (showAll) {
            filteredContacts.addAll(contacts);
        } else {
            query = query.toLowerCase();
            for (ContactModel contact : contacts) {
                if (contact.getName().toLowerCase().contains(query)) {
                    contact.setName(highlightMatches(query, contact.getName()));
                    contact.setPhoneNumber(contact.getPhoneNumber());
                    filteredContacts.add(contact);
                } else if (contact.getPhoneNumber().contains(query)) {
                    contact.setName(contact.getName());
                    contact.setPhoneNumber(highlightMatches(query, contact.getPhoneNumber()));
                    filteredContacts.add(contact);
                }
            }
        }

        String finalQuery = query;
        // Orders by where the query first appears in the name, earlier first, breaking ties by
        // case-sensitive name. If neither name contains it, orders by where it appears in the
        // number. With an empty query every name contains "" at index 0, so the list ends up in
        // plain name order. Equal number positions return 0, and since the sort is stable, those
        // contacts keep their filtered order.
        Collections.sort(filteredContacts, (con1, con2) -> {
            if (con1.getName().contains(finalQuery) || con2.getName().contains(finalQuery)) {
                if (con1.getName().indexOf(finalQuery) != con2.getName().indexOf(finalQuery)) return con1.getName().indexOf(finalQuery) < con2.getName().indexOf(finalQuery) ? -1 : 1;
                else return con1.getName().compareTo(con2.getName());
            } else if (con1.getPhoneNumber().contains(finalQuery) || con2.getPhoneNumber().contains(finalQuery)) {
                if (con1.getPhoneNumber().indexOf(finalQuery) != con2.getPhoneNumber().indexOf(finalQuery))
                    return con1.getPhoneNumber().indexOf(finalQuery) < con2.getPhoneNumber().indexOf(finalQuery) ? -1 : 1;
                else return 0;
            } else return con1.getName().compareTo(con2.getName());
        });
        notifyDataSetChanged();
    }

    class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView avatar;
        final CustomTextView nameView;
        final CustomTextView phoneView;
        final CheckBox checkBox;

        ContactViewHolder(View itemView) {
            super(itemView);
            this.avatar = itemView.findViewById(R.id.img_avatar);
            this.nameView = itemView.findViewById(R.id.text_contact_name);
            this.phoneView = itemView.findViewById(R.id.text_mobile);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position reported here maps to getContact, which reads the same filtered list.
            if (listener != null) listener.onItemClick(view, getLayoutPosition());
        }
    }
}
