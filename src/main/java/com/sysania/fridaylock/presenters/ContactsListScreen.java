/*
 * Contact picker screen. The constructor inflates the list layout, creates a ContactsPresenter
 * whose PhotoCallbacks drive the view, wires up the recycler and the chip editor, shows a loading
 * dialog, and starts the contacts loader on the host fragment's LoaderManager. The presenter
 * reports back through those callbacks: it hands over the contact adapter, adds or removes chips,
 * toggles the invite action and raises error dialogs. The invite handler collects the presenter's
 * contacts, stores them in the host fragment's argument bundle under "contacts", and pushes an
 * OnboardingFragment over the content area with a back-stack entry.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.ContactInputBinding;
import com.sysania.fridaylock.models.Contact;
import com.sysania.fridaylock.models.InvitationRequestModel;
import com.sysania.fridaylock.contracts.PhotoCallbacks;
import com.sysania.fridaylock.presenters2.ContactsPresenter;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.views.adapters.ContactAdapter;
import com.sysania.fridaylock.views.fragments.OnboardingFragment;
import com.sysania.fridaylock.views.widgets.ChipEditText;
import com.sysania.fridaylock.views.widgets.ErrorDialog;
import com.sysania.fridaylock.views.widgets.ProgressDialog;

import java.util.ArrayList;

public class ContactsListScreen extends MainThreadHelper {

    private final ContactsPresenter presenter;
    private final ContactInputBinding binding;
    private final ScreenHost host;

    public ContactsListScreen(ViewGroup parent, ScreenHost host) {
        this.host = host;
        binding = DataBindingUtil.inflate(LayoutInflater.from(host.getHostContext()),
                R.layout.fragment_contacts_list, parent, false);
        binding.setContactHandler(this);
        // Every callback uses binding, which is assigned on the line above, so the presenter
        // cannot be created before the layout is inflated.
        presenter = ContactsPresenter.create(host.getHostContext(), new PhotoCallbacks() {

            @Override public void showPhoto(String id) {
                // Removes the chip keyed by this id and closes any open progress dialog.
                binding.chipsEditText.removeChip(id);
                ProgressDialog.dismiss();
            }

            @Override public void setPhotoListener(ContactAdapter adapter) {
                binding.contactList.setAdapter(adapter);
                // The loading dialog opened in the constructor is closed here, posted with a delay
                // of 60 after the adapter is set.
                postOnMainDelayed(ProgressDialog::dismiss, 60);
            }

            @Override public void setPhotoEnabled(boolean enabled) {
                // Selected and enabled state change together, so the invite action looks disabled
                // and acts disabled at the same time.
                binding.secondActionText.setSelected(enabled);
                binding.secondActionText.setEnabled(enabled);
            }

            @Override public void onPhotoStart() {
                ErrorDialog.showError(host.getHostActivity(), R.string.contact_already_added);
            }

            @Override public void onPhotoStop() {
                ErrorDialog.showError(host.getHostActivity(), R.string.phone_not_valid);
            }

            @Override public boolean savePhoto(String number, String id, Bitmap photo) {
                // The boolean returned by addChip is passed back to the presenter unchanged.
                return binding.chipsEditText.addChip(new ChipEditText.Chip(number, id, photo));
            }
        });
        setupRecycler();
        // Shown after setupRecycler and before the loader starts; the setPhotoListener callback
        // closes it later.
        ProgressDialog.showProgress(host.getHostActivity(), R.string.loading_contacts);
        // Loader id 0 with no arguments; the presenter supplies the callbacks and so receives the
        // loaded contact data.
        host.getFragment().getLoaderManager().initLoader(0, null, presenter.createLoaderCallbacks());
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }

    private void setupRecycler() {
        binding.contactList.setLayoutManager(new LinearLayoutManager(host.getHostContext()));
        // Chip edits are routed to a listener built by the presenter, and updateView then asks the
        // presenter to refresh the screen.
        binding.chipsEditText.setListener(presenter.createChipListener());
        presenter.updateView();
    }

    public void onBackClick(View view) {
        host.getHostActivity().onBackPressed();
    }

    public void onInviteClick(View view) {
        AppUtils.hideKeyboard(host.getHostActivity());
        ArrayList<Contact> contacts = presenter.getContacts();
        new InvitationRequestModel().setContacts(contacts);
        // The host fragment's own argument bundle object is extended and handed on, so the new
        // fragment shares that same bundle.
        Bundle args = host.getFragment().getArguments();
        args.putParcelableArrayList("contacts", contacts);
        OnboardingFragment contactsFragment = new OnboardingFragment();
        contactsFragment.setArguments(args);
        // add rather than replace keeps this screen underneath the new fragment, and
        // addToBackStack lets back return here.
        host.getHostFragmentManager().beginTransaction()
                .add(android.R.id.content, contactsFragment)
                .addToBackStack(null)
                .commit();
    }

}
