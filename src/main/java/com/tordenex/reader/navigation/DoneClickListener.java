/*
 * Shared by the Done and Cancel buttons: any click dismisses the dialog, and only Done passes the
 * typed page on.
 */
package com.tordenex.reader.navigation;

import android.view.View;

import vn.icp.ebook365.R;

class DoneClickListener implements View.OnClickListener {

	final GotoPageDialog owner;
	DoneClickListener(GotoPageDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.dialog.dismiss();
		switch (view.getId()) {
		case R.id.btn_done:
			String pageNumber = owner.pageInput.getText().toString();
			if (!pageNumber.equals("")) {				
					// Passes the raw text with noCallBAck false, unlike the JSON payload that the
					// slider sends.
					owner.listener.onPageEntered(pageNumber, false);			
			}
			break;		
		default:
			break;
		}
	}
}
