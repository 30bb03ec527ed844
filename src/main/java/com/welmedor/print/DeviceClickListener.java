/*
 * Handles a tap in the device list: it stops any running discovery and reads the tapped
 * DeviceItem. If that item holds a valid Bluetooth address, it returns the address as the OK
 * result and closes the chooser.
 */
package com.welmedor.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class DeviceClickListener implements AdapterView.OnItemClickListener {
	final DeviceListActivity activity;

	DeviceClickListener(final DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView avv, final View v, final int position, final long id) {
		// Discovery is stopped on every tap, even when the address turns out to be invalid.
		activity.bluetoothAdapter.cancelDiscovery();

		final DeviceItem device = (DeviceItem)activity.deviceAdapter.getItem(position);
		final String deviceAddress = device.getAddress();

		// An invalid address leaves the chooser open with its result unchanged.
		if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
			final Intent result = new Intent();
			result.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, deviceAddress);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		}
	}

}
