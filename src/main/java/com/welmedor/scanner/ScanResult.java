package com.welmedor.scanner;

/**
 * The result of a barcode scan as returned by ScanLauncher.parseResult: the scanned contents and
 * what the scanner app reported with them. A cancelled scan gives a result whose fields are all
 * null.
 */
public final class ScanResult {
	private final String contents;
	private final String formatName;
	private final byte[] rawBytes;
	private final Integer orientation;
	private final String errorCorrectionLevel;

	ScanResult() {
		this(null, null, null, null, null);
	}

	ScanResult(String contents, String formatName, byte[] rawBytes, Integer orientation, String errorCorrectionLevel) {
		this.contents = contents;
		this.formatName = formatName;
		this.rawBytes = rawBytes;
		this.orientation = orientation;
		this.errorCorrectionLevel = errorCorrectionLevel;
	}

	/** The scanned barcode text. */
	public String getContents() {
		return contents;
	}

	/** The barcode format, e.g. "EAN_13". */
	public String getFormatName() {
		return formatName;
	}

	public byte[] getRawBytes() {
		return rawBytes;
	}

	/** The rotation of the image in degrees, or null. */
	public Integer getOrientation() {
		return orientation;
	}

	public String getErrorCorrectionLevel() {
		return errorCorrectionLevel;
	}

}
