/*
 * Keeps UserInstructionOverlay's dot row in step with its pager: on each page selection, every dot
 * is reset to grey and the dot at the selected position gets the focus colour. position must be
 * below dotCount.
 */
package com.tordenex.main;

import android.support.v4.view.ViewPager;

import vn.icp.ebook365.R;

class OverlayPageChangeListener implements ViewPager.OnPageChangeListener {

		final UserInstructionOverlay overlay;


		OverlayPageChangeListener(UserInstructionOverlay o) {
			overlay=o;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			
			for(int i = 0; i < overlay.dotCount; i++){
				 
		        	overlay.dots[i].setTextColor(overlay.getResources().getColor(android.R.color.darker_gray));
		        }
			overlay.dots[position].setTextColor(overlay.getResources().getColor(R.color.overlay_dot_focus));
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	
}
