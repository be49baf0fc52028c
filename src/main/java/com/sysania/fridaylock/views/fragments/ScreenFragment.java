/*
 * Fragment whose view is the root view of a ContactsListScreen; the constructor takes the
 * container first and this fragment second, the reverse of the sibling presenters.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.ContactsListScreen;

public class ScreenFragment extends BaseFragment {

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new ContactsListScreen(container, this).getRootView();
    }


}
