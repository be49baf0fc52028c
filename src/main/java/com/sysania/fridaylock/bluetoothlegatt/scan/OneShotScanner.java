/*
 * Collects every distinct device seen during one 5-second scan and hands the list to the listener
 * when the timeout fires. onDeviceFound is empty, so the base class's stop-on-first-device step
 * never runs, while onLeScan keeps filling devicesByAddress.
 */
package com.sysania.fridaylock.bluetoothlegatt.scan;

import android.bluetooth.BluetoothAdapter;

import com.sysania.fridaylock.models.DeviceModel;

import java.util.ArrayList;

public class OneShotScanner extends BaseScanner implements BluetoothAdapter.LeScanCallback
{
	private static OneShotScanner instance;
	private ScanResultsListener resultsListener;

	private OneShotScanner()
	{
		super(null);
	}

	public static OneShotScanner getInstance()
	{
		if (instance == null)
		{
			instance = new OneShotScanner();
		}
		return instance;
	}

	public void startOneShotScan(ScanResultsListener listener)
	{
		resultsListener = listener;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				runScan();
			}
		});
	}

	private void runScan()
	{
		stopScanning();
		devicesByAddress.clear();
		scheduleTimeout();

		scanning = true;
		startPlatformScan();
	}

	private void scheduleTimeout()
	{
		mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (scanning)
				{
					stopScanning();
					if (resultsListener != null)
					{
						// The list is built from the map's values, one entry per manufacture-data
						// value.
						resultsListener.onScanComplete(new ArrayList<>(devicesByAddress.values()));
					}
				}
			}
		}, 5000L);
	}

	@Override
	public void stopScanning()
	{
		// Stops the platform scan only when one is running, so runScan's opening call does nothing
		// when idle.
		if (scanning)
		{
			scanning = false;
			stopPlatformScan();
		}
	}

	@Override
	public boolean isScanning()
	{
		return scanning;
	}

	@Override
	void onDeviceFound(DeviceModel device)
	{
	}

	public
	interface ScanResultsListener
	{
		void onScanComplete(ArrayList<DeviceModel> results);
	}
}
