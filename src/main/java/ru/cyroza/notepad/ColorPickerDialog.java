package ru.cyroza.notepad;

/**
 * Holds the callback that the drawing screen implements for a chosen colour.
 */
public class ColorPickerDialog {
	public interface OnColorChangedListener {
		void colorChanged(int color);
	}
}
