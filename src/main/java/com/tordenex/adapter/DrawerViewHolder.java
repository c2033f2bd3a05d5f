package com.tordenex.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the cached row views, which DrawerAdapter stores as the row's tag.
 */
class DrawerViewHolder
{
    /** Row title. */
    protected TextView title;
    
    /** Row subtitle. */
    protected TextView subtitle;
    /** Row icon. */
    protected ImageView icon;
}
