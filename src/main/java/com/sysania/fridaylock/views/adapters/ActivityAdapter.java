/*
 * Shows a list of activity models in a RecyclerView, with each row inflated from item_activity
 * through data binding. The view holder keeps the generated binding, so binding a row only has to
 * swap the model. The list is held as given, so changes made to it elsewhere appear once the
 * adapter is notified.
 */
package com.sysania.fridaylock.views.adapters;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.ActivityItemBinding;

import java.util.List;

public class ActivityAdapter extends RecyclerView.Adapter<ActivityAdapter.ActivityViewHolder> {
    private final List<com.sysania.fridaylock.models.Activity> activities;

    public ActivityAdapter(List<com.sysania.fridaylock.models.Activity> activities) {
        this.activities = activities;
    }

    @Override
    public ActivityViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        ActivityItemBinding binding = DataBindingUtil
                .inflate(LayoutInflater.from(parent.getContext()), R.layout.item_activity, parent, false);
        return new ActivityViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(ActivityViewHolder activityViewHolder, int i) {
        activityViewHolder.getBinding().setActivity(activities.get(i));
        // Applies the new model at once instead of on the next frame, so a recycled row is
        // measured with its new values rather than the old ones.
        activityViewHolder.getBinding().executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return activities.size();
    }

    class ActivityViewHolder extends RecyclerView.ViewHolder {
        final ActivityItemBinding binding;

        ActivityViewHolder(ActivityItemBinding itemBinding) {
            super(itemBinding.getRoot());
            this.binding = itemBinding;
        }

        ActivityItemBinding getBinding() {
            return binding;
        }
    }
}
