package com.sysania.fridaylock.net;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

public final class GsonHolder {
    private static com.google.gson.Gson gson;

    /**
     * Synchronized so concurrent first callers build one shared instance. A BluetoothDevice (kept in
     * the stored DeviceModel) is written as its address.
     */
    public synchronized static com.google.gson.Gson getGson() {
        if (gson == null) {
            com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
            builder.registerTypeHierarchyAdapter(BluetoothDevice.class, (JsonSerializer<BluetoothDevice>) (device, type, context) -> new JsonPrimitive(device.getAddress()));
            builder.registerTypeHierarchyAdapter(BluetoothDevice.class, (JsonDeserializer<BluetoothDevice>) (json, type, context) -> BluetoothAdapter.getDefaultAdapter().getRemoteDevice(json.getAsString()));
            gson = builder.create();
        }

        return gson;
    }

}
