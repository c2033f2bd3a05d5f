/*
 * Records the tapped combo item position and selects that page only while the user is dragging.
 */
package com.tordenex.reader.navigation;

import android.view.View;
import android.widget.AdapterView;

class ComboItemClickListener implements AdapterView.OnItemClickListener {
	final PageSliderController owner;
	
	ComboItemClickListener(PageSliderController owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.position = position;
		// The combo max equals the page count, so for 10 pages this accepts positions 0 to 9.
		if(owner.position <= owner.comboSeekBar.getMax()-1) {					
			if(owner.dragging)
				owner.onPageSelected(owner.position);
		}
	}
}
