/*
 * Lists BookGroup entries with checkboxes. A row is checked when selectedIds contains its group
 * id, compared with equals. Each bind attaches a FeedsCheckListener holding the row's group id,
 * which calls onItemChecked or onItemUnchecked. Both do nothing here, and this class never changes
 * selectedIds itself, so updating the selection is left to the caller.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import com.tordenex.bookshelf.model.BookGroup;

import vn.icp.ebook365.R;

public class FeedsAnnotationFilterAdapter extends BaseAdapter {
    private  ArrayList items;
    private final Activity activity;
    private ArrayList selectedIds;
    private Typeface typeface;

    public FeedsAnnotationFilterAdapter(Activity activity,ArrayList items,ArrayList selectedIds){
        super();
        this.activity = activity;
        this.items = items;
        this.selectedIds = selectedIds;
        typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold_A.ttf");
    }
    public String getItemTitle(int position) {
        return ((BookGroup) items.get(position)).getTitle();
    }

    public void onItemChecked(String itemId) {
    }

    public void onItemUnchecked(String itemId) {}

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the group's title rather than the BookGroup.
        return getItemTitle(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FeedsViewHolder holder;
        if(convertView==null)
        {
            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_feeds_annotation_filter_content, null);
            holder = new FeedsViewHolder();
            holder.title =(TextView) convertView.findViewById(R.id.txtFeedsContent);
            holder.checkBox =(CheckBox) convertView.findViewById(R.id.chkboxFeedsContent);
            convertView.setTag( holder );
        } else {
            holder = (FeedsViewHolder) convertView.getTag();
            // Recycled rows are cleared first. The check state is then set again from selectedIds
            // below.
            holder.checkBox.setChecked(false);
        }

        // Both branches have already tagged the row, so this reads back the same holder.
        holder = (FeedsViewHolder) convertView.getTag();

        holder.title.setText(((BookGroup) items.get(position)).getTitle());


        if(selectedIds.contains(((BookGroup) items.get(position)).getGroupId())){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }


            String groupIdValue = ((BookGroup) items.get(position)).getGroupId();

            // A new listener on each bind keeps a recycled checkbox tied to its current group id.
            holder.checkBox.setOnClickListener(new FeedsCheckListener(this, groupIdValue));

        return convertView;
    }

}
