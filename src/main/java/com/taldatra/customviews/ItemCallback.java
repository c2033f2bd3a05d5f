/*
 * A pair of callbacks telling a listener that an item was selected or dismissed.
 */
package com.taldatra.customviews;

public interface ItemCallback {
	public void onSelected();
	public void onDismissed();
}
