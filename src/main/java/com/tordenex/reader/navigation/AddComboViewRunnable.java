/*
 * Posted to the UI thread by setPageData to place the combo seek bar in the slider layout with the
 * given margins.
 */
package com.tordenex.reader.navigation;

import android.widget.RelativeLayout;

class AddComboViewRunnable implements Runnable {
	final PageSliderController owner;
	final RelativeLayout.LayoutParams layoutParams;
	
	AddComboViewRunnable(PageSliderController owner, RelativeLayout.LayoutParams layoutParams) {
		this.owner = owner;
		this.layoutParams = layoutParams;
	}

	@Override
	public void run() {
		// Detaching first matters on repeat calls, because adding a view that already has a parent
		// throws.
		if(owner.comboSeekBar.getParent() != null)
			owner.sliderLayout.removeView(owner.comboSeekBar);
		
		owner.sliderLayout.addView(owner.comboSeekBar,this.layoutParams);
	}
}
