/*
 * Supplies the pages of UserInstructionOverlay1's pager. Each page is inflated from the layout id
 * at the same index in the activity's layoutIds and then passed to the activity's bind method for
 * that index. Pages 0 and 1 also wire their btn_gotit button to a listener that finishes the
 * activity. The page count comes from the items list given at construction, which the activity
 * passes as layoutIds, so the count and the lookups stay aligned.
 */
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

public class Overlay1PagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList items;

	final UserInstructionOverlay1 overlay;

	public Overlay1PagerAdapter(UserInstructionOverlay1 s, ArrayList items) {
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
				(Integer) overlay.layoutIds.get(position), container, false);

		// Positions above 2 get no binding; they are only inflated and added.
		if (position == 0) {			
			overlay.firstOverLayInitialise(itemView);
			Button gotIt1 = (Button)itemView.findViewById(R.id.btn_gotit);
			gotIt1.setOnClickListener(new Overlay1FirstGotItListener(this));
		}

		else if (position == 1) {
			overlay.bindBookmarkViews(itemView);
			Button gotIt2 = (Button)itemView.findViewById(R.id.btn_gotit);
			gotIt2.setOnClickListener(new Overlay1SecondGotItListener(this));
			
		} else if (position == 2) {
			overlay.bindAnnotationViews(itemView);			
		}

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key, so an identity comparison is
		// enough.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object a) {
		View view = (View) a;
		((ViewPager) container).removeView(view);

	}

}
