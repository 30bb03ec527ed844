/*
 * Lets the user pick a printer, either by tapping a Bluetooth device or by entering a network
 * address prefilled from the print preferences, and returns the choice as an activity result under
 * EXTRA_DEVICE_ADDRESS. Paired devices fill the list at start. DiscoverButtonListener starts a
 * scan whose broadcasts DeviceDiscoveryReceiver feeds into the same deviceAdapter. Those listeners
 * reach deviceAdapter and bluetoothAdapter through package access, so onCreate sets both before
 * registering them. On destroy, the typed address is saved and the receiver is unregistered.
 */
package com.welmedor.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welmedor.main.LayoutRes;
import com.welmedor.main.ViewIds;
import com.welmedor.prefs.PrefsTradePrint;

import java.util.Set;

public class DeviceListActivity extends Activity {

	public static String EXTRA_DEVICE_ADDRESS = "device_address";
	public static String PREF_DEVICE_ADDRESS = "device_address";

	DeviceListAdapter deviceAdapter;

	private final AdapterView.OnItemClickListener itemClickListener = new DeviceClickListener(DeviceListActivity.this);
	private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(DeviceListActivity.this);

	BluetoothAdapter bluetoothAdapter;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		IntentFilter filter;

		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView or Android throws; it enables the
		// title spinner that the scan toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(LayoutRes.deviceListLayout);

		// Cancelled is the default result, so leaving without setting another result reports no
		// choice to PrinterActivity.
		setResult(Activity.RESULT_CANCELED);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		deviceAdapter = new DeviceListAdapter(this);
		final EditText addressField = (EditText)findViewById(ViewIds.addressField);
		final String ip = PrefsTradePrint.getPrinterIp(this);
		final String port = PrefsTradePrint.getPrinterPort(this);
		addressField.setText(ip + ":" + port);
		final Button connectButton = (Button)findViewById(ViewIds.connectButton);
		connectButton.setOnClickListener(new ConnectAddressListener(this, addressField));

		final ListView deviceList = (ListView)findViewById(ViewIds.deviceListView);
		deviceList.setAdapter(deviceAdapter);
		deviceList.setOnItemClickListener(itemClickListener);

		final Button scanButton = (Button)findViewById(ViewIds.discoverButton);
		scanButton.setOnClickListener(new DiscoverButtonListener(this));

		filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered under two filters; the single unregisterReceiver call in
		// onDestroy removes both registrations.
		this.registerReceiver(discoveryReceiver, filter);

		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		this.registerReceiver(discoveryReceiver, filter);

		// With no adapter or Bluetooth off, only the progress view is hidden; the other branch
		// lists the paired devices and hides noDevicesText.
		if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
			findViewById(ViewIds.discoverProgress).setVisibility(View.GONE);
		} else {
			final Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
			if (pairedDevices.size() > 0) {
				for (final BluetoothDevice device : pairedDevices) {
					deviceAdapter.addDevice(device.getName(), device.getAddress(),
							android.R.drawable.stat_sys_data_bluetooth);
				}
			}

			findViewById(ViewIds.noDevicesText).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		final SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(this).edit();
		final EditText addressField = (EditText)findViewById(ViewIds.addressField);
		prefs.putString(PREF_DEVICE_ADDRESS, addressField.getText().toString());
		prefs.commit();

		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		this.unregisterReceiver(discoveryReceiver);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back returns RESULT_FIRST_USER rather than OK, so PrinterActivity takes its non-OK
			// branch and disables the print button.
			setResult(Activity.RESULT_FIRST_USER);
			finish();
		} else {
			return super.onKeyUp(keyCode, event);
		}

		return true;
	}
}
