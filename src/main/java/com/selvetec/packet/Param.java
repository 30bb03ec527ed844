package com.selvetec.packet;

import java.io.ByteArrayOutputStream;

/**
 * One parameter of a binary record ("SkyBinary"): id byte, length byte, value bytes (big endian).
 */
public abstract class Param {
	public final byte id;

	protected Param(byte id) {
		this.id = id;
	}

	/** Writes id, length and value. */
	abstract void write(ByteArrayOutputStream out);
}
