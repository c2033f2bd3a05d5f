/*
 * Caches a table-of-contents row's icon and title views for TocAdapter to reuse.
 */
package com.tordenex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class TocViewHolder {
	 ImageView icon;
	 TextView title;
}
