package com.selvetec.other;

/** One row picked by AppUtils.querySellRecord: its fid and its value. */
public final class SellRecord {

	private final int fid;
	private final double value;

	public SellRecord(int fid, double value) {
		this.fid = fid;
		this.value = value;
	}

	public int getFid() {
		return fid;
	}

	public double getValue() {
		return value;
	}
}
