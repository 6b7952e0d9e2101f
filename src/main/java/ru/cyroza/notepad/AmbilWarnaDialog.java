/*
 * Keeps one HSV triple that three seek bars edit in place. Each bar move rewrites one component
 * and repaints the preview from getColor(), which joins the triple with the alpha taken from the
 * starting colour. The AlertDialog is built once in the constructor and appears only when show()
 * is called.
 */
package ru.cyroza.notepad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.view.View;

/**
 * Colour picker: hue, saturation and value bars with a preview, starting from the given colour.
 * OK hands the chosen colour to onOk; Cancel, or leaving the dialog, calls onCancel.
 */
public class AmbilWarnaDialog {
	public interface OnAmbilWarnaListener {
		void onCancel(AmbilWarnaDialog dialog);

		void onOk(AmbilWarnaDialog dialog, int color);
	}

	final AlertDialog dialog;
	/**
	 * Hue in degrees 0..360, then saturation and value in 0..1, as Color.colorToHSV fills them.
	 * The bars, the preview and getColor all share this one array.
	 */
	final float[] hsv = new float[3];
	/**
	 * No bar edits alpha, so the result keeps the starting colour's transparency.
	 */
	final int alpha;
	final View preview;

	public AmbilWarnaDialog(Context context, int color, final OnAmbilWarnaListener listener) {
		Color.colorToHSV(color, hsv);
		alpha = Color.alpha(color);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		preview = new View(context);
		// 48 dp in pixels: at density 2.0 that is 96 px.
		preview.setMinimumHeight((int) (48 * context.getResources().getDisplayMetrics().density));
		// The preview is created before the bars because their listeners repaint it.
		preview.setBackgroundColor(getColor());
		layout.addView(preview);
		// Hue steps map one to one onto degrees. For saturation and value, a stored 0.5 starts the
		// bar at round(0.5 * 100) = 50.
		addBar(layout, 0, 360, 1);
		addBar(layout, 1, 100, 100);
		addBar(layout, 2, 100, 100);
		dialog = new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onOk(AmbilWarnaDialog.this, getColor());
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						listener.onCancel(AmbilWarnaDialog.this);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						// Back or a touch outside closes the dialog without a button; this reports
						// that the same way Cancel does.
						listener.onCancel(AmbilWarnaDialog.this);
					}
				}).create();
	}

	/** One bar for hsv[index], whose range 0..max is shown as 0..max*scale steps. */
	private void addBar(LinearLayout layout, final int index, final int max, final float scale) {
		SeekBar bar = new SeekBar(layout.getContext());
		bar.setMax(max);
		// The progress is set before the listener is attached, so the start position does not
		// write a rounded value back into hsv (for example 0.456 would become 0.46).
		bar.setProgress(Math.round(hsv[index] * scale));
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so any progress change applies. Progress 73 on the
				// saturation bar stores 0.73, and 200 on the hue bar stores 200 degrees.
				hsv[index] = progress / scale;
				preview.setBackgroundColor(getColor());
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		layout.addView(bar);
	}

	int getColor() {
		return Color.HSVToColor(alpha, hsv);
	}

	public void show() {
		dialog.show();
	}
}
