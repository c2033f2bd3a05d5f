/*
 * Feeds the file explorer's list, where each item is a HashMap. Its "filename" becomes the row
 * text, and its "fileType" picks the icon: a folder for "dir", otherwise an icon matched from the
 * name's extension. Rows are recycled through a FileViewHolder kept in the view's tag, so the
 * child views are looked up only when a row is first inflated.
 */
package com.tordenex.reader.annotation;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

/**
 * List adapter for the file explorer
 */
public class FileExplorerAdapter extends BaseAdapter {
	
	private final FileExplorer explorer;
	private final ArrayList items;

	public FileExplorerAdapter(FileExplorer fileExplorer, ArrayList items) {
		explorer = fileExplorer;
		this.items = items;
	}
	
	/**
	 * The lists are checked top to bottom with substring searches, so ".xlsx" fails the doc, pdf
	 * and presentation lists and matches the spreadsheet list. Anything in no list, such as
	 * ".zip", gets ic_file_other.
	 */
	private Drawable iconFor(String fileExtension) {
		Resources res = explorer.getResources();
		if (".doc, .docx, .txt, .odt".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_doc);
		} else if (".pdf".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_pdf);
		} else if (".ppt, .pptx".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_ppt);
		} else if (".xls, .xlsx".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_spreadsheet);
		} else if (".jpg, .jpeg, .png, .gif, .bmp".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_image);
		} else if (".mp3, .3gp, .wav, .wma".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_audio);
		} else if (".mp4".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_video);
		} else if (".html".contains(fileExtension)) {
			return res.getDrawable(R.drawable.ic_file_html);
		} else {
			return res.getDrawable(R.drawable.ic_file_other);
		}
	}

	public String getName(int position) {
		// Each item must be a HashMap holding a String under "filename", or the casts throw
		// ClassCastException.
		return (String) ((HashMap) items.get(position)).get("filename");
	}

	@Override
	public int getCount() {
		// A null list shows as an empty list instead of failing.
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		// Returns the file name rather than the item's map.
		return getName(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so they change whenever the list order changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String fileName = (String) ((HashMap) items.get(position))
				.get("filename");
		String fileType = (String) ((HashMap) items.get(position))
				.get("fileType");
		FileViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflator = explorer.getLayoutInflater();
			convertView = inflator.inflate(R.layout.adapter_file_explorer, null);
			holder = new FileViewHolder();
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.imgViewFile);
			holder.nameText = (TextView) convertView
					.findViewById(R.id.txtFileName);
			convertView.setTag(holder);
		} else
			holder = (FileViewHolder) convertView.getTag();
		holder.nameText.setText(fileName);

		// fileType must not be null; any value other than "dir" is drawn as a file.
		if (fileType.equals("dir")) {
			holder.iconView.setImageResource(R.drawable.ic_folder_view);
		} else {
			Drawable drawable = iconFor(explorer.getFileExtension(fileName));
			holder.iconView.setImageDrawable(drawable);
		}
		return convertView;
	}
}
