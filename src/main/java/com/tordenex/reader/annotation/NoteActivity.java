/*
 * Shows, creates and edits a single text note annotation, building on AnnotationActivity, which
 * supplies mode, annotationData, groupIds and the view flipper. onCreate inflates the layout
 * before calling super, switches to the editor in create or edit mode, and then fills the input
 * from the stored note. Saving builds a JSON payload from the trimmed input. In edit mode it
 * updates in place and returns to preview; otherwise it returns the payload in a result intent.
 * Cancel handling and the save button's state both compare the trimmed input with savedNote, the
 * last stored text.
 */
package com.tordenex.reader.annotation;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.taldatra.customviews.CustomLayoutKeyboardListener;
import com.taldatra.customviews.ItemCallback;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class NoteActivity extends AnnotationActivity {

	EditText noteInput;
	TextWatcher textWatcher = new NoteTextWatcher(this);
	private CustomLayoutKeyboardListener keyboardLayout;
	private TextView labelView;
	private String savedNote;
	ItemCallback keyboardListener = new NoteLinesListener(this);

	private void bindViews() {
		// The trimmed text goes into annotationData and the label, and becomes the new savedNote
		// baseline. A JSONException is only logged.
		final String noteText = noteInput.getText().toString().trim();
		try {
			annotationData.put("noteText", noteText);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		labelView.setText(noteText);
		savedNote = noteText;
	}

	private String updateHeader() {
		// Builds a fresh object instead of changing annotationData. For example, input " hi "
		// gives noteText "hi" and type "note".
		JSONObject data = new JSONObject();
		final String noteText = noteInput.getText().toString().trim();
		try {
			data.put("noteText", noteText);
			data.put("groups", groupIds);
			data.put("type", "note");
			// The id is copied only when the loaded annotation has one, so create mode produces no
			// id.
			if ((annotationData != null) && annotationData.has("id")) {
				data.put("id", annotationData.getString("id"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data.toString();
	}

	private void showLastModified() {
		// Android requires this call before setContentView, so the layout is set up here, ahead of
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.annotation_note);
		keyboardLayout = (CustomLayoutKeyboardListener) findViewById(R.id.note_view);
		boolean isTablet = this.getResources().getBoolean(R.bool.isTablet);
		// The soft-keyboard listener is attached only when the isTablet resource is true.
		if (isTablet) {
			keyboardLayout.setOnSoftKeyboardListener(keyboardListener);
		}
	}

	private void showEditPage() {
		noteInput = (EditText) this.findViewById(R.id.note_text);
		labelView = (TextView) this.findViewById(R.id.txtLabel);
		registerEventHandler();
		noteInput.addTextChangedListener(textWatcher);
		noteInput.setOnTouchListener(new NoteTouchListener(this));
		initView();
	}

	private void registerEventHandler() {
		// load the stored note text into the input and label
		if (annotationData != null) {
			try {
				// getString throws if there is no noteText key, which leaves the input and label
				// unchanged.
				savedNote = annotationData.getString("noteText");
				noteInput.setText(savedNote);
				labelView.setText(savedNote);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onModeChanged(String mode) {
		TextView title = (mode.equals("edit") || mode.equals("create")) ? this.titleEditText
				: this.titleText;
		String titleString = mode.equals("edit") ? getString(R.string.EDIT_NOTE)
				: getString(R.string.ADD_NOTE);
		// In read-only mode the title is always the add-note string.
		title.setText(readOnly ? getString(R.string.ADD_NOTE) : titleString);
	}

	@Override
	public void onDataReceived(final String data) {
		// The views are touched later, so the data is posted to the UI thread through
		// NoteRunnable.
		this.runOnUiThread(new NoteRunnable(this, data));
	}

	public void loadData(final String data) {
		super.onDataReceived(data);
		registerEventHandler();
	}

	@Override
	public void showPreviousPage() {
		super.showPreviousPage();
	}

	@Override
	public void setupCreateMode() {
		super.setupCreateMode();
	}

	@Override
	public void setPreviewMode() {
		super.setPreviewMode();
	}

	@Override
	public void setEditMode() {
		super.setEditMode();
	}

	@Override
	public void setReadOnlyMode() {
		super.setReadOnlyMode();
		noteInput.setEnabled(false);

	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		noteInput.getLayoutParams().height = (int) getResources().getDimension(R.dimen.annotationEditViewSize);
		noteInput.setGravity(Gravity.TOP | Gravity.START);
		noteInput.requestLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		showLastModified();
		super.onCreate(savedInstanceState);
		// The editor becomes visible only for create and edit; other modes stay on the first
		// child.
		if (mode.equals("create") || mode.equals("edit")) {
			viewFlipper.showNext();
		}
		showEditPage();
	}

	@Override
	public void onSavePressed() {
		final String newAnnotation = updateHeader();

		// Editing saves in place, refreshes savedNote, and returns to preview without finishing.
		if(mode.equals("edit")){
			try {
				this.updateAnnotation("note",new JSONObject(newAnnotation));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			bindViews();
			hideKeyboard();
			setPreviewMode();
			return;
		}

		Intent resultIntent = new Intent();
		resultIntent.putExtra("actionType", "save");
		resultIntent.putExtra("data", newAnnotation);
		// previewEnabled decides whether to save through saveFromIntent or to finish with the
		// intent as the result.
		if (previewEnabled) {
			saveFromIntent(resultIntent);
		} else {
			finishWithResult(resultIntent);
		}
	}

	@Override
	public void onCancelPressed() {
		super.onCancelPressed();
	}

	@Override
	public void onEditFinished() {
		// Restores the last saved text, dropping any unsaved typing.
		noteInput.setText(savedNote);
	}

	@Override
	public void onCancelEdit() {
		super.onCancelEdit();
		if (mode.equals("create")) {
			final String text = noteInput.getText().toString().trim();
			if (!text.equals("")) {
				showDiscardDialog();
			} else {
				closeWithCancel();
			}
		} else if (mode.equals("edit")) {
			final String text = noteInput.getText().toString().trim();
			// If savedNote is "a", the text is empty and changed is false, the edits are discarded
			// without a prompt.
			if ((!text.equals("") && !text.equals(savedNote))||changed) {
				showDiscardDialog();
			} else {
				discardEdits();
			}
			hideKeyboard();
		}
	}

	@Override
	public void onSaveComplete() {
		final String text = noteInput.getText().toString().trim();
		// Empty text always disables saving, even when changed is set.
		if ((!text.equals("") && !text.equals(savedNote))||(changed && !text.equals(""))) {
			enableView(saveButton);
		} else {
			disableView(saveButton);
		}
	}

}
