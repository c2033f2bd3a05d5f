/*
 * Keeps the dialog's Done button in step with the page input, enabling it and giving it the
 * enabled background only when the trimmed text is non-empty.
 */
package com.tordenex.reader.navigation;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import vn.icp.ebook365.R;

class PageInputWatcher implements TextWatcher{	
	
	final GotoPageDialog owner;
	PageInputWatcher(GotoPageDialog owner) {
		this.owner = owner;
	}
	
	
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Because of the trim, input made only of spaces, such as "  ", still leaves Done
		// disabled.
		if (!TextUtils.isEmpty(s.toString().trim())) {
			owner.doneButton.setEnabled(true);
			owner.doneButton.setBackgroundDrawable(owner.resources.getDrawable(R.drawable.goto_btn_enable));
		}
		else {
			owner.doneButton.setEnabled(false);	
			owner.doneButton.setBackgroundDrawable(owner.resources.getDrawable(R.drawable.goto_btn_disable));
		}
	}
}
