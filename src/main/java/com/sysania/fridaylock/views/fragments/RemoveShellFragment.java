/*
 * Page whose view is the root of a RemoveShellViewHolder built from the container, with a title
 * from the remove_shell string resource. It extends the plain support Fragment rather than
 * BaseFragment, so it is not a ScreenHost and gives the holder no host reference.
 */
package com.sysania.fridaylock.views.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.presenters.RemoveShellViewHolder;

public class RemoveShellFragment extends Fragment implements TitleProvider {
    public static RemoveShellFragment newInstance() {
        return new RemoveShellFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return new RemoveShellViewHolder(container).getRoot();
    }

    @Override
    public String getTitle() {
        return getString(R.string.remove_shell);
    }
}
