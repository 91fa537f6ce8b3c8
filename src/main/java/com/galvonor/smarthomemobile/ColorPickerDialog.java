package com.galvonor.smarthomemobile;

import android.widget.ImageView;

/**
 * Colour picker for a light; nothing opens it yet, so only its listener is here.
 */
public class ColorPickerDialog {

	public interface OnColorChangedListener {
		void colorChanged(int color, ImageView image, String key);
	}
}
