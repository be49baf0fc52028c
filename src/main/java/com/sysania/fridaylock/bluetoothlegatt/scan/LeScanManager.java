/*
 * Keeps scanning in 5-second rounds until every pending manufacture-data value has been seen with
 * a strong enough signal, through one shared instance. startScan adds one target and
 * startScanForLocks replaces the whole list; both go through scheduleScan, which clears
 * devicesByAddress so every round reports devices afresh. finishTrigger ends a round and either
 * starts the next one or gives up through onScanFailed.
 */
package com.sysania.fridaylock.bluetoothlegatt.scan;

import android.bluetooth.BluetoothAdapter;

import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;

public class LeScanManager extends BaseScanner implements BluetoothAdapter.LeScanCallback
{

	private static final String TAG = "a";
	private static LeScanManager instance;
	private int retryCount = 0;
	private ScanListener scanListener;
	/**
	 * Holds getManufactureData() values; after startScanForLocks it is the caller's list object
	 * itself, so removals made here show up in that list too.
	 */
	private ArrayList<String> pendingDevices;

	private LeScanManager()
	{
		super(null);
		pendingDevices = new ArrayList<>();
	}

	public static LeScanManager getInstance()
	{
		if (instance == null)
		{
			instance = new LeScanManager();
		}
		return instance;
	}

	public void startScan(String targetAddress, ScanListener listener)
	{
		retryCount = 0;
		scanListener = listener;

		if(!pendingDevices.contains(targetAddress))
			pendingDevices.add(targetAddress);

		if(!scanning)
			scheduleScan();
	}

	public void removePending(String address)
	{
		pendingDevices.remove(address);
		if (scanning)
		{
			if(pendingDevices.size() == 0)
			{
				stopScanning();
			}
		}
	}

	private void scheduleScan()
	{
		if(pendingDevices.size() > 0)
		{
			stopScanning();
			// Without this clear, a device reported in an earlier round would be skipped by
			// onLeScan's duplicate check.
			devicesByAddress.clear();
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					beginScan();
				}
			});
		}
	}

	private void beginScan()
	{
		scheduleScanTimeout();
		Logger.logError(TAG, "Start scan  " + Arrays.toString(pendingDevices.toArray()));
		scanning = true;
		startPlatformScan();
	}

	private Runnable finishTrigger = new Runnable()
	{
		@Override
		public void run()
		{
			if (scanning)
			{
				stopScanning();
				Logger.logError(TAG, "finish scan");
				retryCount++;
				// The limit is passed on the 201st finished round. From startScan (count 0) that
				// is about 1005 s. From startScanForLocks (count 197) it is 4 rounds, about 20 s.
				if (retryCount > 200)
				{
					pendingDevices.clear();
					if(scanListener != null) scanListener.onScanFailed();
				}
				else scheduleScan();
			}
		}
	};

	private void scheduleScanTimeout()
	{
		mainHandler.removeCallbacks(finishTrigger);
		mainHandler.postDelayed(finishTrigger, 5000L);
	}

	@Override
	public void stopScanning()
	{
		scanning = false;
		stopPlatformScan();
	}

	@Override
	void onDeviceFound(DeviceModel device)
	{
		String name = device.getManufactureData();

		if (pendingDevices.size() > 0)
		{
			if (pendingDevices.contains(name))
			{
				Logger.logError(TAG, "found device : " + device.getManufactureData() + " with RSSI - " + device.getRssi());
				// Only an RSSI above -88 counts; a weaker sighting stays pending and, being in
				// devicesByAddress now, is next reported only after the following round clears the
				// map.
				if(device.getRssi() > -88)
				{
					pendingDevices.remove(name);
					scanListener.onDeviceFound(device);
				}
			}
		}
		if (pendingDevices.size() == 0)
			stopScanning();
	}

	public boolean hasPendingDevices()
	{
		return pendingDevices.size() != 0;
	}

	/**
	 * Start scan for the given locks
	 */
	public void startScanForLocks(ArrayList<String> peripheralList, ScanListener listener)
	{
		// Ignored while a round is running.
		if (!scanning)
		{
			Logger.logError(TAG, "scanLocks");
			retryCount = 197;
			this.pendingDevices = peripheralList;
			this.scanListener = listener;
			scheduleScan();
		}
	}

	public interface ScanListener
	{
		void onScanFailed();

		void onDeviceFound(DeviceModel deviceModel);
	}
}
