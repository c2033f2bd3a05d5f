/*
 * Lists BookGroup entries with checkboxes, checked when selectedIds contains the group id. Clicks
 * run a GroupCheckListener bound to the row's id and title, which edits selectedIds and
 * selectedTitles directly. getSelectedAsJson exports the ids. onSelectionChanged does nothing in
 * this class and is called after every click and on every row bind.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import com.tordenex.bookshelf.model.BookGroup;

import vn.icp.ebook365.R;

public class GroupSelectionAdapter extends BaseAdapter {

    private final Activity activity;

    private final List items;

    /**
     * Package-private so GroupCheckListener can add and remove entries directly.
     */
    ArrayList selectedIds;
    ArrayList selectedTitles;

    public GroupSelectionAdapter(Activity activity, List books,ArrayList selectedIds) {
        super();
        this.activity = activity;
        this.items = books;
        this.selectedIds = new ArrayList();
        this.selectedTitles = new ArrayList();
        // The caller's list replaces the empty one just created, so clicks change the caller's
        // list. selectedTitles starts empty and fills only from clicks, so it lacks the titles of
        // preselected ids.
        this.selectedIds = selectedIds;
    }

    private void bindCheckListener(GroupViewHolder holder, String itemId, String itemTitle) {
        holder.checkBox.setOnClickListener(new GroupCheckListener(this, itemId, itemTitle));
    }

    public BookGroup getBook(int position) {
        return ((BookGroup) items.get(position));
    }

    public JSONArray getSelectedAsJson() {
        if ((selectedIds != null)) {
            // Ids ["4","9"] become the JSON array ["4","9"]; a null selection gives null instead
            // of an empty array.
            return new JSONArray(selectedIds );
        }
        return null;

    }

    /**
     * Replaces only the id list; selectedTitles is unchanged. The refresh redraws the check state
     * of every row.
     */
    public void setSelectedIds(ArrayList selectedValues){
        selectedIds = selectedValues;
        notifyDataSetChanged();
    }

    public void onSelectionChanged() {
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return getBook(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        String titleText = ((BookGroup) items.get(position)).getTitle();
        String itemId = ((BookGroup)items.get(position)).getGroupId();

        GroupViewHolder holder;
        if(convertView==null)
        {

            convertView = activity.getLayoutInflater().inflate(R.layout.adapter_group, null);

            holder = new GroupViewHolder();

            holder.label = (TextView) convertView.findViewById(R.id.groups);

            holder.checkBox =(CheckBox) convertView.findViewById(R.id.checkbox);

            // The listener is bound here and again for recycled rows, so a reused checkbox reports
            // the current row's id and title.
            bindCheckListener(holder,itemId,titleText);

            convertView.setTag( holder );

        }else{

            holder = (GroupViewHolder) convertView.getTag();

            holder.checkBox.setChecked(false);

            bindCheckListener(holder, itemId, titleText);

        }

        holder = (GroupViewHolder) convertView.getTag();


        holder.label.setText(titleText );

        // selectedIds must be non-null here, because contains runs on every bind.
        if(selectedIds.contains(itemId)){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }
        // Runs for each bound row, so the hook also fires on scrolling and refreshes, not only on
        // clicks.
        onSelectionChanged();

        return convertView;

    }

}
