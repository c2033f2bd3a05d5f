/*
 * Lets the user view, create and edit a file annotation: a label plus up to five attached files,
 * kept in the JSON array files and shown in one shared list adapter. Mode hooks (create, edit,
 * preview, read-only) fill the label and files from annotationData and rebind the adapter. Picking
 * a file goes through FileExplorer and onActivityResult, and removing one queues its local copy in
 * pendingDeletes. On save, cleanUpFiles deletes queued copies and copies every source into the
 * book's files folder under its id before the JSON is sent on. Row actions come back through
 * handleAction, which opens, downloads or queries files through the presenter.
 */
package com.tordenex.reader.annotation;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tordenex.main.AppState;
import com.tordenex.reader.annotation.model.AttachedFile;
import com.tordenex.reader.annotation.model.FileAnnotation;
import com.tordenex.util.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class FileAnnotationActivity extends AnnotationActivity implements
		View.OnClickListener {
	/**
	 * Starts empty; setupCreateMode gives it a new UUID, and the edit, preview and read-only
	 * setups take it from annotationData.
	 */
	String annotationId = "";

	private EditText labelEdit;
	private String originalLabel;

	private ListView fileListView;
	private ListView editFileListView;

	private TextView labelView;
	private Button browseButton;

	private FileAnnotationAdapter adapter;
	private JSONArray files;

	private String filesDir;
	/**
	 * Absolute paths already attached, passed to FileExplorer so it refuses a file picked twice;
	 * removeFile takes a path out so it can be picked again.
	 */
	private ArrayList fileExplorerList;
	private final int fileExplorerRequest = 1;

	/**
	 * Local file names (id plus extension) removed during this edit, deleted from disk only when
	 * the annotation is saved.
	 */
	private ArrayList pendingDeletes;
	/**
	 * Set when files are added or removed; it gates cleanUpFiles and keeps the save button and the
	 * discard prompt active.
	 */
	Boolean dirty = false;
	private String filePath = "";

	private int itemCount = 0;

	TextWatcher textWatcher = new LabelTextWatcher(this);

	@Override
	protected void onModeChanged(String mode) {
		// The read-only title view is used outside edit and create; in read-only mode the add text
		// is shown whatever the mode.
		TextView ts = (!mode.equals("edit") && !mode.equals("create")) ? titleText
				: titleEditText;
		String modeText = (mode.equals("edit")) ? getString(R.string.EDIT_FILE_ANNOTATION)
				: getString(R.string.ADD_FILE_ANNOTATION);
		ts.setText(readOnly ? getString(R.string.ADD_FILE_ANNOTATION)
				: modeText);
	}

	@Override
	public void onDataReceived(String data) {
		runOnUiThread(new ShowFileRunnable(FileAnnotationActivity.this, data));
	}

	/**
	 * Resets changed after the base class takes the data, then adds the stored files' source URLs
	 * to fileExplorerList.
	 */
	public void onDataLoaded(final String data) {
		super.onDataReceived(data);
		changed = false;
		showEditPage();
	}

	/**
	 * Looks up the annotation held by the presenter under annotationId, then the attached file
	 * with this id; null when either is missing.
	 */
	public AttachedFile loadData(String fileId) {
		FileAnnotation a = (FileAnnotation) presenter.getAnnotation(annotationId);
		return a != null ? a.findFile(fileId) : null;
	}

	private void showEditPage() {
		FileAnnotation a = (FileAnnotation) presenter.getAnnotation(annotationId);
		if (a == null)
			return;
		ArrayList fileList = a.getFiles();
		for (int i = 0; i < fileList.size(); i++) {
			AttachedFile r = (AttachedFile) fileList.get(i);
			fileExplorerList.add(r.getSourceUrl());
		}
	}

	/**
	 * Browsing is blocked once exactly five files are attached, and allowed again after a removal
	 * drops the count.
	 */
	private void showLastModified() {
		if (files.length() == 5) {
			disableView(browseButton);
		} else {
			enableView(browseButton);
		}
	}

	/**
	 * Returns the file's download status, 3 for a file the presenter does not know yet (added in
	 * this session), and -1 if the lookup throws.
	 */
	public int getFileType(String fileId) {
		try {
			int type;
			AttachedFile a = loadData(fileId);
			type = a != null ? a.getDownloadStatus() : 3;
			return type;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Takes the text after the last dot, so "report.final.pdf" gives ".pdf"; a name with no dot
	 * gives the whole name after a dot, "notes" giving ".notes".
	 */
	public String getFileExtension(final String name) {
		final String[] ext = name.split("\\.");
		final String extStr = ext[ext.length - 1];
		return extStr != null ? "." + extStr : "";
	}

	@Override
	public void bindEditViews() {
		super.bindEditViews();
		editFileListView = (ListView) findViewById(R.id.listFile_edt);
		labelView = (TextView) findViewById(R.id.txtLabel);
	}

	@Override
	public void setupCreateMode() {
		super.setupCreateMode();
		annotationId = UUID.randomUUID().toString();
	}

	@Override
	public void setPreviewMode() {
		super.setPreviewMode();
		try {
			annotationId = annotationData.getString("id");
			showDeleteDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Refreshes the preview page from annotationData: label text, files array, adapter, list
	 * height and the recorded item count.
	 */
	private void showDeleteDialog() {
		if (annotationData != null) {
			try {
				if (annotationData.has("label")) {
					String label = annotationData.getString("label");
					labelView.setText(label);
				}

				if (annotationData.has("files")) {
					files = annotationData.getJSONArray("files");
				}
				updateHeader();
				showSharePopup();
				itemCount = adapter.getCount();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void setEditMode() {
		super.setEditMode();
		try {
			// Keeps an id that is already set and only reads it from annotationData while it is
			// still empty.
			if (annotationId != null && annotationId.equals("")) {
				annotationId = annotationData.getString("id");
			}
			dirty = false;
			files = annotationData.getJSONArray("files");
			originalLabel = annotationData.getString("label");
			labelEdit.setText(originalLabel);
			updateHeader();
			setClickListeners();
			showLastModified();
			itemCount = adapter.getCount();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The queued deletions run first, so a removed file's copy and its entry in the presenter's
	 * annotation go before the rest are copied in. The file id is the part of the name before the
	 * first dot.
	 */
	private void cleanUpFiles() {
		if (dirty) {
			int extraItemCount = pendingDeletes.size();
			for (int i = 0; i < extraItemCount; i++) {
				String fileName = (String) pendingDeletes.get(i);
				deleteLocalFile(filesDir + fileName);
				String fileId = fileName.split("\\.")[0];

				FileAnnotation annotation = (FileAnnotation) presenter
						.getAnnotation(annotationId);
				if (annotation != null)
					annotation.removeFile(fileId);
			}

			// copy every attached file into the book's files folder under its id
			int length = files.length();
			for (int i = 0; i < length; i++) {
				try {
					JSONObject obj = files.getJSONObject(i);
					String sourceFilePath = obj.getString("sourceUrl");
					String ext = getFileExtension(sourceFilePath);
					String destFilePath = filesDir + "/" + obj.getString("id")
							+ ext;

					File f = new File(destFilePath);
					File f1 = new File(sourceFilePath);

					// An older copy under the same id is deleted first, and a source that no
					// longer exists is skipped, leaving no copy for that file.
					if (f.exists()) {
						try {
							f.delete();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (f1.exists()) {
						copyFile(sourceFilePath, destFilePath);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void setReadOnlyMode() {
		super.setReadOnlyMode();
		try {
			annotationId = annotationData.getString("id");
			showDeleteDialog();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		browseButton.setVisibility(View.GONE);
	}

	final void setClickListeners() {
		// Sizes the list to hold every row with no inner scrolling: for example, 3 rows at a
		// 40-pixel row size give a height of 120 pixels.
		if (editFileListView.getVisibility() != View.VISIBLE) {
			editFileListView.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) editFileListView
				.getLayoutParams();
		mParam.height = (int) (adapter.getCount() * getResources()
				.getDimensionPixelSize(
						R.dimen.enrichmentListviewItemSizeToDraw));
		editFileListView.setLayoutParams(mParam);
		editFileListView.requestLayout();
	}

	/**
	 * Same height rule as setClickListeners, applied to the preview list.
	 */
	private void showSharePopup() {
		if (fileListView.getVisibility() != View.VISIBLE) {
			fileListView.setVisibility(View.VISIBLE);
		}
		RelativeLayout.LayoutParams mParam = (RelativeLayout.LayoutParams) fileListView.getLayoutParams();
		mParam.height = (int) (adapter.getCount() * getResources()
				.getDimensionPixelSize(
						R.dimen.enrichmentListviewItemSizeToDraw));
		fileListView.setLayoutParams(mParam);
		fileListView.requestLayout();
	}

	/**
	 * Binds the browse button, label field and preview list, then attaches the click and text
	 * listeners; it must run before any mode setup uses these views.
	 */
	private void onEditPressed() {
		browseButton = (Button) findViewById(R.id.btnBrowse);
		labelEdit = (EditText) findViewById(R.id.edt_file_annotation);
		fileListView = (ListView) findViewById(R.id.listFile);
		buildGroupList();
	}

	private void buildGroupList() {
		browseButton.setOnClickListener(this);
		labelEdit.addTextChangedListener(textWatcher);
	}

	/**
	 * Observers are detached and files are copied before the JSON is built, so the saved data
	 * matches what is on disk. In edit mode the annotation is updated in place and the page
	 * returns to preview; in create mode the JSON goes out in a result intent, saved here when
	 * preview is enabled and returned to the caller otherwise.
	 */
	@Override
	public void onSavePressed() {
		clearObservers();
		cleanUpFiles();
		try {
			String jsonString = toJsonString();

			if (mode.equals("edit")) {
				try {
					updateAnnotation("file", new JSONObject(jsonString));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				saveData();
				setPreviewMode();
			} else {
				Intent intent = new Intent();
				intent.putExtra("actionType", "save");
				try {
					intent.putExtra("data", toJsonString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (previewEnabled) {
					saveFromIntent(intent);
				} else {
					finishWithResult(intent);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onCancelPressed() {
		clearObservers();
		super.onCancelPressed();
	}

	@Override
	public void onCancelEdit() {
		super.onCancelEdit();
		String newLabel = labelEdit.getText().toString().trim();
		// In create mode the discard prompt appears only when a label was typed but no file added;
		// every other case closes straight away.
		if (mode.equals("create")) {
			if (adapter == null || newLabel == null) {
				closeWithCancel();
			} else {
				if (!TextUtils.isEmpty(newLabel) && adapter.getCount() < 1) {
					showDiscardDialog();
				} else {
					closeWithCancel();
				}
			}
		} else if (mode.equals("edit")) {
			if (originalLabel == null || newLabel == null)
				return;
			// In edit mode the page leaves without asking only when the label is unchanged and no
			// file or data change is pending.
			if (originalLabel.equals(newLabel) && !dirty && !changed) {
				discardEdits();
			} else {
				showDiscardDialog();
			}
		}
	}

	@Override
	public void onDeletePressed() {
		clearObservers();
		super.onDeletePressed();
	}

	/**
	 * Detaches all observers from the annotation's attached files; called before saving,
	 * cancelling or deleting.
	 */
	private void clearObservers() {
		FileAnnotation a = (FileAnnotation) presenter.getAnnotation(annotationId);
		if (a == null)
			return;
		ArrayList list = a.getFiles();
		for (int i = 0; i < list.size(); i++) {
			((AttachedFile) list.get(i)).deleteObservers();
		}
	}

	/**
	 * Save stays disabled with an empty label or no files. Because && binds before ||, in edit
	 * mode dirty or changed alone enables it even when the label is unchanged.
	 */
	@Override
	public void onSaveComplete() {
		String newLabel = labelEdit.getText().toString().trim();
		if (TextUtils.isEmpty(newLabel) || adapter == null
				|| adapter.getCount() <= 0) {
			disableView(saveButton);
		} else {
			if (mode.equals("edit") && !originalLabel.equals(newLabel)
					&& adapter != null && adapter.getCount() > 0 || dirty
					|| changed) {
				enableView(saveButton);
			}
			if (mode.equals("create") && adapter != null
					&& adapter.getCount() > 0) {
				enableView(saveButton);
			}
		}
	}

	private void setupLayout() {
		// A window feature has to be requested before content is set, which is why this runs
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.annotation_file);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setupLayout();
		super.onCreate(savedInstanceState);
		if (mode.equals("create") || mode.equals("edit")) {
			viewFlipper.showNext();
		}
		// The files folder sits under the storage folder for the current session token; mkdir
		// creates only the last level, so the parent must already exist.
		filesDir = StoragePaths.getInstance().getFolderPath(
				AppState.sessionToken)
				+ "/files/";
		File filesDirFile = new File(filesDir);
		if (!filesDirFile.exists()) {
			filesDirFile.mkdir();
		}
		onEditPressed();
		registerEventHandler();
		fileExplorerList = new ArrayList();
		showEditPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		fileExplorerList = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picker's list replaces fileExplorerList, so it includes the file just picked. The
		// new entry gets a fresh UUID, size 0 and status 3, the value openFile needs to open it
		// from its source path.
		if (resultCode == RESULT_OK && requestCode == fileExplorerRequest) {
			filePath = data.getStringExtra("filePath");
			String fileName = data.getStringExtra("fileName");
			fileExplorerList = data.getStringArrayListExtra("fileExplorerList");
			JSONObject jobj = new JSONObject();
			String id = UUID.randomUUID().toString();
			try {
				jobj.put("sourceUrl", filePath);
				jobj.put("name", fileName);
				jobj.put("id", id);
				jobj.put("size", 0);
				jobj.put("downloadStatus", 3);
				files.put(jobj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dirty = true;
			showLastModified();
			bindViews();
			setClickListeners();
			onSaveComplete();
		}
	}

	/**
	 * Builds the payload sent on save; unlike fillJson it also sets the type to "file" and leaves
	 * annotationData untouched.
	 */
	private String toJsonString() {
		String label = labelEdit.getText().toString();
		JSONObject obj = new JSONObject();
		try {
			obj.put("label", label);
			obj.put("groups", groupIds);
			obj.put("id", annotationId);
			obj.put("files", files);
			obj.put("type", "file");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	private void saveData() {
		fillJson();
		showDeleteDialog();
	}

	/**
	 * Writes the current label, groups, id and files into annotationData so that showDeleteDialog
	 * shows the saved state.
	 */
	private void fillJson() {
		String label = labelEdit.getText().toString();
		try {
			annotationData.put("label", label);
			annotationData.put("groups", groupIds);
			annotationData.put("id", annotationId);
			annotationData.put("files", files);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBrowse:
			Intent intent = new Intent(FileAnnotationActivity.this,
					FileExplorer.class);
			intent.putStringArrayListExtra("fileExplorerList", fileExplorerList);
			startActivityForResult(intent, fileExplorerRequest);
			break;
		}
		super.onClick(v);
	}

	private void registerEventHandler() {
		files = new JSONArray();
		pendingDeletes = new ArrayList();
		initView();
	}

	/**
	 * The first call creates the adapter and sets it on both lists; later calls only swap in the
	 * new files array. The edit flag is false in create and edit modes and true otherwise.
	 */
	private void bindViews() {
		if (adapter != null) {
			adapter.setItems(files);
		} else {
			adapter = new FileAnnotationSelectListener(
					FileAnnotationActivity.this, this, files, readOnly);
			adapter.setEditMode(readOnly);
			editFileListView.setAdapter(adapter);
			fileListView.setAdapter(adapter);
		}

		if (mode.equals("create") || mode.equals("edit")) {
			adapter.setEditMode(false);
		} else {
			adapter.setEditMode(true);
		}
	}

	/**
	 * Creates an adapter of another class when none exists yet, then attaches it to the edit list
	 * in create or edit mode and to the preview list otherwise.
	 */
	private void updateHeader() {
		if (adapter == null) {
			adapter = new FileAnnotationOpenListener(
					FileAnnotationActivity.this, this, files, readOnly);
			adapter.setEditMode(readOnly);
		}
		if (mode.equals("create") || mode.equals("edit")) {
			adapter.setItems(files);
			adapter.setEditMode(false);
			editFileListView.setAdapter(adapter);
		} else {
			adapter.setItems(files);
			adapter.setEditMode(true);
			fileListView.setAdapter(adapter);
		}
	}

	private ArrayList getFilesList() throws JSONException {
		ArrayList list = new ArrayList(files.length());
		for (int i = 0; i < files.length(); i++) {
			list.add(files.getJSONObject(i));
		}
		return list;
	}

	private String buildFilePath(String url, String id) {
		String ext = getFileExtension(url);
		filePath = filesDir + "/" + id + ext;
		return filePath;
	}

	/**
	 * Dispatches a row action by its exact string; any other string does nothing.
	 */
	final void handleAction(String action, String fileId) {
		if (action.equals("link")) {
			linkFile(fileId);
		} else if (action.equals("download")) {
			downloadFile(fileId);
		} else if (action.equals("delete")) {
			removeFile(fileId);
		} else if (action.equals("Downloading..")) {
			requestDownloadStatus(fileId);
		}
	}

	/**
	 * Opening needs a non-empty path and status 3; the MIME type comes from the path's extension,
	 * and an unknown type shows a toast instead of starting a viewer.
	 */
	private void openFile(String fileId, String filePath) {
		int fileType = getFileType(fileId);
		if (filePath.equals("") || fileType != 3) {
			String message = getResources().getString(
					R.string.FILE_ANNOTATION_NOT_DOWNLOADED);
			showToast(message);
		} else {
			try {
				final Intent intent = new Intent(
						android.content.Intent.ACTION_VIEW);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				File file = new File(filePath);
				String mimetype = getMimeType(filePath);
				if (mimetype != null) {
					intent.setDataAndType(Uri.fromFile(file), mimetype);
					startActivity(intent);
				} else {
					String message = getResources().getString(
							R.string.FILE_NOT_SUPPORTED);
					showToast(message);
				}
			} catch (ActivityNotFoundException e) {
				showToast(getResources().getString(
						R.string.APPLICATION_NOT_FOUND));
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Copies in 1024-byte chunks; the finally block closes both streams even when the copy fails
	 * partway.
	 */
	private void copyFile(String inputFile, String outputFile) {

		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(inputFile);
			out = new FileOutputStream(outputFile);

			byte[] buffer = new byte[1024];
			int read;
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}

			in.close();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A file known to the presenter opens from its local copy (files folder, id and the extension
	 * of its name); a file only added in this session opens from its source path.
	 */
	private void linkFile(String id) {
		AttachedFile a = loadData(id);
		if (a != null) {
			filePath = buildFilePath(a.getName(), id);
		} else {
			filePath = findSourceUrl(id);
		}
		openFile(id, filePath);
	}

	private String findSourceUrl(String fileId) {
		for (int i = 0; i < files.length(); i++) {
			try {
				JSONObject fileObj = files.getJSONObject(i);
				String key = fileObj.getString("id");
				if (key.equals(fileId)) {
					return fileObj.getString("sourceUrl");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	private String getMimeType(String path) {
		String mimeType = null;
		mimeType = MimeTypeMap.getFileExtensionFromUrl(path);
		if (mimeType != null) {
			mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					mimeType);
		}
		return mimeType;
	}

	private void deleteLocalFile(String resultPath) {
		File file = new File(resultPath);
		if (file != null)
			if (file.exists())
				file.delete();
	}

	/**
	 * Sends the annotation id, file id, name and download URL to the presenter as a JSON
	 * selection.
	 */
	private void downloadFile(String fileId) {
		AttachedFile a = loadData(fileId);
		JSONObject jobj = null;
		try {
			String filename = a.getName();
			String url = a.getDownloadUrl();
			jobj = new JSONObject();
			jobj.put("id", annotationId);
			jobj.put("fileId", fileId);
			jobj.put("label", filename);
			jobj.put("url", url);
			jobj.put("type", "file");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		presenter.select(jobj.toString());
	}

	/**
	 * Sends the annotation id, file id, book session token and download URL to the presenter's
	 * removeAnnotation as JSON.
	 */
	private void requestDownloadStatus(String fileId) {
		AttachedFile a = loadData(fileId);
		String url = a.getDownloadUrl();
		JSONObject jObject = null;
		try {
			jObject = new JSONObject();
			jObject.put("id", annotationId);
			jObject.put("fileId", fileId);
			jObject.put("bookId", AppState.sessionToken);
			jObject.put("url", url);
			jObject.put("type", "file");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		presenter.removeAnnotation(jObject.toString());
	}

	/**
	 * Rebuilds files without the matching entry, queues its local name for deletion and refreshes
	 * the list, limits and save button; it stops at the first match, and an unknown id changes
	 * nothing.
	 */
	private void removeFile(String id) {
		try {
			ArrayList list = getFilesList();
			for (int i = 0; i < list.size(); i++) {
				JSONObject obj = (JSONObject) list.get(i);
				String myId = obj.getString("id");
				if (myId.equals(id)) {
					list.remove(i);
					pendingDeletes.add(id + getFileExtension(obj.getString("name")));
					files = new JSONArray(list);
					adapter.setItems(files);
					adapter.notifyDataSetChanged();
					showLastModified();
					dirty = true;
					onSaveComplete();

					String uri = obj.getString("sourceUrl");
					if (fileExplorerList.contains(uri))
						fileExplorerList.remove(uri);
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
