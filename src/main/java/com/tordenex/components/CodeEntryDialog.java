/*
 * Shows a titleless dialog where the user types a code that becomes the bookshelf filter. The
 * constructor inflates the given layout, wires the done and cancel buttons to one shared
 * CodeClickListener and the text field to CodeKeyListener and CodeTextWatcher, and shows the
 * dialog at once. The listeners reach back into this object's package-private fields, and the
 * activity passed in must be a BookshelfActivity or the cast throws.
 */
package com.tordenex.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.tordenex.bookshelf.BookshelfActivity;

import vn.icp.ebook365.R;

public class CodeEntryDialog {

    Dialog dialog;
    BookshelfActivity bookshelfActivity;
    View.OnClickListener clickListener = new CodeClickListener(this);
    EditText codeField;
    Button doneButton;
    private Resources resources;
    TextWatcher textWatcher = new CodeTextWatcher(this);
    View.OnKeyListener keyListener = new CodeKeyListener(this);

    public CodeEntryDialog(Activity activity, int layoutId, Resources resources){
        bookshelfActivity = (BookshelfActivity) activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        this.resources = resources;
        initViews();
    }

    private void initViews(){
        codeField = (EditText)dialog.findViewById(R.id.edt_code);
        doneButton = (Button)dialog.findViewById(R.id.btn_done);
        Button cancelButton = (Button)dialog.findViewById(R.id.btn_cancel);
        // Done starts disabled; enableView and disableView always pair alpha with the enabled
        // state.
        disableView(doneButton);

        doneButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        codeField.setOnKeyListener(keyListener);
        codeField.addTextChangedListener(textWatcher);
        dialog.show();
    }

    public void disableView(View view){
        view.setAlpha(0.5f);
        view.setEnabled(false);
    }

    public void enableView(View view){
        view.setAlpha(1.0f);
        view.setEnabled(true);
    }

}
