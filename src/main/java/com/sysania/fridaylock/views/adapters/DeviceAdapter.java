/*
 * Lists Bluetooth devices, one row per DeviceModel. Each row shows the device name and
 * manufacturer data, and an icon blinks for devices that allow setup or carry no flags. The list
 * is held by reference, so rows reflect whatever the shared list holds when the adapter is next
 * notified. Row clicks report a position that getDevice turns back into a model.
 */
package com.sysania.fridaylock.views.adapters;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.sysania.fridaylock.R;
import com.sysania.fridaylock.core.callbacks.ItemClickListener;
import com.sysania.fridaylock.models.DeviceModel;

import java.util.ArrayList;

public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceViewHolder> {
    private final ItemClickListener listener;
    private ArrayList<DeviceModel> devices;
    private LayoutInflater inflater;

    public DeviceAdapter(Context context, ArrayList<DeviceModel> devices, ItemClickListener listener) {
        this.devices = devices;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_found_lock, parent, false);
        return new DeviceViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(DeviceViewHolder holder, int position) {
        DeviceModel device = devices.get(position);
        BluetoothDevice bluetoothDevice = device.getDevice();
        // A named device shows its name with the manufacturer data in brackets. An unnamed one
        // shows the data as its name and hides the code view with INVISIBLE, which keeps its space
        // in the row.
        if (!TextUtils.isEmpty(bluetoothDevice.getName())) {
            holder.nameView.setText(bluetoothDevice.getName());
            holder.codeView.setText("(" + device.getManufactureData() + ")");
            holder.codeView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setText(device.getManufactureData());
            holder.codeView.setVisibility(View.INVISIBLE);
        }
        // The icon blinks when the device carries no flags or allows setup. Otherwise, any blink
        // left over from a recycled row's earlier device is stopped.
        if (!device.containFlags() || device.isSetupAllowed()) {
            startBlinking(holder.setupModeIcon);
        } else {
            holder.setupModeIcon.clearAnimation();
        }
    }

    /**
     * Returns null for positions past the end.
     */
    public DeviceModel getDevice(int index) {
        return devices.size() > index ? devices.get(index) : null;
    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView nameView;
        final TextView codeView;
        final ImageView setupModeIcon;

        DeviceViewHolder(View itemView) {
            super(itemView);
            this.nameView = itemView.findViewById(R.id.text_name);
            this.codeView = itemView.findViewById(R.id.text_code);
            this.setupModeIcon = itemView.findViewById(R.id.image_setup_mode);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (listener != null) listener.onItemClick(view, getLayoutPosition());
        }
    }

    /**
     * Fades alpha from 0 to 1 in 500 ms and back again, repeating forever, so one full blink takes
     * 1 second. It runs until clearAnimation is called on the view.
     */
    private void startBlinking(View imageView) {
        Animation animation = new AlphaAnimation(0, 1);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setDuration(500);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(animation);
    }
}
