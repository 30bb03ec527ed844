/*
 * Opens a TCP connection to an address of the form host or host:port and hands its streams to
 * PrinterActivity.setupProtocol. Each failure is reported through reportError, with a connect or
 * communication prefix, and ends the task.
 */
package com.welmedor.print;

import android.util.Log;

import com.welmedor.main.StringIds2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

final class SocketConnectTask implements Runnable {
	final PrinterActivity activity;

	private final String address;

	SocketConnectTask(final PrinterActivity activity, final String address) {
		this.activity = activity;
		this.address = address;
	}

	@Override
	public final void run() {
		final Socket s;
		try {
			final String[] urlData = address.split(":");

			// A missing or non-numeric port keeps 9100: "printer" and "printer:abc" both connect
			// to port 9100, while "printer:515" uses 515.
			int port = 9100; // Значение по умолчанию.
			try {
				if (urlData.length > 1) {
					port = Integer.parseInt(urlData[1]);
				}
			} catch (final NumberFormatException ex) {
				// Ничего не делаем.
			}

			s = new Socket(urlData[0], port);
			// Keep-alive probes an idle link, and no-delay sends small print commands at once
			// instead of batching them.
			s.setKeepAlive(true);
			s.setTcpNoDelay(true);
		} catch (final UnknownHostException e) {
			activity.reportError(StringIds2.connectErrorPrefix, e);
			return;
		} catch (final IOException e) {
			activity.reportError(StringIds2.connectErrorPrefix, e);
			return;
		}
		final InputStream in;
		final OutputStream out;

		try {
			Log.d("PrinterSample", "Connect to " + address);
			// The socket is stored before its streams are taken, so closeNetworkSocket can find
			// and close it later.
			activity.networkSocket = s;

			in = activity.networkSocket.getInputStream();
			out = activity.networkSocket.getOutputStream();
		} catch (final IOException e) {
			activity.reportError(StringIds2.connectErrorPrefix, e);
			return;
		}

		try {
			activity.setupProtocol(in, out);
		} catch (final IOException e) {
			activity.reportError(StringIds2.commErrorPrefix, e);
			return;
		}
	}

}
