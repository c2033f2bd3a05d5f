/*
 * Caches a bookmark row's thumbnail, delete button and label, stored as the row view's tag so that
 * recycled rows skip findViewById.
 */
package com.tordenex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ItemViewHolder {
  
  ImageView thumbnail;
  ImageView deleteButton;	
  TextView label;
}
