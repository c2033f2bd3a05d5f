/*
 * A list row that shows one attached file of an annotation and keeps its download controls in step
 * with the AttachedFile it observes. bind reads the id and name from the item's JSON and looks up
 * the child views. It tags those views with the id for the adapter's shared click listener, picks
 * an icon from the file extension and applies the current download status. After that, update
 * receives the observed item's events and passes status and progress changes to the UI thread
 * through DownloadStatusRunnable and ProgressRunnable, while ButtonStateRunnable switches the
 * download button and progress layout.
 */
package com.tordenex.reader.annotation;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.taldatra.customviews.ProgressButton;
import com.tordenex.reader.annotation.model.AttachedFile;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

class AnnotationFileView extends RelativeLayout implements Observer {
	final FileAnnotationAdapter adapter;
	RelativeLayout progressLayout;
	ProgressButton progressButton;
	TextView cancelText;
	private TextView fileNameText;
	ImageButton downloadButton;
	private ImageButton deleteButton;
	private AttachedFile observedItem = null;

	public AnnotationFileView(FileAnnotationAdapter adapter, Context context,
			ViewGroup parent) {
		super(context);
		this.adapter = adapter;
		
		// view hierarchy
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates the row layout into this view itself; the child view fields stay null until
		// bind calls bindViews.
		inflater.inflate(R.layout.adapter_annotation_file, this);
		stopObserving();
	}

	private void updateProgress(int progress) {
		postProgress(progress);
	}

	private void bindClickListeners(AttachedFile item) {
		// set on click handler
		fileNameText.setOnClickListener(adapter.itemClickListener);
		deleteButton.setOnClickListener(adapter.itemClickListener);
		downloadButton.setOnClickListener(adapter.itemClickListener);
		cancelText.setOnClickListener(adapter.itemClickListener);
	}

	private void postProgress(Integer progress) {
		// update runs on whatever thread notifies the observed item, so view changes go through
		// runOnUiThread on the adapter's activity.
		adapter.activity.runOnUiThread(new ProgressRunnable(this, progress));
	}

	// Button states (download button visibility, progress visibility, download button image)
	private void postButtonState(Integer buttonVisibility,
			Integer layoutVisibility, int downloadImage) {
		// Takes button visibility, progress layout visibility, then image; ButtonStateRunnable
		// takes them in the reverse order after the view.
		adapter.activity.runOnUiThread(new ButtonStateRunnable(this, downloadImage, layoutVisibility, buttonVisibility));
	}

	private void bindViews(String fileName) {
		// bind to views
		fileNameText = (TextView) findViewById(R.id.txt_file_name_annotation);
		downloadButton = (ImageButton) findViewById(R.id.btn_download);
		deleteButton = (ImageButton) findViewById(R.id.btn_delete_file);
		progressButton = (ProgressButton) findViewById(R.id.progressBarEnrichment);
		progressButton.setOnClickListener(null);
		progressLayout = (RelativeLayout) findViewById(R.id.progressBarLayout);
		cancelText = (TextView) findViewById(R.id.txtProgressCancel);
		applyTags(fileName);
	}

	private void bindFileName(String fileName, AttachedFile item) {
		fileNameText.setText(fileName);
		// Lowercasing with Locale.ROOT makes "PDF" and "pdf" pick the same icon whatever the
		// device locale.
		String fileExtension = adapter.activity.getFileExtension(fileName).toLowerCase(Locale.ROOT);
		applyFileIcon(fileExtension);

		bindClickListeners(item);
	}

