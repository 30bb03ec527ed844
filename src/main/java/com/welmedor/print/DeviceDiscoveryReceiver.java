/*
 * Receives Bluetooth discovery broadcasts for DeviceListActivity. Each found device is added to
 * the shared deviceAdapter, or refreshed there if already listed. The end of discovery restores
 * the title and the progress view.
 */
package com.welmedor.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.welmedor.main.StringIds2;
import com.welmedor.main.ViewIds;

final class DeviceDiscoveryReceiver extends BroadcastReceiver {
	final DeviceListActivity activity;

	DeviceDiscoveryReceiver(final DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			final BluetoothDevice bd = (BluetoothDevice)intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

			// Bonded devices get the Bluetooth icon and others get the sync icon, so the list
			// shows the bond state.
			int flag = android.R.drawable.stat_notify_sync;
			if (bd.getBondState() == BluetoothDevice.BOND_BONDED) {
				flag = android.R.drawable.stat_sys_data_bluetooth;
			}

			// Looking up by address keeps a device found twice, or one already listed as paired,
			// to a single entry whose name and icon are updated.
			DeviceItem newDevice = activity.deviceAdapter.findDevice(bd.getAddress());
			if (newDevice == null) {
				activity.deviceAdapter.addDevice(bd.getName(), bd.getAddress(), flag);
			} else {
				newDevice.setName(bd.getName());
				newDevice.setIconRes(flag);
			}
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// This branch reverses what DiscoverButtonListener set when the scan began: the
			// spinner is turned off, the devices title comes back, and the progress view is shown
			// again.
			activity.setProgressBarIndeterminateVisibility(false);
			activity.setTitle(StringIds2.titleDevices);
			activity.findViewById(ViewIds.discoverProgress).setVisibility(View.VISIBLE);
		}
	}

}
