/*
 * Shows locks in a RecyclerView using data binding, where each row is driven by a
 * LockSwitchViewModel built around that row's binding. The view model is created once per view
 * holder and then reused for every lock bound to it.
 */
package com.sysania.fridaylock.views.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.LockItemBinding;
import com.sysania.fridaylock.presenters.LockSwitchViewModel;
import com.sysania.fridaylock.models.Lock;

import java.util.List;

public class LockAdapter extends RecyclerView.Adapter<LockAdapter.LockViewHolder> {
    private final List<Lock> locks;

    public LockAdapter(List<Lock> locks) {
        this.locks = locks;
    }

    @Override
    public LockViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LockItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_lock, parent, false);
        return new LockViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(LockViewHolder lockViewHolder, int i) {
        lockViewHolder.bind(locks.get(i));
    }

    @Override
    public int getItemCount() {
        return locks.size();
    }

    class LockViewHolder extends RecyclerView.ViewHolder {
        final LockItemBinding binding;

        LockViewHolder(LockItemBinding itemBinding) {
            super(itemBinding.rootLayout);
            this.binding = itemBinding;
        }

        void bind(Lock lock) {
            // A new holder gets its view model here. A recycled one just points its existing view
            // model at the new lock, so both the model and the binding's lock field match the
            // current item.
            if (binding.getLockItem() == null) {
                binding.setLockItem(new LockSwitchViewModel(lock, binding));
                binding.setLock(lock);
            } else {
                binding.getLockItem().setLock(lock);
                binding.setLock(lock);
            }
        }
    }
}