	/**
	 * Must run after bindViews, because it uses the looked-up views. Only statuses 0 to 3 change
	 * anything, and any other value leaves the row as it is. On the UI thread, runOnUiThread runs
	 * the posted state at once, so it lands before the direct visibility changes below. In edit
	 * mode, status 0 swaps the delete button for the download button and status 3 hides delete.
	 */
	void applyStatus(Integer downloadStatus) {
		int baseColor = getResources().getColor(R.color.base_color);
		int darkGrey = getResources().getColor(R.color.dark_grey);
		switch (downloadStatus) {
		case 0:
			postProgress(0);
			postButtonState(View.VISIBLE, View.GONE, R.drawable.ic_enrich_download);
			fileNameText.setTextColor(darkGrey);
			if (!adapter.editMode) {
				deleteButton.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);
			} else {
				deleteButton.setVisibility(View.GONE);
				downloadButton.setVisibility(View.VISIBLE);
			}
			break;
		case 1:
			postButtonState(View.VISIBLE, View.GONE, R.drawable.ic_timmer_icon);
			fileNameText.setTextColor(darkGrey);
			deleteButton.setVisibility(View.GONE);
			break;
		case 2:
			// Status 2 is the only case that shows the progress layout and bar, so it is the only
			// state in which ProgressRunnable moves the bar.
			postButtonState(View.GONE, View.VISIBLE, R.drawable.app_icon);
			fileNameText.setTextColor(darkGrey);
			deleteButton.setVisibility(View.GONE);
			break;
		case 3:
			postProgress(0);
			postButtonState(View.GONE, View.GONE, R.drawable.ic_trash);
			fileNameText.setTextColor(baseColor);

			if (!adapter.editMode) {
				deleteButton.setVisibility(View.VISIBLE);
			} else {
				deleteButton.setVisibility(View.GONE);
			}
			break;
		}
	}

	private void applyTags(String value) {
		// Tags are "action_id" strings; the adapter's click handler splits them on "_", so
		// "download_42" becomes action "download" and data "42".
		fileNameText.setTag("link_" + value);
		downloadButton.setTag("download_" + value);
		deleteButton.setTag("delete_" + value);
		cancelText.setTag("Downloading.._" + value);
	}

	private void applyFileIcon(String fileExtension) {
		// Each check is a substring search in a comma-separated list: ".png" fails the doc, pdf,
		// presentation and spreadsheet lists and picks ic_file_image. An extension not found here
		// leaves the current drawable untouched.
		String SUPPORTED_FILE_EXTENSIONS = ".doc, .docx, .txt, .odt,.mp3, .3gp, .wav, .wma,.mp4,.jpg, .jpeg, .png, .gif, .bmp,.xls, .xlsx,.ppt, .pptx,.pdf,.html";
		if (SUPPORTED_FILE_EXTENSIONS.contains(fileExtension)) {
			Resources res = getContext().getResources();
			Drawable drwoableFile = null;
			if (".doc, .docx, .txt, .odt".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_doc);
			} else if (".pdf".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_pdf);
			} else if (".ppt, .pptx".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_ppt);
			} else if (".xls, .xlsx".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_spreadsheet);
			} else if (".jpg, .jpeg, .png, .gif, .bmp"
					.contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_image);
			} else if (".mp3, .3gp, .wav, .wma".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_audio);
			} else if (".mp4".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_video);
			} else if (".html".contains(fileExtension)) {
				drwoableFile = res.getDrawable(R.drawable.ic_file_html);
			} else {
				drwoableFile = res.getDrawable(R.drawable.ic_file_other);
			}
			fileNameText.setCompoundDrawablesWithIntrinsicBounds(drwoableFile,
					null, null, null);
		}
	}

	// detaches this view from the item it currently observes
	public void stopObserving() {
		if (observedItem != null) {
			observedItem.deleteObserver(this);
		}
	}

	/**
	 * A null item is allowed, and the status then comes from the JSON "downloadStatus" field.
	 * getString and getInt throw JSONException if "id", "name" or that field is missing. Binding
	 * does not detach an item observed earlier; only stopObserving does.
	 */
	public void bind(AttachedFile item, JSONObject annotationFileItem)
			throws JSONException {
		observedItem = item;

		if (observedItem != null) {
			observedItem.addObserver(this);
		}

		String fileId = annotationFileItem.getString("id");
		String fileName = annotationFileItem.getString("name");
		this.setTag(fileId);
		bindViews(fileId);
		bindFileName(fileName, item);

		if (observedItem != null) {
			applyStatus(observedItem.getDownloadStatus());
		} else {
			applyStatus(annotationFileItem.getInt("downloadStatus"));
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// data must be an EventMessage; event names other than the two below are ignored.
		EventMessage ev = (EventMessage) data;
		String eventName = ev.name;
		if (eventName.equals("downloadStatusChanged")) {

			Integer downloadStatus = (Integer) ev.data;
			adapter.activity.runOnUiThread(new DownloadStatusRunnable(this, downloadStatus));

		} else if (eventName.equals("assetDownloadProgressChanged")) {
			Integer progress = (Integer) ev.data;
			updateProgress(progress);
		}
	}
}
