/*
 * Caches the checkbox and title of one feeds filter row, stored as that row's tag.
 */
package com.tordenex.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class FeedsViewHolder {
    protected CheckBox checkBox;
    protected TextView title;
}
