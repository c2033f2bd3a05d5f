/*
 * Holds a filter row's label and checkbox, stored as the row's tag so they are not looked up
 * again.
 */
package com.tordenex.adapter;

import android.widget.CheckBox;
import android.widget.TextView;

class FilterViewHolder {

  protected TextView label;

  protected CheckBox checkBox;
}
