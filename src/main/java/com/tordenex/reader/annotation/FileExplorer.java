/*
 * Lets the user browse the device from the root and pick one file to attach, returning it to the
 * calling activity as a result. Each listing fills two parallel lists, items for display and paths
 * for navigation, so a tapped row's position finds its path. Below the root the first two rows go
 * to the root and to the parent. A picked file is accepted only with an allowed extension and when
 * it is not in the list of files passed in; then the path, name and updated list are returned and
 * the screen closes.
 */
package com.tordenex.reader.annotation;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import vn.icp.ebook365.R;

public class FileExplorer extends Activity implements AdapterView.OnItemClickListener {
	private ArrayList selectedFiles;
	private ListView fileListView;
	private ActionBar actionBar;
	private HashMap currentItem = null;
	private ArrayList items = null;
	private List paths = null;
	private String rootPath = "/";

	private void bindItemListener() {
		fileListView.setOnItemClickListener(this);
	}

	/**
	 * The "../" row points at the parent path, letting the user climb one level at a time.
	 */
	private void addParentEntry(File f) {
		currentItem = new HashMap();
		currentItem.put("filename", "../");
		currentItem.put("fileType", "dir");
		items.add(currentItem);
		paths.add(f.getParent());
	}

	private void addEntry(File[] files, int index) {
		currentItem = new HashMap();
		File file = files[index];
		paths.add(file.getPath());
		if (file.isDirectory()) {
			currentItem.put("filename", file.getName());
			currentItem.put("fileType", "dir");
		} else {
			currentItem.put("filename", file.getName());
			currentItem.put("fileType", "file");
		}
		items.add(currentItem);
	}

	private void bindViews() {
		fileListView = (ListView) findViewById(R.id.listViewFile);
	}

	/**
	 * Both lists are rebuilt on each call so they stay aligned with the adapter rows; a directory
	 * listFiles cannot read yields only the navigation rows.
	 */
	private void listDirectory(String directoryPath) {
		paths = new ArrayList();
		items = new ArrayList();
		File f = new File(directoryPath);
		File[] files = f.listFiles();
		if (!directoryPath.equals(rootPath)) {
			addRootEntry();
			addParentEntry(f);
		}
		for (int i = 0; files != null && i < files.length; i++) {
			addEntry(files, i);
		}
		FileExplorerAdapter fileAdapter = new FileExplorerAdapter(this, items);
		fileListView.setAdapter(fileAdapter);
	}

	private void addRootEntry() {
		currentItem = new HashMap();
		currentItem.put("filename", rootPath);
		currentItem.put("fileType", "dir");
		items.add(currentItem);
		paths.add(rootPath);
	}

	private void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.file_explorer);
		setupActionBar();
		bindViews();
		// Paths already attached by the caller, used to block duplicates and returned with the new
		// pick added.
		selectedFiles = getIntent().getStringArrayListExtra(
				"fileExplorerList");
		listDirectory(rootPath);
		bindItemListener();
	}

	private void setupActionBar() {
		actionBar = getActionBar();
		actionBar.setTitle(getResources().getString(R.string.browse));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.show();
	}

	@Override
	public void onItemClick(AdapterView parent, View arg1, int position, long id) {
		// The row position indexes paths directly, because items and paths were filled in the same
		// order.
		File file = new File((String) paths.get(position));
		if (file.isDirectory()) {
			if (file.canRead()) {
				listDirectory((String) paths.get(position));
			} else {
				showToast(getString(R.string.FOLDER_NOT_SUPPORTED));
			}
		} else {
			// For example "Photo.JPG" gives ".JPG", which is lowercased to ".jpg" and found in the
			// list.
			String fileExtension = getFileExtension(file.getName());
			String m_Valid_Extension = ".doc, .docx, .txt, .odt,"
					+ ".mp3, .3gp, .wav, .wma,.mp4,"
					+ ".jpg, .jpeg, .png, .gif, .bmp,"
					+ ".xls, .xlsx,.ppt, .pptx,.pdf,.html";
			// The extension is matched, ignoring case, against each entry of the accepted list.
			if (Arrays.asList(m_Valid_Extension.split("\\s*,\\s*"))
					.contains(fileExtension.toLowerCase(Locale.ROOT))) {
				// The path is added to the returned list before finishing, so the caller can block
				// a second pick of the same file.
				if (!selectedFiles.contains(file.getAbsolutePath())) {
					Intent intent = new Intent();
					intent.putExtra("filePath", file.getAbsolutePath());
					intent.putExtra("fileName", file.getName());
					selectedFiles.add(file.getAbsolutePath());
					intent.putStringArrayListExtra("fileExplorerList",
							selectedFiles);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					showToast(getString(R.string.FILE_ALREADY_ADDED));
				}
			} else {
				showToast(getString(R.string.FILE_NOT_SUPPORTED));
			}
		}
	}

	/**
	 * Same rule as FileAnnotationActivity: the text after the last dot gets a leading dot, and a
	 * name with no dot returns the whole name after a dot.
	 */
	public String getFileExtension(final String name) {
		final String[] ext = name.split("\\.");
		final String extStr = ext[ext.length - 1];
		return extStr != null ? "." + extStr : "";
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The home button closes the browser without setting a result.
		if (id == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

}
