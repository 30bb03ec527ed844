/*
 * Starts a Bluetooth scan for DeviceListActivity, showing the title spinner and the scanning title
 * until DeviceDiscoveryReceiver sees discovery finish.
 */
package com.welmedor.print;

import android.view.View;

import com.welmedor.main.StringIds2;
import com.welmedor.main.ViewIds;

final class DiscoverButtonListener implements View.OnClickListener {
	final DeviceListActivity activity;

	DiscoverButtonListener(final DeviceListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		activity.setProgressBarIndeterminateVisibility(true);
		activity.setTitle(StringIds2.titleScanning);

		activity.findViewById(ViewIds.discoverProgress).setVisibility(View.GONE);

		// A scan that is already running is cancelled first, so each tap restarts discovery.
		if (activity.bluetoothAdapter.isDiscovering()) {
			activity.bluetoothAdapter.cancelDiscovery();
		}

		activity.bluetoothAdapter.startDiscovery();
	}

}
