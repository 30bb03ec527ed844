package com.selvetec.traker;

import java.util.ArrayList;
import java.util.List;

/**
 * Buffer of emulated cell positions ("БпС"): INSERT statements for gps_log waiting for a GPS fix.
 * LocationTask runs them all when the buffer is full and clears it after each fix.
 */
public final class CellRecords {
	public static List<String> records = new ArrayList<String>();
}
