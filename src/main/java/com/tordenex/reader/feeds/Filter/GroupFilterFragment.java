/*
 * Lists book groups with checkboxes and a select-all box, and keeps the chosen group ids as the
 * pending archived selection on the FeedsModel from its arguments. onCreateView creates the
 * typeface, binds views, reads filterState, loads the selection from the host activity, and then
 * builds the adapter, which depends on both lists. GroupFilterAdapter and GroupSelectAllListener
 * edit selectedGroups and the select-all box through package-private members.
 */
package com.tordenex.reader.feeds.Filter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tordenex.adapter.FeedsAnnotationFilterAdapter;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class GroupFilterFragment extends Fragment {

    private ListView groupList;
    private TextView selectAllText;
    private TextView headerText;
    private Typeface typeface;
    private FeedsAnnotationFilterAdapter adapter;

    /**
     * allGroups holds BookGroup objects while selectedGroups holds their string ids, so every
     * comparison in this class goes through getGroupId.
     */
    ArrayList allGroups, selectedGroups;
    CheckBox selectAllCheckBox;
    FeedsModel filterState;

    View.OnClickListener selectAllListener = new GroupSelectAllListener(this);

    private void selectAllGroups(){
        // Adds each listed group id that is not yet present. Example: groups g1, g2, g3 with g2
        // chosen gives g2, g1, g3.
        int annotationCount = allGroups.size();

        for (int annoIndex = 0; annoIndex < annotationCount; annoIndex++){
            String bookGroupId = ((BookGroup) allGroups.get(annoIndex)).getGroupId();
            if (!(selectedGroups.contains(bookGroupId))){
                selectedGroups.add(bookGroupId);
            }
        }
        filterState.setArchived(selectedGroups);
        adapter.notifyDataSetChanged();
    }

    private void deselectAllGroups(){
        String bookGroupId;
        int groupCount = allGroups.size();

        for (int groupIndex = 0; groupIndex < groupCount; groupIndex++){
            bookGroupId = ((BookGroup) allGroups.get(groupIndex)).getGroupId();
            // Ids that belong to no listed group are left in the selection.
            if (selectedGroups.contains(bookGroupId)){
                selectedGroups.remove(bookGroupId);
            }
            filterState.setArchived(selectedGroups);
        }
        adapter.notifyDataSetChanged();
    }

    private void loadSelection(){
        allGroups = ((FeedsFilterActivity) getActivity()).getGroups();
        // A non-null archived list is an edit still pending and wins over the applied
        // selectedTags; back and apply reset it to null.
        if (filterState.getArchived() != null){
            selectedGroups = new ArrayList<String>(filterState.getArchived());
        } else {
            selectedGroups = new ArrayList<String>(filterState.getSelectedTags());
        }
    }

    private void setupAdapter(){
        adapter = new GroupFilterAdapter(this, getActivity(), allGroups, selectedGroups);
        groupList.setAdapter(adapter);
    }

    private void bindViews(View v) {

        groupList = (ListView) v.findViewById(R.id.listGroups);
        // This empty list is replaced by loadSelection, which runs after bindViews in
        // onCreateView.
        allGroups = new ArrayList<BookGroup>();
        selectAllText = (TextView) v.findViewById(R.id.txtSelectAllGroups);
        selectAllCheckBox = (CheckBox) v.findViewById(R.id.chkbox_select_all);
        headerText = (TextView) v.findViewById(R.id.txtGroupsHeader);
        // typeface must already be set; onCreateView creates it before calling bindViews.
        headerText.setTypeface(typeface);
        selectAllCheckBox.setOnClickListener(selectAllListener);
    }

    /**
     * True when every listed group's id is in the selection; other ids in the selection are
     * ignored. With no groups this is true.
     */
    boolean allSelected(ArrayList allItems, ArrayList selectedItems) {
        // Example: groups g1 and g2 with selection g2, g9 fail on g1, while selection g1, g2, g9
        // passes.
        for (int groupIndex = 0; groupIndex < allItems.size(); groupIndex++) {
            if (!selectedItems.contains(((BookGroup) allItems.get(groupIndex)).getGroupId())) {
                return false;
            }
        }
        return true;
    }

    void onSelectAllChanged(View chkBox) {
        CheckBox checkbox = (CheckBox) chkBox;
        if (checkbox.isChecked()) {
            selectAllGroups();
        } else {
            deselectAllGroups();
        }
    }

    public void checkSelectAll() {
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_filter_groups, container, false);

        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Bold_A.ttf");
        bindViews(v);

        filterState = (FeedsModel) getArguments().getSerializable(AppConstants.feedsModelKey);

        loadSelection();
        setupAdapter();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only ticks select-all on resume and never unticks it here.
        if (allSelected(allGroups, selectedGroups)) {
            checkSelectAll();
        }
    }
}
