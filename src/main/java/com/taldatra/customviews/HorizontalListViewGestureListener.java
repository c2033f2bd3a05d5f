/*
 * Turns gestures detected on a HorizontalListView into list actions. Down and fling go to the
 * list's own handlers, and a scroll adds to nextX and requests a layout. A long press or a
 * confirmed tap finds the touched child and calls the list's listeners with that child's adapter
 * position.
 */
package com.taldatra.customviews;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener {

	final HorizontalListView list;
	
	HorizontalListViewGestureListener(HorizontalListView list)
	{
		this.list=list;
	}
	
	
	  /**
	   * Both sides of the test use screen coordinates (the raw event point and the view's
	   * on-screen location), so the hit test holds whatever the scroll or parent offsets are.
	   */
	  private boolean isViewHit(final MotionEvent e, View view) {
	        final Rect rect = new Rect();
	        final int[] coords = new int[2];
	        view.getLocationOnScreen(coords);
	        final int left = coords[0];
	        rect.set(left, coords[1], left + view.getWidth(), coords[1] + view.getHeight());
	        return rect.contains((int) e.getRawX(), (int) e.getRawY());
	    }


	    @Override
	    public boolean onDown(MotionEvent e) {
	        return list.onDown(e);
	    }

	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        return list.onFling(e1, e2, velocityX, velocityY);
	    }

	    @Override
	    public void onLongPress(MotionEvent e) {
	        int childCount = list.getChildCount();
	        for (int i = 0; i < childCount; i++) {
	            View child = list.getChildAt(i);
	            if (!isViewHit(e, child)) {
	                continue;
	            }

	            if (list.onItemLongClickListener != null) {
	                // Child i sits at adapter position leftViewIndex + 1 + i; with leftViewIndex
	                // 4, child 0 is position 5. Only the first child that was hit is reported,
	                // because of the break.
	                list.onItemLongClickListener.onItemLongClick(list, child, list.leftViewIndex + 1 + i, list.adapter.getItemId(i + (list.leftViewIndex + 1)));
	            }
	            break;
	        }
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	        synchronized(list){
	            // distanceX is positive when the finger moves left, so nextX grows; the int cast
	            // drops the fractional part.
	            list.nextX += (int)distanceX;
	        }
	        list.requestLayout();

	        return true;
	    }

	    @Override
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	        for (int i=0;i<list.getChildCount();i++) {
	            View child = list.getChildAt(i);
	            if (!isViewHit(e, child)) {
	                continue;
	            }
	            // The click listener runs before the selected listener, and both get the same
	            // position and id.
	            if (list.onItemClickListener != null) {
	                list.onItemClickListener.onItemClick(list, child, list.leftViewIndex + 1 + i, list.adapter.getItemId(list.leftViewIndex + 1 + i));
	            }
	            if (list.onItemSelectedListener != null) {
	                list.onItemSelectedListener.onItemSelected(list, child, list.leftViewIndex + 1 + i, list.adapter.getItemId(list.leftViewIndex + 1 + i));
	            }
	            break;
	        }
	        // The tap counts as consumed even when no child was hit.
	        return true;
	    }

	

}
