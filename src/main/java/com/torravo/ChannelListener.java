/*
 * Callbacks reporting on or off changes of three channel status flags.
 */
package com.torravo;

public interface ChannelListener {
	/* Status change events */
	void onFlag8Changed(boolean on);

	void onFlag16Changed(boolean on);

	void onFlag32Changed(boolean on);
}
