/*
 * ArrayAdapter over a String array whose rows reuse the base TextView and gain a left padding read
 * from the LanguageSetting's dimension resources.
 */
package com.tordenex.bookshelf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import vn.icp.ebook365.R;

class LanguageAdapter extends ArrayAdapter {
    final LanguageSetting setting;

    LanguageAdapter(LanguageSetting langSetting, Context context, int textViewResourceId, String[] objects) {
        super(context, textViewResourceId, objects);
        this.setting = langSetting;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The cast holds only when textViewResourceId names a layout whose root is a TextView.
        TextView v = (TextView) super.getView(position, convertView, parent);
        // Padding is set again on every call, so recycled rows keep it; top, right and bottom
        // padding are set to zero.
        v.setPadding((int) setting.getResources().getDimension(R.dimen.languageLeftPadding), 0, 0, 0);
        return v;
    }
}
