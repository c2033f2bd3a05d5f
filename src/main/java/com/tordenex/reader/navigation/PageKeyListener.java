/*
 * Submits the typed page when Enter is released in the page input, dismissing the dialog before
 * notifying the listener.
 */
package com.tordenex.reader.navigation;

import android.view.KeyEvent;
import android.view.View;

class PageKeyListener implements View.OnKeyListener
{	
	final GotoPageDialog owner; 
	PageKeyListener(GotoPageDialog owner) {		
		this.owner = owner;
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean isHandled = false;
		if ((KeyEvent.KEYCODE_ENTER == keyCode)) {
			if (KeyEvent.ACTION_UP == event.getAction()) {
				String pageNumber = owner.pageInput.getText().toString();
				if (!pageNumber.equals("")) {					
					owner.dialog.dismiss();
					owner.listener.onPageEntered(pageNumber, false);
					isHandled = true;
				}
			}			
		}
		// Returns false for other keys, for Enter key-down and for empty input, so the EditText
		// handles them normally.
		return isHandled;
	}
}
