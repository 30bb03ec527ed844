package com.selvetec.other;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/** The brightness and negative setting shared by the image views, as a colour filter. */
public final class ImageChanger {

	// brightness factor (1 = unchanged)
	public static float colorMatrixIntensity = 1f;
	public static boolean isNegative = false;

	private ImageChanger() {
	}

	public static ColorMatrixColorFilter GetMatrixColor(float intensity, boolean negative) {
		float s = negative ? -intensity : intensity;
		float t = negative ? 255f : 0f;
		ColorMatrix m = new ColorMatrix(new float[] {
				s, 0, 0, 0, t,
				0, s, 0, 0, t,
				0, 0, s, 0, t,
				0, 0, 0, 1, 0 });
		return new ColorMatrixColorFilter(m);
	}
}
