/*
 * Keeps a row's name text and icon so FileExplorerAdapter can reuse them from the row's tag.
 */
package com.tordenex.reader.annotation;

import android.widget.ImageView;
import android.widget.TextView;

class FileViewHolder {
	protected TextView nameText;
	protected ImageView iconView;
};
