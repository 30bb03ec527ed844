/*
 * Returns the typed address from the device chooser as its OK result and closes the chooser,
 * without going through the Bluetooth list.
 */
package com.welmedor.print;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

final class ConnectAddressListener implements View.OnClickListener {
	final DeviceListActivity activity;

	private final EditText addressField;

	ConnectAddressListener(final DeviceListActivity activity, final EditText addressField) {
		this.activity = activity;
		this.addressField = addressField;
	}

	@Override
	public final void onClick(final View v) {
		// The text is passed unchecked; PrinterActivity sends anything that is not a Bluetooth
		// address, such as a host:port entry, to SocketConnectTask.
		final String address = addressField.getText().toString();

		final Intent result = new Intent();
		result.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);

		activity.setResult(Activity.RESULT_OK, result);

		activity.finish();
	}
}
