/*
 * Builds the history screen for one place. The constructor inflates the fragment_history layout
 * through data binding, binds the place and fills the recycler view with that place's activity
 * entries through an ActivityAdapter. The view is not attached to the parent, so the caller adds
 * the view from getRootView to its hierarchy. getStatusIcon is static and uses no instance state;
 * it turns a status string into a drawable through the inherited getDrawable.
 */
package com.sysania.fridaylock.presenters;

import android.databinding.DataBindingUtil;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.PlaceItemBinding;
import com.sysania.fridaylock.models.Place;
import com.sysania.fridaylock.views.adapters.ActivityAdapter;

public class HistoryViewModel extends MainThreadHelper {

    private final ScreenHost host;
    private final PlaceItemBinding binding;

    public HistoryViewModel(ScreenHost host, ViewGroup parent, Place place) {
        this.host = host;
        // Passing false for attachToRoot means parent only supplies layout parameters; the
        // inflated view is not added to it here.
        binding = DataBindingUtil.inflate(LayoutInflater.from(host.getHostContext()),
                R.layout.fragment_history, parent, false);
        binding.setPlace(place);
        // Runs after binding is assigned because setupHistoryList reads binding.recyclerView.
        setupHistoryList(place);
    }

    /**
     * Maps a history status to its icon. An unlisted status leaves drawableRes at 0, which is
     * passed to getDrawable unchanged. A null status throws NullPointerException in the switch.
     */
    public static Drawable getStatusIcon(String status) {
        int drawableRes = 0;
        switch (status) {
            case "opened":
                drawableRes = R.drawable.ic_lock_opened;
                break;
            case "closed":
                drawableRes = R.drawable.ic_lock_closed;
                break;
            case "invite":
                drawableRes = R.drawable.ic_user_invited;
                break;
            case "access_deleted":
                drawableRes = R.drawable.ic_user_deleted;
                break;
            case "geoopen":
                drawableRes = R.drawable.ic_lock_opened_geo;
                break;
            case "access_modified":
                drawableRes = R.drawable.ic_access_modified;
                break;
        }
        return getDrawable(drawableRes);
    }

    private void setupHistoryList(Place place) {
        // A default LinearLayoutManager lays the entries out as a single vertical list.
        binding.recyclerView.setLayoutManager(new LinearLayoutManager(host.getHostContext()));
        binding.recyclerView.setAdapter(new ActivityAdapter(place.getActivity()));
    }

    public View getRootView() {
        return binding != null ? binding.getRoot() : null;
    }
}
