package com.selvetec.sync;

/**
 * Told how many bytes have been written so far while an upload streams out.
 */
public interface TickListener {
	void onTick(long bytesWritten);
}
