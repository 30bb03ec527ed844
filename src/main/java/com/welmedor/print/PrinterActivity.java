/*
 * Previews a document as HTML and prints it through a Bluetooth or network printer chosen in
 * DeviceListActivity. startListening clears any connection, opens the chooser and starts a
 * ServerAcceptor. The chooser's result selects BluetoothConnectRunnable or SocketConnectTask,
 * which open a socket and call setupProtocol to build the EscPosPrinter and read its status.
 * Background work reports back through handler, and on an error reportError reopens the chooser
 * while the screen is active.
 */
package com.welmedor.print;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;

import com.torravo.ChannelListener;
import com.torravo.EscPosPrinter;
import com.torravo.MultiplexChannel;
import com.torravo.StatusPacket;
import com.torravo.Transport;
import com.welmedor.main.AppUtils2;
import com.welmedor.main.LayoutRes;
import com.welmedor.main.MenuRes;
import com.welmedor.main.StringIds2;
import com.welmedor.main.ViewIds;
import com.welmedor.prefs.PrefsTradePrint;
import com.welmedor.print.server.ServerAcceptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class PrinterActivity extends Activity {

	Socket networkSocket;

	StatusPacket printerSession;

	BluetoothSocket bluetoothSocket;

	EscPosPrinter printerProtocol;

	/**
	 * Активна форма или нет
	 */
	boolean active;

	final Handler handler = new Handler();

	private ServerAcceptor serverSocket;

	private final ChannelListener protocolCallback = new PrinterCallback(PrinterActivity.this);

	/**
	 * Схема кодировки при печати
	 */
	String charset = "";

	final synchronized void startListening() {
		// Closing first drops any earlier sockets and server before a new device is chosen.
		closeAll();
		startActivityForResult(new Intent(this, DeviceListActivity.class), 0);
		try {
			// A failure to start the server is only printed; the chooser is already open, so
			// Bluetooth and typed addresses can still connect.
			serverSocket = new ServerAcceptor(new ServerConnectListener(PrinterActivity.this));
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the error with its message prefix and, while the screen is active, reopens the
	 * chooser.
	 */
	final void reportError(final int prefixRes, final Exception e) {
		handler.post(new ErrorMessageRunnable(PrinterActivity.this, getString(prefixRes) + ". " + e.getMessage()));
		// Because startListening reopens the chooser, a failed connection leads back to device
		// selection; once onDestroy has cleared active, it does nothing more.
		if (active) {
			startListening();
		}
	}

	private void postRunnable(final Runnable runnable, final int delay) {
		handler.post(new DelayedRunnable(PrinterActivity.this, delay, runnable));
	}

	private synchronized void closeBluetoothSocket() {
		// The field is cleared before closing, so a second call finds null and does nothing.
		final BluetoothSocket socket = bluetoothSocket;
		bluetoothSocket = null;
		if (socket != null) {
			Log.d("PrinterSample", "Close Blutooth socket");
			try {
				socket.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	final void postPrintText(final String text) {
		postRunnable(new PrintTextRunnable(PrinterActivity.this, text), StringIds2.printingStatus);
	}

	private synchronized void closeNetworkSocket() {
		final Socket socket = networkSocket;
		networkSocket = null;
		if (socket != null) {
			Log.d("PrinterSample", "Close Network socket");
			try {
				// Both directions are shut down before close, and an IOException is only printed;
				// the field is already null either way.
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void closeServer() {
		closeNetworkSocket();

		final ServerAcceptor server = serverSocket;
		serverSocket = null;
		if (server != null) {
			Log.d("PrinterSample", "Close Network server");
			try {
				server.close();
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	private synchronized void closeAll() {
		closeBluetoothSocket();
		// closeServer closes the network socket again, and the cleared field makes that second
		// call a no-op.
		closeNetworkSocket();
		closeServer();
	}

	protected final void setupProtocol(final InputStream in, final OutputStream out) throws IOException {
		// The prefetch wrapper is used on both paths, so the printer protocol reads from its
		// buffer either directly or through the transport's channel.
		final PrefetchInputStream prefetch = new PrefetchInputStream(in);
		final Transport transport = new Transport(prefetch, out);
		// checkConnection decides the mode: true uses a multiplexed channel, and false drives
		// EscPosPrinter on the plain streams.
		if (transport.checkConnection()) {
			// The callback listener is attached to the channel, which is read in another thread.
			final MultiplexChannel channel = transport.openChannel();

			channel.setListener(protocolCallback);
			final Thread channelThread = new Thread(new ChannelReaderRunnable(PrinterActivity.this, channel));
			channelThread.start();

			printerProtocol = new EscPosPrinter(channel.getInputStream(), channel.getOutputStream());
		} else {
			printerProtocol = new EscPosPrinter(prefetch, out);
		}

		// readStatus runs on the calling background thread, and ConnectedRunnable is posted only
		// after it returns, so an IOException here reaches the caller's catch instead.
		printerSession = printerProtocol.readStatus();

		handler.post(new ConnectedRunnable(PrinterActivity.this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (requestCode == 0) {
			if (resultCode == Activity.RESULT_OK) {
				final String deviceAddress = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
				// A valid Bluetooth address goes to BluetoothConnectRunnable, and anything else,
				// including a typed host:port, goes to SocketConnectTask; the server is closed in
				// both cases.
				if (BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
					closeServer();
					postRunnable(new BluetoothConnectRunnable(PrinterActivity.this, deviceAddress),
							StringIds2.connectingStatus);
				} else {
					closeServer();
					postRunnable(new SocketConnectTask(PrinterActivity.this, deviceAddress),
							StringIds2.connectingStatus);
				}
			} else {
				final View button = findViewById(ViewIds.printButton);
				// Without a chosen device, the print button is disabled.
				button.setEnabled(false);
			}
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(LayoutRes.printerLayout);

		charset = PrefsTradePrint.getPrinterCharset(this);

		final String guid = getIntent().getStringExtra("GUID");
		final int docType = getIntent().getIntExtra("DOC_TYPE", 0);
		// Without a GUID no preview is loaded, but the print listener is still set with a null
		// guid.
		if (guid != null) {
			final WebView wv = (WebView)findViewById(ViewIds.receiptWebView);
			String html = AppUtils2.getPrintDocument(this, guid, docType, false);
			html = "<html><body style=\"font-size: 62.5%;color: #004a99;\">" + html + "</body></html>";
			wv.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
		}

		final View button = findViewById(ViewIds.printButton);
		button.setOnClickListener(new PrintClickListener(PrinterActivity.this, guid, docType));

		// active must be true before startListening so later errors reopen the chooser; onDestroy
		// clears it before closing everything.
		active = true;
		startListening();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		final MenuInflater mi = getMenuInflater();
		mi.inflate(MenuRes.printerMenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		active = false;
		closeAll();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int menuItemId = item.getItemId();
		boolean result = false;
		if (menuItemId == StringIds2.closeMenuItem) {
			finish();
			result = true;
		}
		return result;
	}

}
