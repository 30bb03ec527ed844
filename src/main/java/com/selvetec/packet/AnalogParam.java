package com.selvetec.packet;

import java.io.ByteArrayOutputStream;

/** A four-byte parameter (analog channel in hundredths). */
public class AnalogParam extends Param {
	public final int value;

	public AnalogParam(byte id, int value) {
		super(id);
		this.value = value;
	}

	@Override
	void write(ByteArrayOutputStream out) {
		out.write(id);
		out.write(4);
		out.write(value >>> 24);
		out.write(value >>> 16);
		out.write(value >>> 8);
		out.write(value);
	}
}
