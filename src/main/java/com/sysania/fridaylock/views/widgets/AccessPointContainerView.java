/*
 * Fills an ItemListView with access point rows: setItems hands over the list, and createItemView
 * builds each row. The edit mode and click listener are plain fields read inside createItemView.
 * Rows that were already built keep the state they were built with, because nothing here updates
 * them.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.AccessPointItemBinding;
import com.sysania.fridaylock.models.APModel;

import java.util.ArrayList;

/**
 * One profile_ap_item row per access point, bound through AccessPointItemBinding. Each row keeps
 * its APModel as the tag, for the click listener. In edit mode the rows show the delete text
 * instead of the check mark and take no clicks.
 */
public class AccessPointContainerView extends ItemListView<APModel> {

    private View.OnClickListener clickListener;
    private boolean editMode;

    public AccessPointContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Static entry point that passes the list to the view's setItems.
     */
    public static void setAccessPoints(AccessPointContainerView view, ArrayList<APModel> accessPoints) {
        view.setItems(accessPoints);
    }

    /**
     * Read when rows are built, like setEditMode.
     */
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    protected View createItemView(APModel item) {
        // Inflated without a parent, so the layout params of the row's root are not applied here.
        View root = inflate(getContext(), R.layout.profile_ap_item, null);
        AccessPointItemBinding binding = DataBindingUtil.bind(root);
        binding.setModel(item);
        binding.deleteText.setVisibility(editMode ? VISIBLE : GONE);
        binding.checkView.setVisibility(editMode ? GONE : VISIBLE);
        root.setTag(item);
        // In edit mode no listener is set, so a click does nothing. In normal mode a null
        // clickListener also leaves the row without a handler.
        if (!editMode) {
            root.setOnClickListener(clickListener);
        }
        return root;
    }
}
