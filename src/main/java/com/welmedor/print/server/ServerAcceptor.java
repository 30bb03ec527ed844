package com.welmedor.print.server;

import com.welmedor.print.ServerConnectListener;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Listens for a printer that connects to this device (raw printing port 9100) and passes each
 * accepted connection to the listener, until close().
 */
public final class ServerAcceptor {
	public static final int PORT = 9100;

	final ServerSocket serverSocket;

	final ServerConnectListener listener;

	public ServerAcceptor(final ServerConnectListener listener) throws IOException {
		this.listener = listener;
		serverSocket = new ServerSocket(PORT);
		final Thread acceptThread = new Thread(new AcceptRunnable(this));
		acceptThread.start();
	}

	public final void close() throws IOException {
		serverSocket.close();
	}

	static final class AcceptRunnable implements Runnable {
		final ServerAcceptor acceptor;

		AcceptRunnable(final ServerAcceptor acceptor) {
			this.acceptor = acceptor;
		}

		@Override
		public final void run() {
			// accept() throws once close() has closed the server socket, which ends the loop.
			try {
				while (!acceptor.serverSocket.isClosed()) {
					final Socket socket = acceptor.serverSocket.accept();
					socket.setKeepAlive(true);
					socket.setTcpNoDelay(true);
					acceptor.listener.onConnect(socket);
				}
			} catch (final IOException e) {
				// closed
			}
		}
	}
}
