package com.welmedor.print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import com.welmedor.main.StringIds2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Opens an RFCOMM (serial port profile) connection to the chosen Bluetooth MAC and hands the
 * streams to setupProtocol. On any failure it shows an error and, while the activity is active,
 * reopens the chooser, like SocketConnectTask.
 */
final class BluetoothConnectRunnable implements Runnable {
	/**
	 * The well-known serial port profile UUID.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	final PrinterActivity activity;

	private final String address;

	BluetoothConnectRunnable(final PrinterActivity activity, final String address) {
		this.activity = activity;
		this.address = address;
	}

	@Override
	public final void run() {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		final InputStream in;
		final OutputStream out;
		BluetoothSocket socket = null;
		try {
			final BluetoothDevice device = adapter.getRemoteDevice(address);
			socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
			// Discovery slows a connection down, so it is stopped first.
			adapter.cancelDiscovery();
			Log.d("PrinterSample", "Connect to " + address);
			socket.connect();
			// Stored on the activity so that closeAll can shut it down.
			activity.bluetoothSocket = socket;
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} catch (final Exception e) {
			if (socket != null) {
				try {
					socket.close();
				} catch (final IOException ignored) {
				}
			}
			activity.reportError(StringIds2.connectErrorPrefix, e);
			return;
		}

		try {
			activity.setupProtocol(in, out);
		} catch (final IOException e) {
			activity.reportError(StringIds2.commErrorPrefix, e);
		}
	}
}
