package com.selvetec.traker;

/**
 * Due time (elapsedRealtime) of the next emulated point while the device stands still; LocationTask
 * moves it on after each fix by the "emulate on stop" time.
 */
public final class StopEmulator {
	public static long lastTime = 0;
}
