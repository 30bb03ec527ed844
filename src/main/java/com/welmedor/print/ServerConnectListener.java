package com.welmedor.print;

import android.util.Log;

import com.welmedor.main.StringIds2;

import java.io.IOException;
import java.net.Socket;

/**
 * Called by ServerAcceptor (on its accept thread) with a connection a printer opened to this
 * device; the socket then serves the printer protocol like an outgoing one.
 */
public final class ServerConnectListener {
	final PrinterActivity activity;

	ServerConnectListener(final PrinterActivity activity) {
		this.activity = activity;
	}

	public final void onConnect(final Socket socket) {
		try {
			Log.d("PrinterSample", "Accept connection from " + socket.getRemoteSocketAddress());
			activity.networkSocket = socket;
			activity.setupProtocol(socket.getInputStream(), socket.getOutputStream());
		} catch (final IOException e) {
			activity.reportError(StringIds2.commErrorPrefix, e);
		}
	}
}
