/*
 * Turns a scan intent into the barcode formats to look for. An explicit list in SCAN_FORMATS is
 * tried first. If it yields no known format, a SCAN_MODE preset is used. Otherwise the result is
 * null, and the decoder then tries every format. The presets are shared static vectors built once
 * when the class loads.
 */
package com.google.zxing.client.android;

import android.content.Intent;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.Vector;

/** The barcode formats a scan asks for: by mode ("SCAN_MODE") or by name ("SCAN_FORMATS", comma separated). */
final class DecodeFormatManager {

	static final Vector<BarcodeFormat> PRODUCT_FORMATS = new Vector<>(Arrays.asList(BarcodeFormat.UPC_A,
			BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14));
	/**
	 * Copied from the product list before the static block adds four linear formats, so ONE_D ends
	 * with nine entries and PRODUCT keeps its five.
	 */
	static final Vector<BarcodeFormat> ONE_D_FORMATS = new Vector<>(PRODUCT_FORMATS);
	static final Vector<BarcodeFormat> QR_CODE_FORMATS = new Vector<>(Arrays.asList(BarcodeFormat.QR_CODE));
	static final Vector<BarcodeFormat> DATA_MATRIX_FORMATS = new Vector<>(Arrays.asList(BarcodeFormat.DATA_MATRIX));

	static {
		ONE_D_FORMATS.addAll(Arrays.asList(BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
				BarcodeFormat.ITF));
	}

	private DecodeFormatManager() {
	}

	/** Null when the intent names neither a mode nor a known format: then every format is read. */
	static Vector<BarcodeFormat> parseDecodeFormats(Intent intent) {
		String formats = intent.getStringExtra("SCAN_FORMATS");
		if (formats != null) {
			Vector<BarcodeFormat> named = new Vector<>();
			// For example, "QR_CODE, EAN_13,FOO" gives [QR_CODE, EAN_13]. Names are trimmed and
			// case-sensitive; unknown or empty pieces make valueOf throw and are skipped.
			for (String name : formats.split(",")) {
				try {
					named.add(BarcodeFormat.valueOf(name.trim()));
				} catch (IllegalArgumentException e) {
					// not a format: skipped
				}
			}
			// A list with no valid name falls back to the mode instead of returning an empty set.
			if (!named.isEmpty()) {
				return named;
			}
		}
		String mode = intent.getStringExtra("SCAN_MODE");
		if ("PRODUCT_MODE".equals(mode)) {
			// The shared constant itself is returned, not a copy.
			return PRODUCT_FORMATS;
		} else if ("ONE_D_MODE".equals(mode)) {
			return ONE_D_FORMATS;
		} else if ("QR_CODE_MODE".equals(mode)) {
			return QR_CODE_FORMATS;
		} else if ("DATA_MATRIX_MODE".equals(mode)) {
			return DATA_MATRIX_FORMATS;
		}
		return null;
	}
}
