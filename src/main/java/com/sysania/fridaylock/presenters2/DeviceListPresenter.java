/*
 * Shows devices through a DeviceAdapter and turns a row tap into a navigation call: the adapter's
 * click lambda passes back the position, the device is read from the adapter, and the navigator is
 * told either that it is blocked or which device was picked.
 */
package com.sysania.fridaylock.presenters2;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.contracts.DeviceCallbacks;
import com.sysania.fridaylock.views.adapters.DeviceAdapter;

import java.util.ArrayList;

@SuppressWarnings("FieldCanBeLocal")
public class DeviceListPresenter extends BasePresenter {

    private final DeviceCallbacks navigator;
    private ArrayList<DeviceModel> devices;
    private DeviceAdapter adapter;

    private DeviceListPresenter(ArrayList<DeviceModel> devices, DeviceCallbacks navigator) {
        this.navigator = navigator;
        this.devices = devices;
    }

    public static DeviceListPresenter create(ArrayList<DeviceModel> devices, DeviceCallbacks navigator) {
        return new DeviceListPresenter(devices, navigator);
    }

    public RecyclerView.Adapter createAdapter(Context context) {
        adapter = new DeviceAdapter(context, devices, (view, position) -> onDeviceClicked(position));
        return adapter;
    }

    /**
     * A device is blocked only when it carries flags and setup is not allowed; a device without
     * flags is always selectable.
     */
    private void onDeviceClicked(int position) {
        final DeviceModel device = adapter.getDevice(position);
        if (device.containFlags() && !device.isSetupAllowed()) {
            navigator.onDeviceBlocked();
        } else {
            navigator.onDeviceSelected(device);
        }
    }
}
