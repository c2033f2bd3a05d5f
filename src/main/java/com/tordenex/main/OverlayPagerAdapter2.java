package com.tordenex.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import vn.icp.ebook365.R;

/**
 * Inflates the phone reader instruction pages from the given layout ids. Position selects the
 * overlay method that binds each page's views; each page's got-it button records that the help
 * was shown and closes the overlay.
 */
public class OverlayPagerAdapter2 extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList items;

	final SmartPhoneUserInstructionOverlay overlay;

	public OverlayPagerAdapter2(SmartPhoneUserInstructionOverlay s, ArrayList items) {
		overlay = s;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		inflater = (LayoutInflater) overlay.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(
				(Integer) items.get(position), container, false);
		Button gotIt = (Button) itemView.findViewById(R.id.btn_gotit);

		if (position == 0) {
			overlay.initialiseFirstOverLay(itemView);
			if (gotIt != null) {
				gotIt.setOnClickListener(new OwnerFinishClickListener(this));
			}
		} else if (position == 1) {
			overlay.initialiseSecondOverlay(itemView);
			if (gotIt != null) {
				gotIt.setOnClickListener(new OwnerExitClickListener(this));
			}
		} else if (position == 2) {
			overlay.bindViews(itemView);
			if (gotIt != null) {
				gotIt.setOnClickListener(new OwnerDismissClickListener(this));
			}
		}

		((ViewPager) container).addView(itemView);

		// The added view is the page key, so the identity check in a(View, Object) matches it.
		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == ((View) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object a) {
		View view = (View) a;
		((ViewPager) container).removeView(view);
	}
}
