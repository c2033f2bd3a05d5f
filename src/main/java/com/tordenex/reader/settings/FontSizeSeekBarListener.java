/*
 * Shows a live font-size preview while the seek bar moves, and marks the settings dialog as
 * changed when a drag ends away from the loaded position.
 */
package com.tordenex.reader.settings;

import android.util.TypedValue;
import android.widget.SeekBar;

class FontSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener{

	final SettingsDialog dialog;

	FontSizeSeekBarListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
		// Progress is an offset from the minimum size: with a minimum of 12 and progress 4, the
		// preview shows 16sp.
		int fontSize = dialog.minFontSize + progress;
		dialog.previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The comparison is against the offset loaded by loadSettings. Dragging away and back
		// leaves changed as it was, and nothing here ever clears it.
		if (dialog.fontOffset.intValue() != dialog.fontSizeSeekBar.getProgress()) {
			dialog.changed = true;
		}
		
	}

}
