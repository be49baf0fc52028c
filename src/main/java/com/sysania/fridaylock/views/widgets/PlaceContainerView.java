/*
 * Lists places as inflated rows, each bound through data binding to its place and to that place's
 * locks. setPlaces passes the list to ItemListView.setItems.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockListBinding;
import com.sysania.fridaylock.models.Place;

import java.util.ArrayList;

public class PlaceContainerView extends ItemListView<Place> {


    public static void setPlaces(PlaceContainerView view, ArrayList<Place> places) {
        view.setItems(places);
    }


    public PlaceContainerView(Context context) {
        super(context);
    }

    public PlaceContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaceContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View createItemView(Place item) {
        // Each row is inflated without a parent, then its binding receives the place and the
        // place's locks.
        View root = inflate(getContext(), R.layout.settings_place_item, null);
        LockListBinding binding = DataBindingUtil.bind(root);
        binding.setPlace(item);
        binding.setLocks(item.getLocks());
        return root;
    }

    /**
     * Reports to ItemListView that this list has no dividers.
     */
    @Override
    protected boolean hasDivider() {
        return false;
    }
}
