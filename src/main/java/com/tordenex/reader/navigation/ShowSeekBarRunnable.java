/*
 * Posted to the UI thread in plain mode to make the seek bar visible.
 */
package com.tordenex.reader.navigation;

import android.view.View;

class ShowSeekBarRunnable implements Runnable {

	final PageSliderController owner;
	ShowSeekBarRunnable(PageSliderController owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		owner.seekBar.setVisibility(View.VISIBLE);
	}
}
