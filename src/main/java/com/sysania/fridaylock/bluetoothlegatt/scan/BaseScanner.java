/*
 * Runs Bluetooth LE scans and turns each advertisement into a DeviceModel built from its
 * manufacturer-specific data. Starting and stopping the platform scan is posted to the shared BLE
 * handler. On API 21 and later it uses the ScanCallback API with one service-UUID filter per known
 * UUID; on older platforms it uses LeScanCallback. Both paths end in onLeScan, which drops records
 * whose parsed service UUIDs match none of the known ones. It then either compares the device id
 * with the target set by scanForDevice, or reports each manufacture-data value once until the map
 * is cleared. onDeviceFound ends the scan after the first report; subclasses override it and reuse
 * the scanning flag and devicesByAddress to run their own scan rounds.
 */
package com.sysania.fridaylock.bluetoothlegatt.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.os.SystemClock;
import android.support.annotation.RequiresApi;

import com.sysania.fridaylock.bluetoothlegatt.ScanRecordParser;
import com.sysania.fridaylock.models.DeviceModel;
import com.sysania.fridaylock.utils.AppUtils;
import com.sysania.fridaylock.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class BaseScanner implements BluetoothAdapter.LeScanCallback
{
	private static final String TAG = "j";
	protected static final Handler mainHandler = AppUtils.getBleHandler();
	/**
	 * Keyed by DeviceModel.getManufactureData(); an unnamed scan reports a device only when its
	 * key is absent, so clearing the map lets the same devices be reported again.
	 */
	HashMap<String, DeviceModel> devicesByAddress = new HashMap<>();
	/**
	 * Checked by onLeScan and the timeouts; while false, every late callback from the platform
	 * does nothing.
	 */
	boolean scanning;
	private ScanEventListener listener;
	private String targetName;
	private List<ParcelUuid> serviceUuids;
	/**
	 * API 21+ callback; results without a scan record are dropped, and the rest go through
	 * onLeScan exactly as on older platforms.
	 */
	private ScanCallback lollipopCallback = new ScanCallback()
	{
		@Override
		@RequiresApi(api = 21)
		public void onScanResult(int callbackType, ScanResult result)
		{
			if (result.getScanRecord() != null)
				onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
		}
	};

	public BaseScanner(ScanEventListener listener)
	{
		this.listener = listener;
	}

	public boolean isScanning()
	{
		return scanning;
	}

	private BluetoothAdapter getAdapter()
	{
		return BluetoothAdapter.getDefaultAdapter();
	}

	@SuppressWarnings("deprecation")
	void startPlatformScan()
	{
		try
		{
			// The filter list holds one filter per UUID from getServiceUuids, and the platform
			// passes a result if any filter matches; the pre-21 path starts without filters, so
			// onLeScan's UUID check does the filtering there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						ArrayList<ScanFilter> filters = new ArrayList<>();
						for (ParcelUuid uuid : getServiceUuids())
						{
							ScanFilter filter = new ScanFilter.Builder()
									.setServiceUuid(uuid)
									.build();
							filters.add(filter);
						}
						ScanSettings settings = new ScanSettings.Builder()
								.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
								.build();


						if (getAdapter().getBluetoothLeScanner() != null)
						{
							getAdapter().getBluetoothLeScanner().startScan(filters, settings, lollipopCallback);
						}
					}
				});
			else
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						getAdapter().startLeScan(BaseScanner.this);
					}
				});
		}
		catch (Exception ignored)
		{
		}
	}

	@SuppressWarnings("deprecation")
	void stopPlatformScan()
	{
		try
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			{
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						if (getAdapter().getBluetoothLeScanner() != null)
						{
							getAdapter().getBluetoothLeScanner().stopScan(lollipopCallback);
						}
					}
				});
			}
			else
			{
				mainHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						getAdapter().stopLeScan(BaseScanner.this);
					}
				});
			}
		}
		catch (Exception ignored)
		{
		}
	}


	/**
	 * The target is compared, ignoring case, with the hex form of extractDeviceId's bytes; a null
	 * target runs an unnamed scan with no timeout.
	 */
	public void scanForDevice(String targetName)
	{
		this.targetName = targetName;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				beginNamedScan();
			}
		});
	}

	private void beginNamedScan()
	{
		// Only a named scan gets a timeout. If it is still running after getTimeoutMillis, it
		// stops and reports an error. The timeout of an earlier named scan is dropped first, so
		// that it cannot stop this one early.
		mainHandler.removeCallbacksAndMessages(this);
		if (targetName != null)
		{
			mainHandler.postAtTime(new Runnable()
			{
				@Override
				public void run()
				{
					if (scanning)
					{
						scanning = false;
						targetName = null;
						stopPlatformScan();
						if (listener != null)
							listener.onError("Unable to find any device");
					}
				}
			}, this, SystemClock.uptimeMillis() + getTimeoutMillis());
		}
		scanning = true;
		startPlatformScan();
	}

	public void stopScanning()
	{
		// scanning is cleared now so onLeScan ignores results already in flight, while stopping
		// the platform scan is queued on the handler behind any pending start.
		scanning = false;
		targetName = null;
		mainHandler.post(new Runnable()
		{
			@Override
			public void run()
			{
				scanning = false;
				stopPlatformScan();
			}
		});
	}

	@Override
	public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord)
	{
		if (scanning)
		{
			// A record the parser cannot read (null) skips the UUID check and is still handled; a
			// parsed record must list at least one known service UUID.
			ScanRecordParser parsed = ScanRecordParser.parseFromBytes(scanRecord);
			if (parsed != null)
			{
				List<ParcelUuid> parsedUids = parsed.getServiceUuids();
				if (parsedUids == null || !matchesServiceUuid(parsedUids))
				{
					return;
				}
			}
			// All three extractors read the same first manufacturer-specific field; a record
			// without one yields empty arrays.
			final byte[] deviceId = extractDeviceId(scanRecord);
			final byte[] flags = extractFlags(scanRecord);
			final DeviceModel currentDevice = new DeviceModel(device, deviceId);
			currentDevice.setFlags(flags);
			currentDevice.setFSNFromArray(extractFsn(scanRecord));
			currentDevice.setRssi(rssi);
			// A named scan reports only the target and never fills devicesByAddress; an unnamed
			// scan reports the first record of each manufacture-data value and ignores repeats
			// until the map is cleared.
			if (targetName != null)
			{
				// Example: device id bytes 0A 1B 2C 3D encode to the 8 hex digits 0a1b2c3d,
				// matched against targetName ignoring case; a non-matching device is not recorded
				// anywhere.
				String identity = org.libsodium.jni.encoders.Encoder.HEX.encode(deviceId);
				if (targetName.equalsIgnoreCase(identity))
				{
					onDeviceFound(currentDevice);
				}
			}
			else if (!devicesByAddress.containsKey(currentDevice.getManufactureData()))
			{
				devicesByAddress.put(currentDevice.getManufactureData(), currentDevice);
				onDeviceFound(currentDevice);
			}
		}
	}

	/**
	 * Each AD structure is a length byte, a type byte and length-1 data bytes; the walk jumps
	 * len+2 bytes per structure and copies the data of the first type 0xFF (manufacturer-specific)
	 * structure. Example: at i=0 the bytes 02 01 06 move i to 3, where 0A FF is followed by 9 data
	 * bytes that are copied. A length byte of 0 or above 0x7F, or a truncated structure, stops the
	 * walk with null.
	 */
	private byte[] extractFlags(byte[] scanRecord)
	{
		byte[] verificationFormatData = null;
		for (int i = 0; i < scanRecord.length; )
		{
			int len = scanRecord[i] - 1;
			if (len < 0 || i + 1 >= scanRecord.length)
			{
				break;
			}
			if (scanRecord[i + 1] == (byte) 0xFF)
			{
				if (i + 2 + len > scanRecord.length)
				{
					break;
				}
				verificationFormatData = new byte[len];
				for (int c = 0; c < len; c++)
				{
					verificationFormatData[c] = (scanRecord[i + 2 + c]);
				}
				break;
			}
			i += len + 2;
		}
		return sliceFlagBytes(verificationFormatData);
	}

	/**
	 * Same walk as extractFlags; only the final slice differs.
	 */
	private byte[] extractFsn(byte[] scanRecord)
	{
		byte[] verificationFormatData = null;
		for (int i = 0; i < scanRecord.length; )
		{
			int len = scanRecord[i] - 1;
			if (len < 0 || i + 1 >= scanRecord.length)
			{
				break;
			}
			if (scanRecord[i + 1] == (byte) 0xFF)
			{
				if (i + 2 + len > scanRecord.length)
				{
					break;
				}
				verificationFormatData = new byte[len];
				for (int c = 0; c < len; c++)
				{
					verificationFormatData[c] = (scanRecord[i + 2 + c]);
				}
				break;
			}
			i += len + 2;
		}
		return sliceFsnBytes(verificationFormatData);
	}

	/**
	 * Takes data bytes 7 and 8; with 9 data bytes these are the last two, and 8 or fewer give an
	 * empty array.
	 */
	private byte[] sliceFsnBytes(byte[] data)
	{
		return (data != null && data.length > 8) ? Arrays.copyOfRange(data, 7, 9) : new byte[0];
	}

	/**
	 * True when any known UUID is in the advertised list; an empty advertised list gives false.
	 */
	boolean matchesServiceUuid(List<ParcelUuid> uuids)
	{
		boolean matches = false;
		for (ParcelUuid uuid : getServiceUuids())
		{
			matches = uuids.contains(uuid);
			if (matches)
				break;
		}
		return matches;
	}

	/**
	 * Built once and cached; the platform filters and the onLeScan check use the same three UUIDs.
	 */
	private List<ParcelUuid> getServiceUuids()
	{
		if (serviceUuids == null)
		{
			UUID[] uids = new UUID[]{
					UUID.fromString("e2700001-813a-48e7-bfa3-80c3e8064158"),
					UUID.fromString("0000fe3f-0000-1000-8000-00805f9b34fb"),
					UUID.fromString("00000044-0000-1000-8000-0026BB765291")
			};
			serviceUuids = new ArrayList<>();
			for (UUID uuid : uids)
			{
				serviceUuids.add(new ParcelUuid(uuid));
			}
		}
		return serviceUuids;
	}

	/**
	 * Reports only while scanning, then clears the target and the flag, so the base class reports
	 * at most one device per scan; without a listener the platform scan still stops.
	 */
	void onDeviceFound(DeviceModel device)
	{
		if (device == null)
			return;
		if (scanning)
		{
			targetName = null;
			stopPlatformScan();
			if (listener != null)
			{
				listener.onDeviceFound(device);
				Logger.logError(TAG, "Found device : " + device.logAdvertiseInfo());
			}
			scanning = false;
		}
	}

	/**
	 * Same walk as extractFlags, cut down by sliceDeviceId.
	 */
	byte[] extractDeviceId(byte[] scanRecord)
	{
		byte[] verificationFormatData = null;
		for (int i = 0; i < scanRecord.length; )
		{
			int len = scanRecord[i] - 1;
			if (len < 0 || i + 1 >= scanRecord.length)
			{
				break;
			}
			if (scanRecord[i + 1] == (byte) 0xFF)
			{
				if (i + 2 + len > scanRecord.length)
				{
					break;
				}
				verificationFormatData = new byte[len];
				for (int c = 0; c < len; c++)
				{
					verificationFormatData[c] = (scanRecord[i + 2 + c]);
				}
				break;
			}
			i += len + 2;
		}
		return sliceDeviceId(verificationFormatData);
	}

	/**
	 * Takes the single data byte at index 6, present once there are at least 7 data bytes.
	 */
	private byte[] sliceFlagBytes(byte[] data)
	{
		return (data != null && data.length > 6) ? Arrays.copyOfRange(data, 6, 7) : new byte[0];
	}

	/**
	 * With more than 6 data bytes the id is bytes 2 to 5, for example 4 bytes out of 9; with 6 or
	 * fewer the whole data is returned unsliced, and a record with no manufacturer field gives an
	 * empty id.
	 */
	private byte[] sliceDeviceId(byte[] data)
	{
		if (data == null)
			return new byte[0];
		return (data.length > 6) ? Arrays.copyOfRange(data, 2, 6) : data;
	}

	/**
	 * 5000 ms from the start of a named scan until beginNamedScan's timeout stops it and reports
	 * an error.
	 */
	public long getTimeoutMillis()
	{
		return 5000L;
	}

	public interface ScanEventListener
	{
		void onDeviceFound(DeviceModel device);

		void onError(String message);
	}
}
