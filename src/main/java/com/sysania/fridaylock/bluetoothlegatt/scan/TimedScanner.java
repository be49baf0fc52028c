/*
 * Runs back-to-back 6-second scan rounds until unregisterStateReceiver stops them. Each device is
 * reported as it is found, and the list of manufacture-data values is reported at the end of each
 * round. The device currently connected through ConnectionManager is reported as found in every
 * round alongside scan results. registerStateReceiver separately forwards Bluetooth on/off
 * broadcasts, and unregistering also ends the scan loop.
 */
package com.sysania.fridaylock.bluetoothlegatt.scan;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sysania.fridaylock.core.command.ConnectionManager;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;

public class TimedScanner extends BaseScanner implements BluetoothAdapter.LeScanCallback
{
	private static final String TAG = "d";
	private BroadcastReceiver stateReceiver;
	/**
	 * Can hold a value twice, for example when the connected device is also seen by the scan,
	 * because onDeviceFound here adds without checking.
	 */
	private final ArrayList<String> foundAddresses;
	private long startTime;
	private boolean stopped;
	private ResultListener resultListener;

	public TimedScanner()
	{
		super(null);
		foundAddresses = new ArrayList<>();
	}

	public void startTimedScan(ResultListener listener)
	{
		stopped = false;
		scheduleScan(listener);
	}

	private void scheduleScan(ResultListener listener)
	{
		startTime = System.currentTimeMillis();
		resultListener = listener;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				beginTimedScan();
			}
		});
	}

	private void beginTimedScan()
	{
		// Runs before the clear below, so its entry in foundAddresses is lost on a fresh start;
		// the rescan task calls checkCurrentDevice again just before onScanFinished to put it
		// back.
		checkCurrentDevice();
		if (!scanning)
		{
			devicesByAddress.clear();
			foundAddresses.clear();
			scanning = true;
			startPlatformScan();
		}
		scheduleRescan();
	}

	private void scheduleRescan()
	{
		mainHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (!stopped)
				{
					// The elapsed check skips stale tasks: with starts at 0 ms and again at 2000
					// ms, the first task fires at 6000 ms with 4000 ms elapsed and does nothing,
					// and the second ends the round at 8000 ms.
					if (System.currentTimeMillis() - startTime >= 6000)
					{
						stopScanning();
						checkCurrentDevice();
						resultListener.onScanFinished(foundAddresses);
						scheduleScan(resultListener);
					}
				}
			}
		}, 6000);
	}

	private void checkCurrentDevice()
	{
		DeviceModel model = ConnectionManager.getInstance().getConnectedDevice();
		if (model != null)
		{
			onDeviceFound(model);
		}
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
		foundAddresses.add(name);
		resultListener.onDeviceFound(device);
	}

	public void registerStateReceiver(Context context, final AdapterStateListener listener)
	{
		// Unregistering first also marks the scanner stopped, so re-registering ends any running
		// scan loop.
		if (stateReceiver != null) unregisterStateReceiver(context);
		stateReceiver = new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				String action = intent.getAction();

				if (android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED.equals(action))
				{
					final int state = intent.getIntExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.ERROR);
					// Only STATE_OFF and STATE_ON reach the listener; the turning-on and
					// turning-off states are ignored.
					switch (state)
					{
						case android.bluetooth.BluetoothAdapter.STATE_OFF:
						{
							listener.onAdapterStateChanged(false);
							break;
						}
						case android.bluetooth.BluetoothAdapter.STATE_ON:
						{
							listener.onAdapterStateChanged(true);
							break;
						}
					}
				}
			}
		};
		IntentFilter filter = new IntentFilter(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
		context.registerReceiver(stateReceiver, filter);
	}

	public void unregisterStateReceiver(Context context)
	{
		markStopped();
		stopScanning();
		if (stateReceiver != null)
		{
			try
			{
				// A failure here, such as the receiver not being registered, is logged, and the
				// field is cleared either way.
				context.unregisterReceiver(stateReceiver);
			}
			catch (Exception e)
			{
				Logger.logErrorException(TAG, "UnregisterReceiver", e);
			}
			finally
			{
				stateReceiver = null;
			}
		}
	}

	private void markStopped()
	{
		stopped = true;
	}

	/**
	 * Adapter State interface
	 */
	public interface AdapterStateListener
	{
		void onAdapterStateChanged(boolean enabled);
	}

	/**
	 * Receives found devices and the devices found in each scan round
	 */
	public interface ResultListener
	{
		void onDeviceFound(DeviceModel device);

		void onScanFinished(ArrayList<String> manufactureDataList);
	}
}
