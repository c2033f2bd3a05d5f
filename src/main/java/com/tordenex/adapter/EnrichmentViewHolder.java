/*
 * Caches the icon and title views of one enrichment row.
 */
package com.tordenex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class EnrichmentViewHolder {
    ImageView icon;
    TextView title;
}
