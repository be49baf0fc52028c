/*
 * Fragment that hosts an InvitePresenter and forwards activity results to it.
 */
package com.sysania.fridaylock.views.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.presenters.InvitePresenter;

public class OnboardingFragment extends BaseFragment {

    private InvitePresenter presenter;
    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The presenter is created once per fragment instance. A view recreated later, for example
        // on return from the back stack, reuses the same presenter and the container it was first
        // given.
        if (presenter == null) {
            presenter = new InvitePresenter(this, container);
        }
        return presenter.getRootView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }
}
