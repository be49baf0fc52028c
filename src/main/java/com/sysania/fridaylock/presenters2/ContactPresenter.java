/*
 * Handles the contact button: a click checks whether both the stored email and the profile phone
 * number are empty, and either tells the view the contact is missing or passes the clicked view's
 * context to f.a along with a ConnectPermissionCallback and a ScanPermissionCallback built around
 * the same view, whose a() methods call onPermissionGranted and onPermissionDenied.
 */
package com.sysania.fridaylock.presenters2;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.sysania.fridaylock.contracts.LoadCallbacks;
import com.github.euzee.permission.a_2;
import com.github.euzee.permission.f;

public class ContactPresenter extends BasePresenter {
    private final LoadCallbacks view;

    private ContactPresenter(LoadCallbacks view) {
        this.view = view;
    }

    public static ContactPresenter create(LoadCallbacks view) {
        return new ContactPresenter(view);
    }

    private String getPhoneNumber() {
        // With no stored profile the phone number counts as empty, so only the email can satisfy
        // the check.
        return getSettingsStore().getProfile() != null ? getSettingsStore().getProfile().getPhoneNumber() : "";
    }

    public View.OnClickListener getClickListener() {
        // The lambda parameter shadows the field, so the callback interface is reached as
        // this.view while the clicked View only supplies the context.
        return view -> {
            if (isInputEmpty()) {
                this.view.onContactMissing();
            } else {
                requestPermissionAndInvite(view.getContext());
            }
        };
    }

    private boolean isInputEmpty() {
        // The input counts as present when either value is set; only when both are empty is
        // onContactMissing reported.
        return TextUtils.isEmpty(getSettingsStore().getEmail()) && TextUtils.isEmpty(getPhoneNumber());
    }


    private void requestPermissionAndInvite(Context context) {
        f
                .a(context, new a_2()
                        .a(ConnectPermissionCallback.create(view))
                        .a(ScanPermissionCallback.create(view))
                        .a());
    }

}
