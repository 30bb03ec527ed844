package com.selvetec.packet;

import java.nio.charset.Charset;

/**
 * Header of a binary packet: the device id and a second text (both ASCII, each up to 255 bytes)
 * with their lengths, and a last byte telling whether the body is encrypted (1) or not (0).
 * nativecpp sends it as [firstLength][secondLength][firstPart][secondPart][lastByte].
 */
public class FlashBinaryPacket {
	public final byte firstLength, secondLength, lastByte;
	public final byte[] firstPart, secondPart;

	public FlashBinaryPacket(String deviceId, String second, boolean encrypted) {
		firstPart = cut(deviceId);
		secondPart = cut(second);
		firstLength = (byte) firstPart.length;
		secondLength = (byte) secondPart.length;
		lastByte = (byte) (encrypted ? 1 : 0);
	}

	private static byte[] cut(String s) {
		byte[] b = (s == null ? "" : s).getBytes(Charset.forName("US-ASCII"));
		if (b.length <= 255)
			return b;
		byte[] r = new byte[255];
		System.arraycopy(b, 0, r, 0, 255);
		return r;
	}
}
