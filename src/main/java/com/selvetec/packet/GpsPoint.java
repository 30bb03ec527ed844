package com.selvetec.packet;

import java.io.ByteArrayOutputStream;

/**
 * Position of one record: longitude and latitude in millionths of a degree (4 bytes each),
 * altitude m (2), heading degrees (2), satellites (1), speed km/h (2).
 */
public class GpsPoint {
	public final double longitude, latitude;
	public final int altitude, heading, satellites, speed;

	public GpsPoint(double longitude, double latitude, int altitude, int heading, int satellites, int speed) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.altitude = altitude;
		this.heading = heading;
		this.satellites = satellites;
		this.speed = speed;
	}

	void write(ByteArrayOutputStream out) {
		writeInt(out, (int) Math.round(longitude * 1000000.0));
		writeInt(out, (int) Math.round(latitude * 1000000.0));
		writeShort(out, altitude);
		writeShort(out, heading);
		out.write(satellites);
		writeShort(out, speed);
	}

	static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16);
		out.write(v >>> 8);
		out.write(v);
	}

	static void writeShort(ByteArrayOutputStream out, int v) {
		out.write(v >>> 8);
		out.write(v);
	}
}
