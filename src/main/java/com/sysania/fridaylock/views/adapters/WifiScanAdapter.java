/*
 * RecyclerView adapter that renders an ObservableList of WifiNetworkItem rows through data
 * binding, with one item_wifi_scan_result binding per row. It does not copy the list: it reads the
 * caller's list for the count and for each bind. A callback registered in the constructor turns
 * list changes into RecyclerView notifications.
 */
package com.sysania.fridaylock.views.adapters;

import android.databinding.DataBindingUtil;
import android.databinding.ObservableList;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.binding.WifiInfoBinding;
import com.sysania.fridaylock.presenters.WifiNetworkItem;

public class WifiScanAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller, whose changes to it reach the adapter only through the registered
     * callback.
     */
    private final ObservableList<WifiNetworkItem> items;

    public WifiScanAdapter(ObservableList<WifiNetworkItem> items) {
        this.items = items;
        // onChanged, onItemRangeInserted and onItemRangeRemoved all end in notifyDataSetChanged,
        // so each change they report redraws the whole list. onItemRangeChanged redraws the
        // changed rows, and onItemRangeMoved leaves the rows as they are.
        this.items.addOnListChangedCallback(new ObservableList.OnListChangedCallback<ObservableList<WifiNetworkItem>>() {
            @Override
            public void onChanged(ObservableList<WifiNetworkItem> sender) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(ObservableList<WifiNetworkItem> sender, int positionStart, int itemCount) {
                onChanged(sender);
            }

            @Override
            public void onItemRangeChanged(ObservableList<WifiNetworkItem> sender, int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart, itemCount);
            }

            @Override
            public void onItemRangeMoved(ObservableList<WifiNetworkItem> sender, int fromPosition, int toPosition, int itemCount) {

            }

            @Override
            public void onItemRangeRemoved(ObservableList<WifiNetworkItem> sender, int positionStart, int itemCount) {
                onChanged(sender);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createScanResultViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        this.bindItemViewHolder((ScanResultViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ScanResultViewHolder createScanResultViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewDataBinding binding = DataBindingUtil.inflate(inflater, R.layout.item_wifi_scan_result, parent, false);
        // The inflated binding must be a WifiInfoBinding, or this cast throws ClassCastException.
        return new ScanResultViewHolder((WifiInfoBinding) binding);
    }

    public void bindItemViewHolder(ScanResultViewHolder holder, int position) {
        // executePendingBindings applies the new item right away rather than on the next frame, so
        // a recycled row does not draw a frame with the previous item's values.
        holder.getBinding().setInfo(items.get(position));
        holder.getBinding().executePendingBindings();
    }

    class ScanResultViewHolder extends RecyclerView.ViewHolder {
        private final WifiInfoBinding binding;

        ScanResultViewHolder(WifiInfoBinding binding) {
            // The binding's rootLayout becomes the holder's item view.
            super(binding.rootLayout);
            this.binding = binding;
        }

        WifiInfoBinding getBinding() {
            return binding;
        }
    }
}
