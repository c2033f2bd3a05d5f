/*
 * Shows the reader settings popup (font size, annotation visibility, orientation) and reports the
 * outcome to a SettingsListener. show sets the layout on an AnnotationMenu, finds the views, loads
 * values from the passed JSON, positions the popup and then attaches the listeners. The listener
 * classes edit this object's package fields directly and set changed when a value moves from what
 * was loaded. save reports toJson's output through onSettingsSaved only if changed is set, then
 * calls onSettingsClosed. setListener must come before any close, because the close paths call the
 * listener.
 */
package com.tordenex.reader.settings;

import android.app.Activity;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.tordenex.components.AnnotationMenu;
import com.tordenex.main.AppState;

import java.util.Observable;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class SettingsDialog extends Observable implements CompoundButton.OnCheckedChangeListener {

	TextView previewText;
	SeekBar fontSizeSeekBar;
	private Switch annotationsSwitch;
	
	private ImageButton autoOrientationButton;
	private ImageButton portraitButton;
	private ImageButton landscapeButton;
	
	SettingsListener listener;
	private Button saveButton;
	private Button cancelButton;
	
	/**
	 * Selects both where the popup appears and whether a dismiss saves or only closes.
	 */
	boolean isTablet;
	private View rootView;
	private Activity activity;
	
	int minFontSize;
	/**
	 * Used as the seek bar's maximum; with sizes 12 to 30 it is 18, so progress runs from 0 to 18.
	 */
	private int fontRange;
	private Boolean showAnnotations;
	/**
	 * Holds -1, 6 or 7. It is unboxed by highlightOrientation's switch, so loadSettings sets it
	 * before that call.
	 */
	Integer orientation;
	private JSONObject settingsJson;
	
	AnnotationMenu dialogHelper;
	/**
	 * Set only by the listeners and by onCheckedChanged; save reports the settings only when this
	 * is true.
	 */
	Boolean changed = false;
	/**
	 * The seek bar progress at load time, compared against when a drag ends.
	 */
	Integer fontOffset = 0;
	
	View.OnClickListener clickListener = new OrientationClickListener(this);

	private View separatorView;
	
	public SettingsDialog(Activity activity, View rootView) {
		this.activity = activity;
		// Created once per dialog; save sets it to null.
		dialogHelper = new AnnotationMenu(this.activity);
		this.rootView = rootView;
		Resources res = this.activity.getResources();
		isTablet = res.getBoolean(R.bool.isTablet);
		minFontSize = res.getInteger(R.integer.minFontSize);
		int maxFontSize = res.getInteger(R.integer.maxFontSize);
		fontRange = maxFontSize - minFontSize;
	}

	private void positionPopup(int offset) {
		// Tablets show the popup at a corner and phones at the bottom; the offset is passed as the
		// second coordinate.
		if (isTablet)
			dialogHelper.showAtCorner(rootView, 0, offset);
		else
			dialogHelper.showAtBottom(rootView, 0, offset);
	}

	void highlightOrientation(Integer orientation) {
		// The Integer is unboxed here. A code that matches no case leaves the highlights as they
		// were. The 6 and 7 cases also write the field, while -1 does not.
		switch(orientation) {
        	case -1:
        		autoOrientationButton.setBackgroundResource(R.drawable.ic_auto_active);
        		portraitButton.setBackgroundResource(R.drawable.ic_settings_portrait_inactive);
        		landscapeButton.setBackgroundResource(R.drawable.ic_settings_landscape_inactive);
        		break;
        	case 6:
        		autoOrientationButton.setBackgroundResource(R.drawable.ic_auto_not_active);
        		portraitButton.setBackgroundResource(R.drawable.ic_settings_portrait_inactive);
        		landscapeButton.setBackgroundResource(R.drawable.ic_settings_landscape_active);
        		this.orientation = 6;
        		break;
        	case 7:
        		autoOrientationButton.setBackgroundResource(R.drawable.ic_auto_not_active);
        		portraitButton.setBackgroundResource(R.drawable.ic_settings_portrait_active);
        		landscapeButton.setBackgroundResource(R.drawable.ic_settings_landscape_inactive);
        		this.orientation = 7;
        		break;
		}
	}

	final void save() {
		// The popup is dismissed before the listener is told.
		dialogHelper.dismiss();
		// After save, dialogHelper is null, so show on this instance would fail; dismiss does nothing.
		dialogHelper = null;
		// When nothing changed, only onSettingsClosed is sent.
		if (changed) {
			JSONObject json = toJson();
			listener.onSettingsSaved(json.toString());
		}
		listener.onSettingsClosed();
	}

	private void bindViews() {
		fontSizeSeekBar = (SeekBar) dialogHelper.findItemView(R.id.fontSizeSeekBar);
		annotationsSwitch = (Switch) dialogHelper.findItemView(R.id.showHideAnnotations);
		autoOrientationButton = (ImageButton) dialogHelper.findItemView(R.id.orientation_auto);
		portraitButton = (ImageButton) dialogHelper.findItemView(R.id.orientation_portrait);
		landscapeButton = (ImageButton) dialogHelper.findItemView(R.id.orientation_landscape);
		ImageView smallFont = (ImageView) dialogHelper.findItemView(R.id.smallFont);
		ImageView bigFont = (ImageView) dialogHelper.findItemView(R.id.largeFont);
		
		
		cancelButton = (Button) dialogHelper.findItemView(R.id.btn_cancel);
		saveButton = (Button) dialogHelper.findItemView(R.id.btn_save);
		previewText = (TextView) dialogHelper.findItemView(R.id.txtPreview);
		separatorView=dialogHelper.findItemView(R.id.sepratorAnnotation);
		LinearLayout linearLayoutPreview=(LinearLayout)dialogHelper.findItemView(R.id.linearLayoutPreview);
		LinearLayout progressbar=(LinearLayout)dialogHelper.findItemView(R.id.progressBar);
		// Offline mode hides the preview row, the progress bar and the separator. The views are
		// still bound, so the font listener keeps updating the hidden preview.
		if(AppState.offlineMode)
		{
			linearLayoutPreview.setVisibility(View.GONE);
			progressbar.setVisibility(View.GONE);
			separatorView.setVisibility(View.GONE);
		}
		// Needs the views found above, so it runs last.
		loadSettings();
	}

	private void loadSettings() {
		// The maximum is set before setProgress, so the loaded progress is not clamped to an
		// earlier maximum.
		fontSizeSeekBar.setMax(fontRange);
		// Defaults apply when settingsJson is null: the minimum font size, annotations shown and
		// orientation -1.
		Integer fontSize = minFontSize;
		showAnnotations = true;
		orientation = -1;
		try {
			// getInt and getBoolean throw JSONException when a key is missing. Keys read before
			// the missing one keep their values and the rest stay at the defaults; for example, a
			// fontSize with no showAnnotations key gives that size, true and -1.
			if (settingsJson != null) {
				fontSize = settingsJson.getInt("fontSize");
				showAnnotations = settingsJson.getBoolean("showAnnotations");
				orientation = settingsJson.getInt("orientation");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		previewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontSize);
		// For example, a stored size of 18 with a minimum of 12 gives an offset of 6.
		fontOffset = fontSize - minFontSize;
		// The seek bar and switch listeners are attached later in bindListeners, so these loading
		// calls do not trigger them or set changed.
		fontSizeSeekBar.setProgress(fontOffset);
		highlightOrientation(orientation);
		setAnnotationsChecked(showAnnotations);
	}

	private void bindListeners() {
		fontSizeSeekBar.setOnSeekBarChangeListener(new FontSizeSeekBarListener(this));
		annotationsSwitch.setOnCheckedChangeListener(this);
		autoOrientationButton.setOnClickListener(clickListener);
		
		portraitButton.setOnClickListener(clickListener);
		landscapeButton.setOnClickListener(clickListener);
		// The save button is bound only when the cancel button exists.
		if (cancelButton != null) {
			cancelButton.setOnClickListener(clickListener);
			saveButton.setOnClickListener(clickListener);
		}
	}

	protected JSONObject toJson() {
		JSONObject json = new JSONObject();
		// Converts back from the offset: progress 6 plus a minimum of 12 gives 18.
		Integer	settingsFontSize = Integer.valueOf(fontSizeSeekBar.getProgress()) + minFontSize;		
		try {
			json.put("fontSize", settingsFontSize);
			json.put("showAnnotations", showAnnotations);
			json.put("orientation", orientation);			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		return json;
	}

	public void setListener(SettingsListener listener) {
		this.listener = listener;
	}

	public void setAnnotationsChecked(Boolean checked) {		
		annotationsSwitch.setChecked(checked);
	}

	public void show(JSONObject settings, int offset) {
		
		// Stored before bindViews, because loadSettings reads it.
		settingsJson = settings;
		dialogHelper.setContentLayout(R.layout.dialog_settings);
		bindViews();
		positionPopup(offset);
		dialogHelper.setDismissListener(new SettingsDismissListener(this));
		// Listeners are attached last, so filling the views while loading does not mark the dialog
		// changed.
		bindListeners();
	}
	
	public void dismiss() {
		// After save the helper is null, so this call then does nothing.
		if (dialogHelper != null) dialogHelper.dismiss();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// For example, a loaded true switched off sets changed, and switching it back on does not
		// clear it.
		if (isChecked != showAnnotations.booleanValue()) {
			changed = true;
		}
		showAnnotations = isChecked;
	}
}
