package com.tordenex.main;

import android.support.v4.view.ViewPager;

import vn.icp.ebook365.R;

/**
 * Moves the highlighted dot of the phone instruction overlay to the selected page.
 */
class OverlayPageChangeListener2 implements ViewPager.OnPageChangeListener {

	final SmartPhoneUserInstructionOverlay overlay;

	OverlayPageChangeListener2(SmartPhoneUserInstructionOverlay o) {
		overlay = o;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Whitens every dot, as setupDots draws them, then highlights the one at position.
	 */
	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < overlay.pageCount; i++) {
			overlay.dots[i].setTextColor(overlay.getResources().getColor(R.color.white));
		}
		overlay.dots[position].setTextColor(overlay.getResources().getColor(R.color.overlay_dot_focus));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
