/*
 * Shows locks as checkable rows, each inflated, bound to a Lock and tagged with its binding. One
 * shared change listener forwards every row's check change to the SelectionListener.
 * getSelectedLocks walks the rows and collects the locks whose checkWrapper is checked.
 */
package com.sysania.fridaylock.views.widgets;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockCheckBinding;
import com.sysania.fridaylock.models.Lock;

import java.util.ArrayList;

public class SharedLockContainerView extends LockContainerView {

    private CompoundButton.OnCheckedChangeListener listener;
    private SelectionListener callback;

    public SharedLockContainerView(Context context) {
        super(context);
    }

    public SharedLockContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharedLockContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCallback(SelectionListener callback) {
        this.callback = callback;
    }

    @Override
    protected View createItemView(Lock item) {
        View root = inflate(getContext(), R.layout.item_shared_lock, null);
        LockCheckBinding binding = DataBindingUtil.bind(root);
        bindListener(binding);
        binding.setLock(item);
        // The tag lets collectSelected recover the binding and its lock.
        root.setTag(binding);
        return root;
    }

    private void bindListener(LockCheckBinding binding) {
        binding.checkWrapper.setChangeListener(getListener());
    }

    /**
     * Created once and shared by every row. It reads callback at the moment a change fires, so a
     * callback set after the rows exist still receives events. Nothing is sent while callback is
     * null.
     */
    private CompoundButton.OnCheckedChangeListener getListener() {
        if (listener == null) {
            listener = (buttonView, isChecked) -> {
                if (callback != null) {
                    callback.onChanged();
                }
            };
        }
        return listener;
    }

    public ArrayList<Lock> getSelectedLocks() {
        ArrayList<Lock> ret = new ArrayList<>();
        collectSelected(ret);
        return ret;
    }

    /**
     * Rows without a binding tag are skipped; each remaining row's selection is read from its
     * checkWrapper.
     */
    private void collectSelected(ArrayList<Lock> ret) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Object tag = child.getTag();
            if (tag != null) {
                LockCheckBinding binding = (LockCheckBinding) tag;
                if (binding.checkWrapper.isChecked2()) {
                    ret.add(binding.getLock());
                }
            }
        }
    }

    public interface SelectionListener {
        void onChanged();
    }
}
