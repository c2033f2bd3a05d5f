/*
 * Receives a requested page, either as text typed in the dialog or as a JSON string from the
 * slider.
 */
package com.tordenex.reader.navigation;

public interface GotoPageListener extends org.a.a.a.b.d {
	void onPageEntered(String pageNumber, Boolean noCallBAck);
}
