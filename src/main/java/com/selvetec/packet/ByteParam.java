package com.selvetec.packet;

import java.io.ByteArrayOutputStream;

/** A one-byte parameter (digital channel, battery, signal ...). */
public class ByteParam extends Param {
	public final byte value;

	public ByteParam(byte id, byte value) {
		super(id);
		this.value = value;
	}

	@Override
	void write(ByteArrayOutputStream out) {
		out.write(id);
		out.write(1);
		out.write(value);
	}
}
