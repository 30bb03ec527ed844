package com.selvetec.packet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The records of one packet: count (2 bytes), then each record. */
public class RecordList {
	private final List<TimedRecord> records = new ArrayList<TimedRecord>();

	public void add(TimedRecord record) {
		records.add(record);
	}

	public int size() {
		return records.size();
	}

	public byte[] getBytes() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GpsPoint.writeShort(out, records.size());
		for (TimedRecord r : records)
			r.write(out);
		return out.toByteArray();
	}
}
