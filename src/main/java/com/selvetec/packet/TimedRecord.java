package com.selvetec.packet;

import java.io.ByteArrayOutputStream;

/** One record: UTC time in seconds (4 bytes), the position, the parameters. */
public class TimedRecord {
	public final long time;
	public final GpsPoint point;
	public final ParamList params;

	public TimedRecord(long timeMillis, GpsPoint point, ParamList params) {
		this.time = timeMillis;
		this.point = point;
		this.params = params;
	}

	void write(ByteArrayOutputStream out) {
		GpsPoint.writeInt(out, (int) (time / 1000L));
		point.write(out);
		params.write(out);
	}
}
