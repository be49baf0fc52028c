/*
 * An ItemListView for Lock items that builds each row from settings_lock_item, hands the lock to
 * that row's data binding, and opens LockSettingsActivity for that lock on a tap. setLocks is a
 * static helper that passes a list to setItems.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockInfoBinding;
import com.sysania.fridaylock.models.Lock;
import com.sysania.fridaylock.views.activities.LockSettingsActivity;

import java.util.ArrayList;

public class LockContainerView extends ItemListView<Lock> {
    public LockContainerView(Context context) {
        super(context);
    }

    public LockContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LockContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static void setLocks(LockContainerView view, ArrayList<Lock> locks) {
        view.setItems(locks);
    }

    @Override
    protected View createItemView(Lock item) {
        // A null root returns the row unattached, and layout parameters on the XML root element
        // are not applied.
        View modelItem = inflate(getContext(), R.layout.settings_lock_item, null);
        LockInfoBinding binding = DataBindingUtil.bind(modelItem);
        binding.setLock(item);
        // The lambda captures this row's item, so each row opens settings for its own lock, using
        // this container's context.
        modelItem.setOnClickListener(view -> LockSettingsActivity.start(getContext(), item));
        return modelItem;
    }
}
