/*
 * Supplies pager pages for UserInstructionOverlay, inflating the layout id at each index of the
 * activity's layoutIds. The activity's bookshelfOverlay flag picks the binding for pages 0 and 1:
 * overview and redeem setup when set, otherwise the first-page and bookmark bindings. No button
 * listeners are attached here.
 */
package com.tordenex.main;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class OverlayPagerAdapter extends PagerAdapter {

	private LayoutInflater inflater;
	private ArrayList items;
	final UserInstructionOverlay overlay;

	public OverlayPagerAdapter(UserInstructionOverlay s, ArrayList items) {
		overlay = s;
		this.items = items;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The inflater is fetched again on every call from the activity's application context.
		inflater = (LayoutInflater) overlay.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View itemView = inflater.inflate(
				(Integer) overlay.layoutIds.get(position), container, false);

		if (position == 0) {
			if(overlay.bookshelfOverlay){
				overlay.setupOverviewOverlay(itemView);
			}else{
				overlay.firstOverLayInitialise(itemView);
			}
		}

		else if (position == 1) {
			if (overlay.bookshelfOverlay ) {
				overlay.setupRedeemOverlay(itemView);
			}
			else{
				overlay.bindBookmarkViews(itemView);
					
			}
		} else if (position == 2) {
			// Page 2 binds annotation views whatever bookshelfOverlay holds; indices above 2 are
			// only inflated and added.
			overlay.bindAnnotationViews(itemView);
		}

		((ViewPager) container).addView(itemView);

		return itemView;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page view serves as its own key, so an identity comparison matches it.
		return view == ((View) object);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object a) {
		View view = (View) a;
		((ViewPager) container).removeView(view);

	}

}
