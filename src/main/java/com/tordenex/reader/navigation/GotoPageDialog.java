/*
 * Builds and immediately shows a dialog with no title bar for typing a page number. Its Done
 * button starts disabled, and PageInputWatcher enables it once the input holds text other than
 * whitespace. Either Done or the Enter key then hands the text to the GotoPageListener set through
 * setListener, which must be set before the user submits.
 */
package com.tordenex.reader.navigation;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import vn.icp.ebook365.R;

public class GotoPageDialog {	
	
	private Activity activity;
	GotoPageListener listener;
	Resources resources;
	Dialog dialog;
	Button doneButton;	
	EditText pageInput;
	

	public GotoPageDialog(Activity activity, int layoutId, Resources res) {
		this.activity = activity;
		dialog = new Dialog(this.activity);
		this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(layoutId);
		this.resources = res;
		initViews();
	}
	
	/**
	 * Instance initializers run before the constructor body, so these listeners exist by the time
	 * initViews attaches them.
	 */
	View.OnClickListener clickListener = new DoneClickListener(this);
	TextWatcher textWatcher = new PageInputWatcher(this);
	View.OnKeyListener keyListener = new PageKeyListener(this);


	private void initViews() {
		pageInput = (EditText) dialog.findViewById(R.id.edt_page_number);
		doneButton = (Button) dialog.findViewById(R.id.btn_done);
		Button btnCancel = (Button) dialog.findViewById(R.id.btn_cancel);
		
		//disable Done button by default
		doneButton.setEnabled(false);
		
		doneButton.setOnClickListener(clickListener);
		// Cancel shares the Done listener, which dismisses the dialog for any button and reads the
		// text only when the id is Done.
		btnCancel.setOnClickListener(clickListener);	
		pageInput.setOnKeyListener(keyListener);
		
		pageInput.addTextChangedListener(textWatcher);
		
		//Show the soft keyboard through code
		this.dialog.getWindow().setSoftInputMode(4);
		//Show dialog
		this.dialog.show();
	}
	
	public void setListener(GotoPageListener listener) {
		this.listener = listener;
	}

	
}
