/*
 * Tracks user drags on either bar. In plain mode each user-driven progress change selects that
 * page; in combo mode it only updates the dragging flag.
 */
package com.tordenex.reader.navigation;

import android.widget.SeekBar;

class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
	final PageSliderController owner;
	
	SeekBarChangeListener(PageSliderController owner) {
		this.owner = owner;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		owner.dragging = fromUser;
		if(!owner.useComboSeekBar && owner.dragging) {
			owner.position = progress;
			owner.onPageSelected(owner.position);
			
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		owner.hideTooltip();
		// Makes the next showTooltip call hide the tooltip rather than reopen it.
		owner.suppressTooltip = true;
	}
}
